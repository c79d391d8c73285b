/*
 * Attaches a wound-drawing layer to each AzureLib GeoEntity renderer in the entity render
 * dispatcher and adds that renderer's key to BloodOverlayRenderer.MESH_TYPES. While a model
 * renders, renderForBone collects one transformed bounding box per cube of each visible bone, and
 * render then passes those boxes with the entity's wounds to MeshBloodLayer.renderWounds. The
 * boxes list and the collecting field are shared by the two methods. render expects renderForBone
 * to have run first for the same animatable, and it clears both fields when it finishes.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.cache.object.BakedGeoModel;
import mod.azure.azurelib.cache.object.GeoBone;
import mod.azure.azurelib.cache.object.GeoCube;
import mod.azure.azurelib.cache.object.GeoVertex;
import mod.azure.azurelib.core.animatable.GeoAnimatable;
import mod.azure.azurelib.renderer.GeoEntityRenderer;
import mod.azure.azurelib.renderer.GeoRenderer;
import mod.azure.azurelib.renderer.layer.GeoRenderLayer;
import mod.azure.azurelib.util.RenderUtils;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Wound rendering for AzureLib GeoEntity renderers. Client-only.
 */
@OnlyIn(Dist.CLIENT)
public final class AzureLegacyCompat {
    private AzureLegacyCompat() {}

    /** Adds the wound layer to every AzureLib entity renderer and registers
     *  its entity type as a mesh type. Returns how many renderers were wrapped. */
    static int addLayers(EntityRenderersEvent.AddLayers event) {
        int n = 0;
        // Only entries whose renderer is a GeoEntityRenderer are wrapped and counted; every other
        // renderer is left unchanged.
        EntityRenderDispatcher dispatcher = event.getContext().m_174022_();
        for (var entry : dispatcher.f_114362_.entrySet()) {
            if (entry.getValue() instanceof GeoEntityRenderer<?> geo) {
                // The raw cast is needed because geo has a wildcard type, which the layer's
                // generic constructor cannot take.
                geo.addRenderLayer(new WoundLayer<>((GeoRenderer) geo));
                BloodOverlayRenderer.MESH_TYPES.add(entry.getKey());
                n++;
            }
        }
        return n;
    }

    /**
     * Collects a transformed box for every cube of every visible bone while the
     * model renders, then draws the entity's wounds over those boxes.
     */
    static final class WoundLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T> {
        /**
         * Boxes built for the entity named by collecting during the current render pass.
         */
        private final List<MeshBloodLayer.Box> boxes = new ArrayList<>();
        private Entity collecting;

        WoundLayer(GeoRenderer<T> renderer) {
            super(renderer);
        }

        @Override
        public void renderForBone(PoseStack ps, T animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource buffer,
                                  VertexConsumer vc, float partialTick,
                                  int light, int overlay) {
            // Collection is skipped entirely when the server mod is absent or the entity has no
            // wounds.
            if (!(animatable instanceof LivingEntity le) || !WoundStore.hasServerMod()) return;
            if (WoundStore.getWounds(le.m_20148_()).isEmpty()) return;
            // A different animatable starts a fresh list, so boxes left over from another entity
            // are dropped.
            if (collecting != animatable) { boxes.clear(); collecting = animatable; }
            if (bone.isHidden()) return;
            for (GeoCube cube : bone.getCubes()) {
                // Each push is matched by a pop on both the skip path and the add path, which
                // keeps the shared PoseStack balanced across bones.
                ps.m_85836_();
                RenderUtils.translateToPivotPoint(ps, cube);
                RenderUtils.rotateMatrixAroundCube(ps, cube);
                RenderUtils.translateAwayFromPivotPoint(ps, cube);
                // The bounds start inverted so the first vertex sets both ends; if a cube has no
                // vertices, mn[0] stays above mx[0].
                final float[] mn = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                final float[] mx = new float[]{-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (var q : cube.quads()) {
                    if (q == null) continue;
                    for (GeoVertex v : q.vertices()) {
                        var p = v.position();
                        // Positions are scaled by 16 before they are compared, so a raw 0.25 is
                        // stored as 4.
                        mn[0] = Math.min(mn[0], p.x * 16f); mx[0] = Math.max(mx[0], p.x * 16f);
                        mn[1] = Math.min(mn[1], p.y * 16f); mx[1] = Math.max(mx[1], p.y * 16f);
                        mn[2] = Math.min(mn[2], p.z * 16f); mx[2] = Math.max(mx[2], p.z * 16f);
                    }
                }
                // Skip cubes without vertices and cubes that are flat along any axis.
                int flat = 0; for (int i = 0; i < 3; i++) if ((mx[i] - mn[i]) < 0.01f) flat++;
                // The 0.01 threshold applies to scaled values: a cube whose raw depth is 0.0005
                // has a scaled depth of 0.008 and is dropped.
                if (mn[0] > mx[0] || flat > 0) { ps.m_85849_(); continue; }
                // The box keeps the current pose and normal matrices, which already include the
                // cube's pivot rotation.
                boxes.add(MeshBloodLayer.Box.of(ps.m_85850_().m_252922_(), ps.m_85850_().m_252943_(), mn, mx));
                ps.m_85849_();
            }
        }

        @Override
        public void render(PoseStack ps, T animatable, BakedGeoModel model,
                           RenderType renderType, MultiBufferSource buffer,
                           VertexConsumer vc, float partialTick,
                           int light, int overlay) {
            try {
                // The finally block resets the shared state even when drawing throws or returns
                // early.
                if (!(animatable instanceof LivingEntity le) || collecting != animatable || boxes.isEmpty()) return;
                if (BloodOverlayRenderer.tooFarToRender(le)) return;
                List<WoundStore.ClientWound> wounds = WoundStore.getWounds(le.m_20148_());
                if (wounds.isEmpty()) return;
                Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
                // The view rotation is built from camera pitch and camera yaw plus 180 degrees.
                Matrix3f view = new Matrix3f().rotationX((float) Math.toRadians(cam.m_90589_()))
                        .rotateY((float) Math.toRadians(cam.m_90590_() + 180f));
                // Yaw is interpolated by partialTick between the entity's previous and current
                // rotation values.
                float yaw = (float) Math.toRadians(Mth.m_14189_(partialTick, le.f_20884_, le.f_20883_));
                Vector3f up = view.transform(new Vector3f(0, 1, 0)).normalize();
                // With yaw 0, front starts as (0,0,1) and right as (-1,0,0) before the view
                // rotation is applied.
                Vector3f front = view.transform(new Vector3f(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw))).normalize();
                Vector3f right = view.transform(new Vector3f(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw))).normalize();
                // A copy of boxes is passed because the finally block clears the list. The last
                // argument is the interpolated entity position minus the camera position, rotated
                // by the view.
                MeshBloodLayer.renderWounds(buffer, light,
                        LivingEntityRenderer.m_115338_(le, 0f),
                        le, wounds, new ArrayList<>(boxes), up, front, right,
                        view.transform(new Vector3f(
                                (float) (Mth.m_14139_(partialTick, le.f_19854_, le.m_20185_()) - cam.m_90583_().f_82479_),
                                (float) (Mth.m_14139_(partialTick, le.f_19855_, le.m_20186_()) - cam.m_90583_().f_82480_),
                                (float) (Mth.m_14139_(partialTick, le.f_19856_, le.m_20189_()) - cam.m_90583_().f_82481_))));
            } finally { boxes.clear(); collecting = null; }
        }
    }
}
