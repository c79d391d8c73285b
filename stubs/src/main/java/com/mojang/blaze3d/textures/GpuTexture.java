// Stand-in for GpuTexture (com.mojang.blaze3d.textures): the "GPU" copy of a texture's pixels.
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.LinkedHashMap;
import java.util.Map;

public class GpuTexture {
    /** Writes per texture since the map was last cleared (the host prints and clears it each frame). */
    public static final Map<GpuTexture, Integer> WRITES = new LinkedHashMap<>();
    public final String label;
    public final NativeImage image;

    public GpuTexture(String label, int width, int height) { this.label = label; this.image = new NativeImage(width, height, false); }

    /** Copies all of src to (x, y). */
    public void write(NativeImage src, int x, int y) {
        WRITES.merge(this, 1, Integer::sum);
        for (int j = 0; j < src.getHeight(); j++)
            for (int i = 0; i < src.getWidth(); i++) image.setPixel(x + i, y + j, src.getPixel(i, j));
    }
}
