// Stand-in for AzEntityRenderer (mod.azure.azurelib.render.entity): an AzureLib entity renderer, its config and render pass.
package mod.azure.azurelib.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import mod.azure.azurelib.cache.object.AzCube;
import mod.azure.azurelib.cache.object.AzQuad;
import mod.azure.azurelib.cache.object.AzVertex;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.layer.AzRenderLayer;
import mod.azure.azurelib.util.client.RenderUtils;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class AzEntityRenderer extends EntityRenderer<LivingEntity, AzEntityRenderer.State> {
    private final Config config;
    private final AzBakedModel model;
    private final RenderType renderType;

    public AzEntityRenderer(Config config, AzBakedModel model, Identifier texture) { this.config = config; this.model = model; this.renderType = LivingEntityRenderer.entityType(texture); }

    public Config config() { return config; }

    public static class State extends EntityRenderState {
        LivingEntity entity;
        float partialTick;
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(LivingEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        state.partialTick = partialTick;
    }

    /** Turns to the body's yaw; per bone: its animated pose, its cubes, then each layer's per-bone step; last each layer's render. */
    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        LivingEntity e = s.entity;
        var ctx = new AzRendererPipelineContext(e, e, ps, s.partialTick, s.lightCoords, new AzRendererPipelineContext.BufferSource(collector));
        List<AzRenderLayer> layers = config.renderLayers();
        for (AzRenderLayer l : layers) l.preRender(ctx);
        // In this stub every bone's pose comes from this one sine of the entity's age, scaled by
        // the bone's swing, unlike AzureLib, which poses bones from the model's animations.
        float walk = Mth.sin((e.tickCount + s.partialTick) * 0.35f) * 0.6f;
        ps.pushPose();
        ps.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-Mth.rotLerp(s.partialTick, e.yBodyRotO, e.yBodyRot))));
        for (AzBone bone : model.bones()) {
            ps.pushPose();
            ps.translate(bone.pivot.x / 16f, bone.pivot.y / 16f, bone.pivot.z / 16f);
            ps.mulPose(new Quaternionf().rotationX(bone.swing * walk));
            ps.translate(-bone.pivot.x / 16f, -bone.pivot.y / 16f, -bone.pivot.z / 16f);
            if (!bone.isHidden()) for (AzCube cube : bone.getCubes()) {
                ps.pushPose();
                RenderUtils.translateToPivotPoint(ps, cube);
                RenderUtils.rotateMatrixAroundCube(ps, cube);
                RenderUtils.translateAwayFromPivotPoint(ps, cube);
                // Vertices here carry only a position and a white colour, unlike AzureLib, which
                // also writes texture coordinates, overlay, light and a normal for each vertex.
                collector.submitCustomGeometry(ps, renderType, (pose, vc) -> {
                    for (AzQuad q : cube.quads())
                        for (AzVertex v : q.vertices()) vc.addVertex(pose.pose(), v.position().x, v.position().y, v.position().z).setColor(255, 255, 255, 255);
                });
                ps.popPose();
            }
            for (AzRenderLayer l : layers) l.renderForBone(ctx, bone);
            ps.popPose();
        }
        ps.popPose();
        for (AzRenderLayer l : layers) l.render(ctx);
    }

    public static class Config {
        private List<AzRenderLayer> renderLayers;

        public Config(List<AzRenderLayer> renderLayers) { this.renderLayers = renderLayers; }

        public List<AzRenderLayer> renderLayers() { return renderLayers; }
    }
}
