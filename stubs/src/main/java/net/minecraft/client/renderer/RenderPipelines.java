// Stand-in for RenderPipelines (net.minecraft.client.renderer): the game's pipelines.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline ENTITY_SNIPPET = RenderPipeline.builder(null).build();
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(null)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build());

    /**
     * This stub only hands the pipeline back, while the game's register also files it in a table
     * of all pipelines by location.
     */
    public static RenderPipeline register(RenderPipeline p) { return p; }
}
