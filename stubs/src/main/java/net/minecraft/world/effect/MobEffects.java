// Stand-in for MobEffects (net.minecraft.world.effect): the effects the mod checks and the host gives.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect REGENERATION = new MobEffect("regeneration");
    public static final MobEffect POISON = new MobEffect("poison");
    public static final MobEffect INSTANT_HEALTH = new MobEffect("instant_health");
    public static final MobEffect RESISTANCE = new MobEffect("resistance");
    public static final MobEffect NIGHT_VISION = new MobEffect("night_vision");
}
