// Stand-in for DynamicTexture (net.minecraft.client.renderer.texture): a NativeImage and its uploaded copy.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private GpuTexture texture;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        texture = new GpuTexture(label.get(), pixels.getWidth(), pixels.getHeight());
        upload();
    }

    public NativeImage getPixels() { return pixels; }
    public GpuTexture getTexture() { return texture; }
    public void upload() { texture.write(pixels, 0, 0); }
    /**
     * Only drops both references, where Minecraft's also closes the image and GPU texture.
     */
    @Override public void close() { pixels = null; texture = null; }
}
