// Stand-in for AzRendererPipelineContext (mod.azure.azurelib.render): what a layer sees of the entity being rendered.
package mod.azure.azurelib.render;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.function.BiConsumer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.Entity;

public record AzRendererPipelineContext(Entity currentEntity, Object animatable, PoseStack poseStack, float partialTick,
        int packedLight, BufferSource multiBufferSource) {

    /** Runs deferred submissions against the frame's collector, with the pose current at the call. */
    public record BufferSource(SubmitNodeCollector collector) {
        public void defer(PoseStack ps, BiConsumer<PoseStack.Pose, SubmitNodeCollector> task) { task.accept(ps.last(), collector); }
    }
}
