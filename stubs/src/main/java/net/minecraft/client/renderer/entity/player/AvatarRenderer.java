// Stand-in for AvatarRenderer (net.minecraft.client.renderer.entity.player): renders players and their first-person hand.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class AvatarRenderer extends LivingEntityRenderer<AbstractClientPlayer, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(PlayerModel model) { super(model); }

    /** Submits the first-person arm with the skin; the sleeve is drawn as the arm's child when sleeve is set. */
    public void renderHand(PoseStack ps, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm, boolean sleeve) {
        ModelPart s = arm == model.rightArm ? model.rightSleeve : model.leftSleeve;
        boolean was = s.visible;
        s.visible = sleeve;
        RenderType type = RenderType.create("entity_translucent", RenderSetup.builder(RenderPipelines.ENTITY_SNIPPET)
                .withTexture("Sampler0", skin).useLightmap().useOverlay().createRenderSetup());
        collector.submitCustomGeometry(ps, type, (pose, vc) -> arm.render(ps, vc, light, OverlayTexture.NO_OVERLAY, -1));
        s.visible = was;
    }
}
