// Stand-in for HumanoidArmorLayer (net.minecraft.client.renderer.entity.layers): draws each worn armour piece over the parts it covers.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    public HumanoidArmorLayer(RenderLayerParent<S, M> parent) { super(parent); }

    @Override
    public void submit(PoseStack ps, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        M m = getParentModel();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = state.equipment.getOrDefault(slot, ItemStack.EMPTY);
            List<ModelPart> parts = switch (slot) {
                case HEAD -> List.of(m.head);
                case CHEST -> List.of(m.body, m.rightArm, m.leftArm);
                case LEGS -> List.of(m.body, m.rightLeg, m.leftLeg);
                case FEET -> List.of(m.rightLeg, m.leftLeg);
                default -> List.of();
            };
            if (stack.isEmpty() || parts.isEmpty()) continue;
            Identifier tex = Identifier.withDefaultNamespace("textures/entity/equipment/" + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath() + ".png");
            // The stub draws the wearer's own model parts with the armour texture, while the game
            // uses separate, slightly larger armour models and finds the texture through the
            // item's equipment data.
            collector.submitCustomGeometry(ps, LivingEntityRenderer.entityType(tex),
                    (pose, vc) -> parts.forEach(p -> p.render(ps, vc, light, OverlayTexture.NO_OVERLAY, -1)));
        }
    }
}
