// Stand-in for RenderSystem (com.mojang.blaze3d.systems): gives the device whose encoder writes texture uploads.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

public final class RenderSystem {
    private static final Device DEVICE = new Device();

    public static Device getDevice() { return DEVICE; }

    public static final class Device {
        public Encoder createCommandEncoder() { return new Encoder(); }
    }

    public static final class Encoder {
        /**
         * Ignores mip and layer and copies the whole image, unlike the real encoder, which writes
         * to the given mip level and layer.
         */
        public void writeToTexture(GpuTexture tex, NativeImage img, int mip, int layer, int x, int y) { tex.write(img, x, y); }
    }
}
