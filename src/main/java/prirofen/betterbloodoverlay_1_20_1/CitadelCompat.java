package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.EntityModel;

/**
 * Compatibility hook for Citadel-animated entity models. In this build it handles no model and
 * collects nothing, so every model takes the vanilla path.
 */
final class CitadelCompat {

    private CitadelCompat() {}

    /**
     * Always false, so every model takes the vanilla path.
     */
    static boolean handles(EntityModel<?> model) {
        return false;
    }

    /**
     * Adds nothing; out is left unchanged.
     */
    static void collect(EntityModel<?> model, PoseStack ps, List<MeshBloodLayer.Box> out) {
    }

}
