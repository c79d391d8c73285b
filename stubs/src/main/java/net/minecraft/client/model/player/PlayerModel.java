// Stand-in for PlayerModel (net.minecraft.client.model.player): a humanoid with the skin's outer layer as child parts.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart hat, jacket, rightSleeve, leftSleeve, rightPants, leftPants;

    public PlayerModel(ModelPart root) {
        super(root);
        hat = head.getChild("hat"); jacket = body.getChild("jacket");
        rightSleeve = rightArm.getChild("right_sleeve"); leftSleeve = leftArm.getChild("left_sleeve");
        rightPants = rightLeg.getChild("right_pants"); leftPants = leftLeg.getChild("left_pants");
    }
}
