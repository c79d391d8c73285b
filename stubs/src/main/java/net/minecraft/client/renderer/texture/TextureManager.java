// Stand-in for TextureManager (net.minecraft.client.renderer.texture): registered textures by Identifier.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    public final Map<Identifier, AbstractTexture> byId = new HashMap<>();

    public void register(Identifier id, AbstractTexture tex) {
        AbstractTexture old = byId.put(id, tex);
        if (old != null && old != tex) old.close();
    }
    /**
     * Unknown ids give null; Minecraft's loads and registers a texture instead.
     */
    public AbstractTexture getTexture(Identifier id) { return byId.get(id); }
    public void release(Identifier id) {
        AbstractTexture t = byId.remove(id);
        if (t != null) t.close();
    }
}
