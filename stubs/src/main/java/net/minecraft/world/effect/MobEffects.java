// Stand-in for MobEffects (net.minecraft.world.effect): the effects the mod checks.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect REGENERATION = new MobEffect("regeneration");
    public static final MobEffect POISON = new MobEffect("poison");
}
