// Stand-in for PlayerModel (net.minecraft.client.model.player): a humanoid with the skin's outer layer as parts of their own.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart hat, jacket, rightSleeve, leftSleeve, rightPants, leftPants;

    public PlayerModel(ModelPart root) {
        super(root);
        hat = root.getChild("hat"); jacket = root.getChild("jacket");
        rightSleeve = root.getChild("right_sleeve"); leftSleeve = root.getChild("left_sleeve");
        rightPants = root.getChild("right_pants"); leftPants = root.getChild("left_pants");
    }
}
