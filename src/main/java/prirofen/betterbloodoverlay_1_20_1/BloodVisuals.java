package prirofen.betterbloodoverlay_1_20_1;

/** Call-site helpers for the blood visuals, backed by {@link BloodConfig}. */
public class BloodVisuals {

    /** Active preset override. When set, the preset-backed queries follow it instead of the config. */
    private static volatile BloodPreset override;

    // --- Intensity preset ---

    /** Lock the preset-backed blood visuals to {@code preset}. */
    public static void setOverride(BloodPreset preset) {
        // Passing null has the same effect as clearOverride().
        override = preset;
    }

    /** Drop the override so blood visuals follow the config again. */
    public static void clearOverride() {
        override = null;
    }

    /** Whether an intensity preset is currently locking the visuals. */
    public static boolean hasOverride() {
        return override != null;
    }

    // --- Per-component toggles ---

    public static boolean dripParticles() {
        // The volatile field is read once into a local, so the null check and the preset call see
        // the same preset even if another thread clears it in between.
        BloodPreset o = override;
        return o != null ? o.dripParticles() : BloodConfig.CLIENT.dripParticles.get();
    }

    public static boolean vignette() {
        BloodPreset o = override;
        return o != null ? o.vignette() : BloodConfig.CLIENT.vignette.get();
    }

    public static boolean screenSplats() {
        BloodPreset o = override;
        return o != null ? o.screenSplats() : BloodConfig.CLIENT.screenSplats.get();
    }

    /**
     * bloodScreen, bloodWriting, bloodLifetime, epicFightWounds, healSmoke and meleeKillFeedback
     * always read the config. A preset never changes them.
     */
    public static boolean bloodScreen() {
        return BloodConfig.CLIENT.bloodScreen.get();
    }

    public static boolean bloodWriting() {
        return BloodConfig.CLIENT.bloodWriting.get();
    }

    public static boolean groundPools() {
        BloodPreset o = override;
        return o != null ? o.groundPools() : BloodConfig.CLIENT.groundPools.get();
    }

    public static boolean wallSplats() {
        BloodPreset o = override;
        return o != null ? o.wallSplats() : BloodConfig.CLIENT.wallSplats.get();
    }

    public static boolean bloodyWeapons() {
        BloodPreset o = override;
        return o != null ? o.bloodyWeapons() : BloodConfig.CLIENT.bloodyWeapons.get();
    }

    // --- Intensity ---

    public static float vignetteMaxAlpha() {
        BloodPreset o = override;
        return o != null ? o.vignetteAlpha() : BloodConfig.CLIENT.vignetteMaxAlpha.get().floatValue();
    }

    public static float particleScale() {
        BloodPreset o = override;
        return o != null ? o.particleScale() : BloodConfig.CLIENT.dripParticleScale.get().floatValue();
    }

    // --- Wounds config ---

    public static boolean overlayBlood() {
        BloodPreset o = override;
        return o != null ? o.overlayBlood() : BloodConfig.CLIENT.overlayLayerBlood.get();
    }

    public static boolean bloodTrails() {
        BloodPreset o = override;
        return o != null ? o.bloodTrails() : BloodConfig.CLIENT.bloodTrails.get();
    }

    /** Wound render distance from the preset or the config. */
    public static int renderDistance() {
        BloodPreset o = override;
        // With a preset active, the configured woundRenderDistance is ignored entirely.
        return o != null ? o.renderDistance() : BloodConfig.CLIENT.woundRenderDistance.get();
    }

    public static float bloodIntensity() {
        BloodPreset o = override;
        return o != null ? o.intensity() : BloodConfig.CLIENT.bloodIntensity.get().floatValue();
    }

    /** Multiplier scaling how much blood a wound spawns. */
    public static float bloodAmount() {
        BloodPreset o = override;
        return o != null ? o.bloodAmount() : BloodConfig.CLIENT.bloodAmount.get().floatValue();
    }

    /** Configured lifetime of wound blood. */
    public static float bloodLifetime() {
        return BloodConfig.CLIENT.bloodLifetime.get().floatValue();
    }

    public static boolean epicFightWounds() {
        return BloodConfig.CLIENT.epicFightWounds.get();
    }

    public static boolean healSmoke() {
        return BloodConfig.CLIENT.healSmoke.get();
    }

    public static boolean meleeKillFeedback() {
        return BloodConfig.CLIENT.meleeKillFeedback.get();
    }

    /** Wound-chance fraction (0-1) for a limb, from the configurable per-limb percentages. */
    public static float limbChance(Limb limb) {
        // The config holds percentages. A null limb throws NullPointerException from the switch.
        double pct = switch (limb) {
            case HEAD -> BloodConfig.CLIENT.limbHead.get();
            case TORSO -> BloodConfig.CLIENT.limbTorso.get();
            case LEFT_ARM -> BloodConfig.CLIENT.limbLeftArm.get();
            case RIGHT_ARM -> BloodConfig.CLIENT.limbRightArm.get();
            case LEFT_LEG -> BloodConfig.CLIENT.limbLeftLeg.get();
            case RIGHT_LEG -> BloodConfig.CLIENT.limbRightLeg.get();
        };
        // Example: a configured 25 returns 0.25.
        return (float) (pct / 100.0);
    }
}
