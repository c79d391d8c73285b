/*
 * Draws armor-borne blood on humanoid models for entities the client holds wounds for. submit
 * first checks for the server mod, a living entity behind the render state and render distance,
 * then keeps only the wounds that belong on worn armor. collect turns the covered model parts into
 * posed, inflated boxes. MeshBloodLayer.renderWounds projects the kept wounds onto those boxes
 * into a fresh BloodBuffers, which is then handed to the collector. The pose stack is pushed and
 * popped around each part, so it is unchanged after collecting.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Renders blood from wounds marked as lying on armor over the model parts
 * covered by the worn armor pieces (helmet, chestplate, leggings), using
 * slightly inflated boxes around those parts.
 */
public class ArmorBloodLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {

    public ArmorBloodLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot) {
        // Nothing is drawn unless the server side reports the mod, and EntityLink must map the
        // render state back to a living entity, whose UUID and equipment are needed below.
        if (!WoundStore.hasServerMod()) return;
        if (!(EntityLink.get(state) instanceof LivingEntity entity)) return;
        if (BloodOverlayRenderer.tooFarToRender(entity)) return;

        List<WoundStore.ClientWound> wounds = WoundStore.getWounds(entity.getUUID());
        if (wounds.isEmpty()) return;
        List<WoundStore.ClientWound> armorWounds = new ArrayList<>();
        for (WoundStore.ClientWound w : wounds) {
            // A wound qualifies only if it is on armor, neither smeared nor washed, and of
            // category BLOOD or BULLET.
            if (!w.onArmor || w.smear || w.washed
                    || (w.data.category() != DamageCategory.BLOOD && w.data.category() != DamageCategory.BULLET)) continue;
            // The wound's limb maps to an armor slot, and if that slot holds nothing the wound is
            // dropped, so blood never floats over bare skin.
            if (entity.getItemBySlot(WoundStore.armorSlot(w.data.limb())).isEmpty()) continue;
            armorWounds.add(w);
        }
        if (armorWounds.isEmpty()) return;

        // Boxes for every worn piece (chest also covers the two arms, legs
        // also the lower body with a smaller inflation).
        HumanoidModel<?> model = getParentModel();
        List<MeshBloodLayer.Box> boxes = new ArrayList<>();
        if (!entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty())
            collect(model, model.head, poseStack, boxes, 1.0F);
        if (!entity.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
            collect(model, model.body, poseStack, boxes, 1.0F);
            collect(model, model.rightArm, poseStack, boxes, 1.0F);
            collect(model, model.leftArm, poseStack, boxes, 1.0F);
        }
        if (!entity.getItemBySlot(EquipmentSlot.LEGS).isEmpty()) {
            // With both chestplate and leggings worn, the body is collected twice: once inflated
            // by 1.0 and once by 0.5.
            collect(model, model.body, poseStack, boxes, 0.5F);
            collect(model, model.rightLeg, poseStack, boxes, 0.5F);
            collect(model, model.leftLeg, poseStack, boxes, 0.5F);
        }
        if (boxes.isEmpty()) return;

        Matrix3f n = poseStack.last().normal();
        // The normal matrix carries model axes into the render frame. Model-space up is negative y
        // here, and front and right are likewise negated axes, each normalized to unit length.
        Vector3f up = n.transform(new Vector3f(0, -1, 0)).normalize();
        Vector3f front = n.transform(new Vector3f(0, 0, -1)).normalize();
        Vector3f right = n.transform(new Vector3f(-1, 0, 0)).normalize();
        // Feet position in the current render frame.
        Vector3f feet = poseStack.last().pose().transformPosition(0, 1.501F, 0, new Vector3f());

        BloodBuffers buf = new BloodBuffers();
        MeshBloodLayer.renderWounds(buf, packedLight, LivingEntityRenderer.getOverlayCoords(state, 0.0F), entity, armorWounds, boxes, up, front, right, feet);
        buf.submit(collector);
    }

    private static void collect(HumanoidModel<?> model, ModelPart part, PoseStack poseStack, List<MeshBloodLayer.Box> out, float grow) {
        if (part == null || !part.visible) return;
        poseStack.pushPose();
        model.root().translateAndRotate(poseStack);
        part.translateAndRotate(poseStack);
        for (ModelPart.Cube c : part.cubes) {
            out.add(MeshBloodLayer.Box.inflated(poseStack.last().pose(), poseStack.last().normal(),
                    new float[]{c.minX, c.minY, c.minZ}, new float[]{c.maxX, c.maxY, c.maxZ}, grow));
        }
        poseStack.popPose();
    }
}
