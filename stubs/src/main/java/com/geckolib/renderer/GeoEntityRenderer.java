// Stand-in for GeoEntityRenderer (com.geckolib.renderer): a GeckoLib entity renderer, its layers and render pass.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoQuad;
import com.geckolib.cache.model.GeoVertex;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class GeoEntityRenderer<T extends LivingEntity & GeoAnimatable, O, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> implements GeoRenderer<T, O, R> {
    /** Body yaw and walk swing of this frame. */
    private static final RenderStateDataKey<float[]> POSE = RenderStateDataKey.create(() -> "geckolib:pose");
    protected final List<GeoRenderLayer<T, O, R>> renderLayers = new ArrayList<>();
    private final BakedGeoModel model;
    private final RenderType renderType;
    private final Supplier<R> states;

    public GeoEntityRenderer(BakedGeoModel model, Identifier texture, Supplier<R> states) { this.model = model; this.renderType = LivingEntityRenderer.entityType(texture); this.states = states; }

    public GeoEntityRenderer<T, O, R> withRenderLayer(GeoRenderLayer<T, O, R> layer) { renderLayers.add(layer); return this; }

    @Override public R createRenderState() { return states.get(); }

    /** Fills the state, then lets each layer add its data. */
    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The walk swing is a fixed sine of tick time times 0.6, applied to every entity; GeckoLib
        // itself moves bones through the model's animation controllers.
        state.setData(POSE, new float[] {Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot), Mth.sin((entity.tickCount + partialTick) * 0.35f) * 0.6f});
        for (GeoRenderLayer<T, O, R> l : renderLayers) l.addRenderData(entity, null, state, partialTick);
    }

    /** Layers register per-bone work; the bones render turned to the body's yaw, each running its per-bone work; last each layer's task. */
    @Override
    public void submit(R state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderPassInfo<R> info = new RenderPassInfo<>(state, model, ps, camera, state.lightCoords, OverlayTexture.NO_OVERLAY);
        Map<GeoBone, List<PerBoneRender<R>>> perBone = new HashMap<>();
        for (GeoRenderLayer<T, O, R> l : renderLayers) l.addPerBoneRender(info, (b, r) -> perBone.computeIfAbsent(b, k -> new ArrayList<>()).add(r));
        float[] pose = state.getData(POSE);
        ps.pushPose();
        ps.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-pose[0])));
        for (GeoBone b : model.topLevelBones()) bone(info, (CuboidGeoBone) b, pose[1], perBone, collector);
        ps.popPose();
        for (GeoRenderLayer<T, O, R> l : renderLayers) l.submitRenderTask(info, collector);
    }

    private void bone(RenderPassInfo<R> info, CuboidGeoBone bone, float walk, Map<GeoBone, List<PerBoneRender<R>>> perBone, SubmitNodeCollector collector) {
        PoseStack ps = info.poseStack();
        ps.pushPose();
        ps.translate(bone.pivot.x / 16f, bone.pivot.y / 16f, bone.pivot.z / 16f);
        ps.mulPose(new Quaternionf().rotationX(bone.swing * walk));
        ps.translate(-bone.pivot.x / 16f, -bone.pivot.y / 16f, -bone.pivot.z / 16f);
        bone.frameSnapshot = new CuboidGeoBone.FrameSnapshot(false);
        for (GeoCube cube : bone.cubes) {
            ps.pushPose();
            cube.translateToPivotPoint(ps);
            cube.rotate(ps);
            cube.translateAwayFromPivotPoint(ps);
            // Vertices carry only a position and white colour, with no UV, light, overlay or
            // normal, unlike GeckoLib's renderer, which writes full textured vertices.
            collector.submitCustomGeometry(ps, renderType, (pose, vc) -> {
                for (GeoQuad q : cube.quads()) for (GeoVertex v : q.vertices()) vc.addVertex(pose.pose(), v.posX(), v.posY(), v.posZ()).setColor(255, 255, 255, 255);
            });
            ps.popPose();
        }
        for (PerBoneRender<R> r : perBone.getOrDefault(bone, List.of())) r.submit(info, bone, collector);
        for (GeoBone child : bone.children()) bone(info, (CuboidGeoBone) child, walk, perBone, collector);
        ps.popPose();
    }
}
