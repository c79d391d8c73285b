package prirofen.betterbloodoverlay_1_20_1;

import java.util.Locale;

/**
 * A versioned share string for the settings that define a "look" — format
 * {@code BBO1:<flags>:<opacity%>[:<intensity%>:<pScale%>:<dist>:<amount%>]}.
 * Omitted trailing fields decode to their defaults. Named presets cover
 * common tastes; {@link #fromConfig} / {@link #applyToConfig} round-trip the
 * live rendering settings.
 */
public record BloodPreset(boolean dripParticles, boolean vignette, boolean screenSplats,
                         boolean groundPools, boolean wallSplats, boolean bloodyWeapons, boolean overlayBlood,
                         boolean bloodTrails, float vignetteAlpha, float intensity,
                         float particleScale, int renderDistance, float bloodAmount) {
    /**
     * Changing the prefix makes decode reject every code written with the old one.
     */
    public static final String CODE_PREFIX = "BBO1";
    /** Render distance used when a code leaves it out. */
    public static final int DEFAULT_RENDER_DISTANCE = 24;

    /** "Realistic" — every effect on. */
    public static final BloodPreset REALISTIC = new BloodPreset(true, true, true, true, true, true, true, true, 0.45f, 1.0f, 1.0f, DEFAULT_RENDER_DISTANCE, 1.0f);
    /** "RPG" — every effect except wall splats, with a stronger vignette. */
    public static final BloodPreset RPG = new BloodPreset(true, true, true, true, false, true, true, true, 0.6f, 1.0f, 1.0f, DEFAULT_RENDER_DISTANCE, 1.0f);
    /** "Cinematic" — big drips, more blood, longer range; no vignette or screen splats. */
    public static final BloodPreset CINEMATIC = new BloodPreset(true, false, false, true, true, true, true, true, 0.45f, 1.25f, 1.5f, 48, 1.6f);
    /** "Soft" — light, low-gore: no drips, pools or wall blood, gentle vignette, no screen splats. */
    public static final BloodPreset SOFT = new BloodPreset(false, true, false, false, false, false, true, false, 0.2f, 0.6f, 1.0f, DEFAULT_RENDER_DISTANCE, 0.6f);
    /** "Minimal" — the overlay blood layer only. */
    public static final BloodPreset MINIMAL = new BloodPreset(false, false, false, false, false, false, true, false, 0.45f, 1.0f, 1.0f, 16, 0.5f);

    /** The current look as a shareable code. */
    public String encode() {
        // One bit per effect, in constructor order. All eight on gives 255, the upper bound decode
        // accepts.
        int flags = (dripParticles ? 1 : 0) | (vignette ? 2 : 0)
                | (screenSplats ? 4 : 0) | (groundPools ? 8 : 0)
                | (wallSplats  ? 16 : 0) | (bloodyWeapons ? 32 : 0)
                | (overlayBlood ? 64 : 0) | (bloodTrails ? 128 : 0);
        // Fractions are rounded to whole percents, so a round trip keeps two decimals. Example:
        // REALISTIC encodes as BBO1:255:45:100:100:24:100.
        return CODE_PREFIX + ":" + flags + ":" + Math.round(vignetteAlpha * 100f)
                + ":" + Math.round(intensity * 100f) + ":" + Math.round(particleScale * 100f)
                + ":" + renderDistance + ":" + Math.round(bloodAmount * 100f);
    }

    /** Parses a code of 3 to 7 fields back into a preset, or null if it isn't
     *  one or a value is out of range. Missing fields default to 100%
     *  (intensity, particle scale, amount) or {@link #DEFAULT_RENDER_DISTANCE}. */
    public static BloodPreset decode(String code) {
        if (code == null) return null;
        // Trimmed and upper-cased, so a lower-case prefix is accepted. String.split drops trailing
        // empty fields, so a code ending in ":" counts fewer parts.
        String[] parts = code.trim().toUpperCase(java.util.Locale.ROOT).split(":");
        // The shortest valid form has three fields: prefix, flags and opacity.
        if (parts.length < 3 || parts.length > 7 || !parts[0].equals(CODE_PREFIX)) return null;
        try {
            int flags = Integer.parseInt(parts[1]);
            int pct   = Integer.parseInt(parts[2]);
            int inten = parts.length >= 4 ? Integer.parseInt(parts[3]) : 100;
            int pScl  = parts.length >= 5 ? Integer.parseInt(parts[4]) : 100;
            int rDist = parts.length >= 6 ? Integer.parseInt(parts[5]) : DEFAULT_RENDER_DISTANCE;
            int amt   = parts.length >= 7 ? Integer.parseInt(parts[6]) : 100;
            // An out-of-range value rejects the whole code rather than being clamped.
            if (flags < 0 || flags > 255 || pct < 0 || pct > 100
                    || inten < 10 || inten > 200 || pScl < 50 || pScl > 300
                    || rDist < 8 || rDist > 64 || amt < 0 || amt > 300) return null;
            // Overlay blood layer: its own bit, but three-field codes always enable it.
            boolean overlay = parts.length == 3 || (flags & 64) != 0;
            // Unlike the overlay bit, trails follow bit 128 even in three-field codes.
            boolean trails = (flags & 128) != 0;
            return new BloodPreset((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0,
                    (flags & 8) != 0, (flags & 16) != 0, (flags & 32) != 0, overlay, trails, pct / 100f, inten / 100f, pScl / 100f, rDist, amt / 100f);
        } catch (NumberFormatException e) {
            // Non-numeric fields and numbers beyond int range both end here.
            return null;
        }
    }

    /** Snapshot of the live rendering config, as a preset. */
    public static BloodPreset fromConfig() {
        return new BloodPreset(
                BloodConfig.CLIENT.dripParticles.get(),
                BloodConfig.CLIENT.vignette.get(),
                BloodConfig.CLIENT.screenSplats.get(),
                BloodConfig.CLIENT.groundPools.get(),
                BloodConfig.CLIENT.wallSplats.get(),
                BloodConfig.CLIENT.bloodyWeapons.get(),
                BloodConfig.CLIENT.overlayLayerBlood.get(),
                BloodConfig.CLIENT.bloodTrails.get(),
                BloodConfig.CLIENT.vignetteMaxAlpha.get().floatValue(),
                BloodConfig.CLIENT.bloodIntensity.get().floatValue(),
                BloodConfig.CLIENT.dripParticleScale.get().floatValue(),
                BloodConfig.CLIENT.woundRenderDistance.get(),
                BloodConfig.CLIENT.bloodAmount.get().floatValue());
    }

    /** Writes this preset into the live rendering config and saves it. */
    public void applyToConfig() {
        BloodConfig.CLIENT.dripParticles.set(dripParticles);
        BloodConfig.CLIENT.vignette.set(vignette);
        BloodConfig.CLIENT.screenSplats.set(screenSplats);
        BloodConfig.CLIENT.groundPools.set(groundPools);
        BloodConfig.CLIENT.wallSplats.set(wallSplats);
        BloodConfig.CLIENT.bloodyWeapons.set(bloodyWeapons);
        BloodConfig.CLIENT.overlayLayerBlood.set(overlayBlood);
        BloodConfig.CLIENT.bloodTrails.set(bloodTrails);
        // Floats are widened to double, so 0.45f is stored as about 0.4499999881, not 0.45.
        BloodConfig.CLIENT.vignetteMaxAlpha.set((double) vignetteAlpha);
        BloodConfig.CLIENT.bloodIntensity.set((double) intensity);
        BloodConfig.CLIENT.dripParticleScale.set((double) particleScale);
        BloodConfig.CLIENT.woundRenderDistance.set(renderDistance);
        BloodConfig.CLIENT.bloodAmount.set((double) bloodAmount);
        // Saved once, after every value is set.
        BloodConfig.CLIENT_SPEC.save();
    }
}
