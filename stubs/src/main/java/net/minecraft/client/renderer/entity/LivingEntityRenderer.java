// Stand-in for LivingEntityRenderer (net.minecraft.client.renderer.entity): a model and the layers drawn over it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.sheep.Sheep;
import org.joml.Quaternionf;

/**
 * This stub draws every entity of a type with the one texture given at construction and never
 * poses the model. The game's renderer is abstract, picks a texture from each render state and
 * runs the model's setupAnim every frame.
 */
public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;
    public final List<RenderLayer<S, M>> layers = new ArrayList<>();
    public final Identifier texture;
    private final Supplier<S> states;

    public LivingEntityRenderer(M model, Identifier texture, Supplier<S> states) { this.model = model; this.texture = texture; this.states = states; }

    @Override public M getModel() { return model; }
    public final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }
    @Override public S createRenderState() { return states.get(); }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The stub copies the angles as they stand and does not blend them by partialTick between
        // the previous and current tick, as the game does.
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.xRot;
        if (state instanceof HumanoidRenderState h) for (EquipmentSlot s : EquipmentSlot.values()) h.equipment.put(s, entity.getItemBySlot(s));
        if (state instanceof SheepRenderState s && entity instanceof Sheep sheep) s.isSheared = sheep.isSheared();
    }

    /** Turns to the body's yaw, flips into model space (y down, root 1.501 above the feet), submits the model, then each layer. */
    @Override
    public void submit(S state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        ps.pushPose();
        ps.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180 - state.bodyRot)));
        ps.scale(-1, -1, 1);
        ps.translate(0, -1.501f, 0);
        int overlay = getOverlayCoords(state, 0);
        collector.submitCustomGeometry(ps, entityType(texture), (pose, vc) -> model.root().render(ps, vc, state.lightCoords, overlay, -1));
        for (RenderLayer<S, M> layer : layers) layer.submit(ps, collector, state.lightCoords, state, state.yRot, state.xRot);
        ps.popPose();
    }

    public static RenderType entityType(Identifier texture) {
        return RenderType.create("entity_cutout", RenderSetup.builder(RenderPipelines.ENTITY_SNIPPET)
                .withTexture("Sampler0", texture).useLightmap().useOverlay().createRenderSetup());
    }

    /** Packed overlay: u = white flash 0..15, v = 3 while hurt (red) else 10. */
    public static int getOverlayCoords(LivingEntityRenderState s, float white) {
        return (int) (white * 15) | (s.hasRedOverlay ? 3 : 10) << 16;
    }
}
