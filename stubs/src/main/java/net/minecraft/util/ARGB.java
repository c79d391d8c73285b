// Stand-in for ARGB (net.minecraft.util): packing of 0xAARRGGBB colours.
package net.minecraft.util;

public class ARGB {
    public static int color(int a, int r, int g, int b) { return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; }

    /** Swaps red and blue: 0xAARRGGBB to 0xAABBGGRR. */
    public static int toABGR(int argb) { return argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16; }
}
