// Stand-in for OverlayTexture (net.minecraft.client.renderer.texture): packed overlay coordinates (u | v << 16).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
