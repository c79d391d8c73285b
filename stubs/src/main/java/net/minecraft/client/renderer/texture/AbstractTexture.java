// Stand-in for AbstractTexture (net.minecraft.client.renderer.texture): any texture the texture manager keeps.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public abstract void close();
}
