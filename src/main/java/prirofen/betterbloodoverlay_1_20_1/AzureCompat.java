package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import mod.azure.azurelib.cache.object.AzCube;
import mod.azure.azurelib.cache.object.AzQuad;
import mod.azure.azurelib.cache.object.AzVertex;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.entity.AzEntityRenderer;
import mod.azure.azurelib.render.layer.AzRenderLayer;
import mod.azure.azurelib.util.client.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * AzureLib support: adds a {@link WoundLayer} to every AzureLib entity
 * renderer found in the entity render dispatcher and registers the covered
 * entity types in MESH_TYPES.
 */
public final class AzureCompat {
    private AzureCompat() {}

    /**
     * Looked up once and then reused for every scan.
     */
    private static Field renderersField;
    /**
     * Compared by identity, so a replaced renderer map is scanned again even if its contents are
     * equal.
     */
    private static Object lastMap;

    /** For every Azure renderer without our layer: append it to the config's
     *  layer list (copy+set for immutable lists) and register the entity type
     *  in MESH_TYPES. Returns how many were added. */
    static int addLayers(Map<?, ?> renderers) {
        int added = 0;
        for (Map.Entry<?, ?> e : renderers.entrySet()) {
            if (!(e.getValue() instanceof AzEntityRenderer r)) continue;
            List layers = r.config().renderLayers();
            boolean has = false;
            // Renderers that already carry the layer are skipped, so repeated scans never add a
            // second one.
            for (Object l : layers) if (l instanceof WoundLayer) { has = true; break; }
            if (has) continue;
            try {
                layers.add(new WoundLayer());
            } catch (UnsupportedOperationException ignored) {
                // Immutable list: rebuild it and set it reflectively.
                try {
                    // The field may be declared on a superclass of the config's runtime class.
                    Field f = findField(r.config().getClass(), "renderLayers");
                    f.setAccessible(true);
                    List copy = new ArrayList<>(layers);
                    copy.add(new WoundLayer());
                    f.set(r.config(), copy);
                } catch (ReflectiveOperationException ignored2) {
                    // If reflection fails, the renderer is left as it was, is not counted, and its
                    // type is not added to MESH_TYPES.
                    continue;
                }
            }
            // Only keys that are EntityTypes are registered. A layer added under any other key
            // still counts toward the total.
            if (e.getKey() instanceof EntityType<?> et) BloodOverlayRenderer.MESH_TYPES.add(et);
            added++;
        }
        return added;
    }

    /** Reflectively read the dispatcher's renderer map and add layers when it
     *  is a new, non-empty map. Returns the number added, or -1 if the map is
     *  empty or unchanged since the last scan. */
    static int scan(Minecraft mc) throws ReflectiveOperationException {
        if (renderersField == null) {
            renderersField = EntityRenderDispatcher.class.getDeclaredField("renderers");
            renderersField.setAccessible(true);
        }
        Object map = renderersField.get(mc.getEntityRenderDispatcher());
        if (!(map instanceof Map<?, ?> m) || m.isEmpty()) return -1;
        // A new map that holds the same renderers is harmless to scan, because addLayers skips
        // renderers that already have the layer.
        if (map == lastMap) return -1;
        lastMap = map;
        return addLayers(m);
    }

