// Stand-in for SubmitNodeCollector (net.minecraft.client.renderer): what renderers submit geometry into.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    /** The renderer is given the current pose and a consumer for the render type. */
    void submitCustomGeometry(PoseStack ps, RenderType type, CustomGeometryRenderer renderer);

    interface CustomGeometryRenderer { void render(PoseStack.Pose pose, VertexConsumer vc); }
}
