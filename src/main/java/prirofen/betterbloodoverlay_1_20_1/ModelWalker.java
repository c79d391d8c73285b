/*
 * Walks a model's part tree depth first from root(), keeping a PoseStack in step so each reported
 * cube carries the pose composed from all its ancestors; every push is matched by a pop.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Walks a baked {@link EntityModel} and reports every composed transform + cube, straight off
 * {@code root()} with no per-model index constants.
 */
final class ModelWalker {
    private ModelWalker() {}

    interface Sink {
        void box(PoseStack.Pose pose, ModelPart.Cube cube);
    }

    static void collect(EntityModel<?> model, PoseStack ps, Sink sink) {
        walk(model.root(), ps, sink);
    }

    private static void walk(ModelPart part, PoseStack ps, Sink sink) {
        // An invisible part hides its whole subtree.
        if (part == null || !part.visible)
            return;
        List<ModelPart.Cube> cubes = part.cubes;
        Map<String, ModelPart> children = part.children;
        if (cubes.isEmpty() && children.isEmpty())
            return;
        ps.pushPose();
        part.translateAndRotate(ps);
        // skipDraw hides only this part's own cubes; its children are still walked under its
        // transform.
        if (!part.skipDraw) {
            for (ModelPart.Cube c : cubes) {
                sink.box(ps.last(), c);
            }
        }
        for (ModelPart ch : children.values()) {
            walk(ch, ps, sink);
        }
        ps.popPose();
    }
}
