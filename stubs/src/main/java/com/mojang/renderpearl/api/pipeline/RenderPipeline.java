// Stand-in for RenderPipeline (com.mojang.renderpearl.api.pipeline): a plain holder of the pipeline settings.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Map<String, Float> shaderDefines, List<String> bindGroupLayouts,
        ColorTargetState colorTargetState, DepthStencilState depthStencilState, boolean cull) {

    /** A builder starting from base's settings (none when null). */
    public static Builder builder(RenderPipeline base) { return new Builder(base); }

    public static final class Builder {
        private Identifier location;
        private final Map<String, Float> defines = new LinkedHashMap<>();
        private final List<String> layouts = new ArrayList<>();
        private ColorTargetState color = ColorTargetState.DEFAULT;
        private DepthStencilState depth;
        private boolean cull = true;

        Builder(RenderPipeline b) {
            if (b == null) return;
            location = b.location; defines.putAll(b.shaderDefines); layouts.addAll(b.bindGroupLayouts);
            color = b.colorTargetState; depth = b.depthStencilState; cull = b.cull;
        }

        public Builder withLocation(Identifier id) { location = id; return this; }
        public Builder withShaderDefine(String name, float value) { defines.put(name, value); return this; }
        public Builder withBindGroupLayout(String layout) { layouts.add(layout); return this; }
        public Builder withColorTargetState(ColorTargetState s) { color = s; return this; }
        public Builder withDepthStencilState(DepthStencilState s) { depth = s; return this; }
        public Builder withCull(boolean c) { cull = c; return this; }
        public RenderPipeline build() { return new RenderPipeline(location, Map.copyOf(defines), List.copyOf(layouts), color, depth, cull); }
    }
}
