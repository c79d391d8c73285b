// Stand-in for CombatRules (net.minecraft.world.damagesource): armour reduces damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {}

    /** Each effective armour point takes 4%; toughness keeps armour effective against big hits. */
    public static float getDamageAfterAbsorb(LivingEntity victim, float damage, DamageSource source, float armor, float toughness) {
        float effective = Math.min(20f, Math.max(armor * 0.2f, armor - damage / (2f + toughness / 4f)));
        return damage * (1f - effective / 25f);
    }
}
