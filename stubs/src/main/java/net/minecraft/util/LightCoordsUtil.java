// Stand-in for LightCoordsUtil (net.minecraft.util): packed block and sky light.
package net.minecraft.util;

public class LightCoordsUtil {
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
}
