// Stand-in for RenderPipelines (net.minecraft.client.renderer): the game's pipelines and the registry of them.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final Map<Identifier, RenderPipeline> BY_LOCATION = new LinkedHashMap<>();

    public static final RenderPipeline ENTITY_SNIPPET = RenderPipeline.builder(null).build();
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(null)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build());

    public static RenderPipeline register(RenderPipeline p) { BY_LOCATION.put(p.location(), p); return p; }
}