    /**
     * Searches from c up through every superclass and returns the first declaration found. Throws
     * with the field name if no class declares it.
     */
    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try { return k.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /** During the per-bone pass, collects the bounding box of each visible
     *  cube (in pixels, 16 per block) through the animated pose; in
     *  {@link #render} the entity's wounds are drawn onto those boxes and the
     *  draws are deferred to the multi-buffer source. */
    static final class WoundLayer implements AzRenderLayer {
        private final List<MeshBloodLayer.Box> boxes = new ArrayList<>();
        /**
         * The entity whose boxes are in the list, compared by identity. Reset to null after each
         * render.
         */
        private Object collecting;

        public void preRender(AzRendererPipelineContext ctx) {}

        private static LivingEntity entityOf(AzRendererPipelineContext ctx) {
            if (ctx.currentEntity() instanceof LivingEntity le) return le;
            if (ctx.animatable() instanceof LivingEntity le) return le;
            return null;
        }

        public void renderForBone(AzRendererPipelineContext ctx, AzBone bone) {
            var le = entityOf(ctx);
            if (le == null) return;
            if (!WoundStore.hasServerMod()) return;
            if (WoundStore.getWounds(le.getUUID()).isEmpty()) return;
            // A different entity starts a new collection.
            if (collecting != le) { boxes.clear(); collecting = le; }
            if (bone.isHidden()) return;

            PoseStack ps = ctx.poseStack();
            for (AzCube cube : bone.getCubes()) {
                ps.pushPose();
                RenderUtils.translateToPivotPoint(ps, cube);
                RenderUtils.rotateMatrixAroundCube(ps, cube);
                RenderUtils.translateAwayFromPivotPoint(ps, cube);

                // The minimums start at MAX and the maximums at -MAX. A cube with no vertices
                // keeps mn greater than mx and is rejected below.
                float[] mn = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                float[] mx = new float[]{-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

                for (AzQuad q : cube.quads()) {
                    if (q == null) continue;
                    for (AzVertex v : q.vertices()) {
                        Vector3f pos = v.position();
                        // Vertex positions are in blocks, and multiplying by 16 gives pixels: 0.25
                        // becomes 4.
                        mn[0] = Math.min(mn[0], pos.x() * 16f);
                        mx[0] = Math.max(mx[0], pos.x() * 16f);
                        mn[1] = Math.min(mn[1], pos.y() * 16f);
                        mx[1] = Math.max(mx[1], pos.y() * 16f);
                        mn[2] = Math.min(mn[2], pos.z() * 16f);
                        mx[2] = Math.max(mx[2], pos.z() * 16f);
                    }
                }
                // Skip empty cubes and flat planes.
                int zeroAxes = 0;
                // An extent under 0.01 pixel on any axis counts as flat, so a single plane never
                // becomes a box.
                for (int i = 0; i < 3; i++) if (mx[i] - mn[i] < 0.01f) zeroAxes++;
                if (mn[0] <= mx[0] && zeroAxes == 0) boxes.add(MeshBloodLayer.Box.of(ps.last().pose(), ps.last().normal(), mn, mx));

                ps.popPose();
            }
        }

        public void render(AzRendererPipelineContext ctx) {
            try {
                var le = entityOf(ctx);
                // Draws only when the boxes were collected for this same entity.
                if (le == null || collecting != le || boxes.isEmpty()) return;
                if (BloodOverlayRenderer.tooFarToRender(le)) return;
                List<WoundStore.ClientWound> wounds = WoundStore.getWounds(le.getUUID());
                if (wounds.isEmpty()) return;

                float pt = ctx.partialTick();
                float yaw = (float) Math.toRadians(Mth.rotLerp(pt, le.yBodyRotO, le.yBodyRot));
                Vector3f up = new Vector3f(0, 1, 0);
                // At yaw 0, front is (0,0,1) and right is (-1,0,0). Up stays world up because the
                // boxes carry the full pose.
                Vector3f front = new Vector3f(-Mth.sin(yaw), 0, Mth.cos(yaw));
                Vector3f right = new Vector3f(-Mth.cos(yaw), 0, -Mth.sin(yaw));
                Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
                // The feet position is interpolated by the partial tick and taken relative to the
                // camera.
                Vector3f feet = new Vector3f(
                        (float) (Mth.lerp(pt, le.xo, le.getX()) - cam.x),
                        (float) (Mth.lerp(pt, le.yo, le.getY()) - cam.y),
                        (float) (Mth.lerp(pt, le.zo, le.getZ()) - cam.z));

                BloodBuffers buf = new BloodBuffers();
                MeshBloodLayer.renderWounds(buf, ctx.packedLight(), OverlayTexture.NO_OVERLAY,
                        le, wounds, new ArrayList<>(boxes), up, front, right, feet);
                if (!buf.isEmpty()) {
                    // The boxes already carry the full pose, so submit with an identity pose.
                    ctx.multiBufferSource().defer(new PoseStack(),
                            (pose, basic) -> buf.submit(basic));
                }
            } finally {
                // Runs on every exit path, including early returns and exceptions, so stale boxes
                // never carry over to the next entity.
                boxes.clear();
                collecting = null;
            }
        }

        public boolean sortsTranslucency() { return false; }
        public void reRenderWithBakedModel(AzRendererPipelineContext ctx, AzBakedModel model) {}
        public void reRenderWithAnimatedBakedModel(AzRendererPipelineContext ctx, AzBakedModel model, Supplier s) {}
    }
}
