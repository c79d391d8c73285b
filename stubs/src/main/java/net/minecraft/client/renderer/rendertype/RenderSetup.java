// Stand-in for RenderSetup (net.minecraft.client.renderer.rendertype): pipeline, textures and flags of a render type.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean lightmap, boolean overlay, boolean sortOnUpload) {
    public static RenderSetupBuilder builder(RenderPipeline pipeline) { return new RenderSetupBuilder(pipeline); }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean lightmap, overlay, sort;

        RenderSetupBuilder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        public RenderSetupBuilder withTexture(String sampler, Identifier tex) { textures.put(sampler, tex); return this; }
        public RenderSetupBuilder useLightmap() { lightmap = true; return this; }
        public RenderSetupBuilder useOverlay() { overlay = true; return this; }
        public RenderSetupBuilder sortOnUpload() { sort = true; return this; }
        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, Map.copyOf(textures), lightmap, overlay, sort); }
    }
}
