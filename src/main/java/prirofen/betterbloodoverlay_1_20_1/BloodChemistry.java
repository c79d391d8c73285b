package prirofen.betterbloodoverlay_1_20_1;

import java.util.function.Supplier;

/**
 * The color of a stain: red blood from fresh through clotted and dried to old, other species'
 * blood keeping its own hue while darkening, and the bruise color course of a healing hit.
 *
 * <p>Pure math apart from reading the client config for drying times.
 */
public final class BloodChemistry {
    private BloodChemistry() {}

    /** Oxygenated arterial blood. */
    public static final float[] ARTERIAL = {0.70f, 0.06f, 0.07f};
    /** Ordinary venous blood. */
    public static final float[] VENOUS = {0.48f, 0.035f, 0.035f};
    /** Clotted blood. */
    public static final float[] CLOTTED = {0.33f, 0.04f, 0.03f};
    /** Fully oxidized and dry blood. */
    public static final float[] DRIED = {0.25f, 0.075f, 0.05f};
    /** Faded, old stain. */
    public static final float[] OLD = {0.13f, 0.055f, 0.04f};

    /** Bruise colors from fresh to healed. */
    public static final float[] BRUISE_FRESH = {0.45f, 0.12f, 0.28f};
    public static final float[] BRUISE_BLUE = {0.25f, 0.14f, 0.40f};
    public static final float[] BRUISE_GREEN = {0.38f, 0.42f, 0.20f};
    public static final float[] BRUISE_YELLOW = {0.62f, 0.55f, 0.26f};

    /** Charred blood. */
    public static final float[] CHAR = {0.12f, 0.08f, 0.06f};

    /**
     * Red blood color at a given dryness: fresh (between venous and arterial by
     * {@code arterialMix}), then clotted, dried and finally old.
     */
    public static float[] redBlood(float dryness, float arterialMix) {
        // Bands: below 0.15 fresh, up to 0.35 fresh to clotted, up to 0.80 clotted to dried, then
        // dried to old. Each band's t runs 0..1, so colors meet at the edges.
        float d = clamp01(dryness);
        float[] fresh = lerp(VENOUS, ARTERIAL, clamp01(arterialMix));
        if (d < 0.15f) {
            return fresh;
        }
        if (d < 0.35f) {
            return lerp(fresh, CLOTTED, (d - 0.15f) / 0.20f);
        }
        if (d < 0.80f) {
            return lerp(CLOTTED, DRIED, (d - 0.35f) / 0.45f);
        }
        return lerp(DRIED, OLD, (d - 0.80f) / 0.20f);
    }

    /**
     * Stain color at a given dryness for any species color. Red (or null) uses {@link #redBlood};
     * anything else keeps its own hue, desaturating and darkening as it dries.
     */
    public static float[] blood(float[] species, float dryness, float arterialMix) {
        if (species == null || isRed(species)) {
            return redBlood(dryness, arterialMix);
        }
        float d = clamp01(dryness);
        // Brightness falls from 0.75 when fresh to 0.30 when fully dry. Color moves up to 30%
        // toward its own luminance.
        float dark = 0.75f - 0.45f * d;
        float lum = 0.30f * species[0] + 0.59f * species[1] + 0.11f * species[2];
        float desat = 0.30f * d;
        return new float[] {
            (species[0] + (lum - species[0]) * desat) * dark,
            (species[1] + (lum - species[1]) * desat) * dark,
            (species[2] + (lum - species[2]) * desat) * dark,
        };
    }

    /**
     * How dry a stain is at a given age, in [0,1]. Reaches 0.35 at the configured clot time and
     * 1 at the configured oxidize time; thicker stains take proportionally longer. Falls back to
     * defaults when the client config cannot be read.
     */
    public static float dryness(float ageTicks, float thickness) {
        // Seconds times 20 gives ticks.
        float clot = cfg(() -> BloodConfig.CLIENT.clotSeconds.get(), 45.0f) * 20f;
        float ox = cfg(() -> BloodConfig.CLIENT.oxidizeSeconds.get(), 240.0f) * 20f;
        // Thicker stains clot and oxidize more slowly.
        float k = 0.55f + 0.45f * Math.min(3f, Math.max(0f, thickness));
        clot *= k;
        ox *= k;
        if (ageTicks <= clot) {
            // With clot at 900, age 450 gives 0.175.
            return 0.35f * Math.max(0f, ageTicks) / clot;
        }
        // The floor of 1 avoids dividing by zero when the oxidize time is not after the clot time.
        return Math.min(1f, 0.35f + 0.65f * (ageTicks - clot) / Math.max(1f, ox - clot));
    }

    private static float cfg(Supplier<Double> get, double def) {
        try {
            // Any failure, including a null value, falls back to the default.
            return get.get().floatValue();
        } catch (Exception e) {
            // Config not available: use the default.
            return (float) def;
        }
    }

    /**
     * Residual oxygenation: how much arterial brightness a stain still shows, falling to zero
     * once dryness reaches 0.35.
     */
    public static float oxygenation(float dryness) {
        // Dryness 0 gives 0.65, 0.175 gives 0.325, and 0.35 or more gives 0.
        return 0.65f * (1f - clamp01(dryness / 0.35f));
    }

    /** Bruise color at a hit's age in [0,1] → fraction of the healing course. */
    public static float[] bruise(float age) {
        float a = clamp01(age);
        if (a < 0.25f) {
            return lerp(BRUISE_FRESH, BRUISE_BLUE, a / 0.25f);
        }
        if (a < 0.65f) {
            return lerp(BRUISE_BLUE, BRUISE_GREEN, (a - 0.25f) / 0.40f);
        }
        return lerp(BRUISE_GREEN, BRUISE_YELLOW, (a - 0.65f) / 0.35f);
    }

    /** Whether a color is pure red (1,0,0), the default species color. */
    public static boolean isRed(float[] c) {
        // The comparison is exact, so a near-red color takes the species path.
        return c[0] == 1.0f && c[1] == 0.0f && c[2] == 0.0f;
    }

    /**
     * t is not clamped; values outside 0..1 extrapolate.
     */
    public static float[] lerp(float[] a, float[] b, float t) {
        return new float[] {
            a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t
        };
    }

    public static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
