// Stand-in for GameRenderer (net.minecraft.client): the main camera and the frame's render target.
package net.minecraft.client;

public class GameRenderer {
    public final Camera mainCamera = new Camera();
    public final RenderTarget mainRenderTarget;

    public GameRenderer(Window window) { mainRenderTarget = new RenderTarget(window); }

    public Camera mainCamera() { return mainCamera; }
    public RenderTarget mainRenderTarget() { return mainRenderTarget; }

    /** The frame buffer: as large as the window. */
    public record RenderTarget(Window window) {}
}
