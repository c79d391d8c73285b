// Stand-in for AvatarRenderer (net.minecraft.client.renderer.entity.player): renders players and their first-person hand.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class AvatarRenderer extends LivingEntityRenderer<AbstractClientPlayer, AvatarRenderState, PlayerModel> {
    /**
     * Every player gets one fixed texture in this stub, while the game draws each player with
     * their own skin.
     */
    public AvatarRenderer(PlayerModel model) { super(model, Identifier.withDefaultNamespace("textures/entity/player.png"), AvatarRenderState::new); }

    /** Submits the first-person arm with the skin, and its sleeve when sleeve is set. */
    public void renderHand(PoseStack ps, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm, boolean sleeve) {
        ModelPart s = arm == model.rightArm ? model.rightSleeve : model.leftSleeve;
        collector.submitCustomGeometry(ps, entityType(skin), (pose, vc) -> {
            arm.render(ps, vc, light, OverlayTexture.NO_OVERLAY, -1);
            if (sleeve) s.render(ps, vc, light, OverlayTexture.NO_OVERLAY, -1);
        });
    }
}
