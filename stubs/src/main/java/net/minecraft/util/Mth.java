// Stand-in for Mth (net.minecraft.util): small maths helpers.
package net.minecraft.util;

public class Mth {
    public static int floor(double v) { return (int) Math.floor(v); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double lerp(double delta, double a, double b) { return a + delta * (b - a); }
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }

    /** Interpolates angles in degrees the short way round. */
    public static float rotLerp(float delta, float a, float b) {
        float d = (b - a) % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return a + delta * d;
    }
}
