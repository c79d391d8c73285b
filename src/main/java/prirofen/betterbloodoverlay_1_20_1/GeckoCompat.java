package prirofen.betterbloodoverlay_1_20_1;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.GeoEntityRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

/**
 * Adds a wound layer to GeckoLib entity renderers. While a wounded entity is rendered, the
 * local-space boxes of its cuboid bones are collected per bone, and the wounds are drawn on
 * them in submitRenderTask through the shared mesh-blood path.
 */
public final class GeckoCompat {

    private GeckoCompat() {}

    /**
     * Per-render-state data for a wounded entity: its body yaw and the bone boxes collected during
     * this render pass.
     */
    private static final class Pass {
        net.minecraft.world.entity.LivingEntity entity;
        float yawRad;
        final java.util.List<MeshBloodLayer.Box> boxes = new java.util.ArrayList<>();
    }

    /**
     * Both maps hold their keys weakly, so render states and renderers that are no longer
     * referenced can be collected.
     */
    private static final java.util.Map<Object, Pass> PASSES = new java.util.WeakHashMap<>();
    private static final Set<Object> DONE = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    private static Field renderersField;
    /**
     * Compared by identity in scan to skip a renderer map that was already processed.
     */
    private static Object lastMap;

    // Adds the wound layer to every GeckoLib entity renderer not patched yet; returns how many were patched.
    static int addLayers(java.util.Map<?, ?> renderers) {
        int n = 0;
        for (var entry : renderers.entrySet()) {
            // Non-GeckoLib renderers are skipped. DONE.add returns false for a renderer that is
            // already patched, so each one gets only one wound layer.
            if (!(entry.getValue() instanceof GeoEntityRenderer<?, ?, ?> geo) || !DONE.add(geo)) continue;
            // raw types: the renderer's type arguments are unknown here
            @SuppressWarnings({"unchecked", "rawtypes"})
            GeoEntityRenderer raw = geo;
            raw.withRenderLayer(new WoundLayer(raw));
            Object key = entry.getKey();
            if (key instanceof net.minecraft.world.entity.EntityType<?> t) {
                // Only entries keyed by an EntityType register that type in MESH_TYPES.
                BloodOverlayRenderer.MESH_TYPES.add(t);
            }
            n++;
        }
        return n;
    }

    // Collects the bone boxes of wounded entities and draws their wounds.
    static final class WoundLayer<T extends net.minecraft.world.entity.Entity & com.geckolib.animatable.GeoAnimatable,
                                  R extends net.minecraft.client.renderer.entity.state.EntityRenderState
                                          & com.geckolib.renderer.base.GeoRenderState>
            extends com.geckolib.renderer.layer.GeoRenderLayer<T, Void, R> {

        WoundLayer(com.geckolib.renderer.base.GeoRenderer<T, Void, R> renderer) {
            super(renderer);
        }

        @Override
        public void addRenderData(T animatable, Void relatedObject, R state, float partialTick) {
            // No server mod or no wounds: a pass stored earlier for this state is removed, so
            // later stages draw nothing.
            if (!(animatable instanceof net.minecraft.world.entity.LivingEntity le)
                    || !(WoundStore.hasServerMod() && !WoundStore.getWounds(le.getUUID()).isEmpty())) {
                PASSES.remove(state);
                return;
            }
            Pass p = new Pass();
            p.entity = le;
            // Interpolated body yaw in radians, used as the basis in submitRenderTask.
            p.yawRad = (float) Math.toRadians(net.minecraft.util.Mth.rotLerp(partialTick, le.yBodyRotO, le.yBodyRot));
            PASSES.put(state, p);
        }

        @SuppressWarnings("unchecked")
        public void addPerBoneRender(com.geckolib.renderer.base.RenderPassInfo<R> renderPassInfo,
                                     java.util.function.BiConsumer<com.geckolib.cache.model.GeoBone,
                                             com.geckolib.renderer.base.PerBoneRender<R>> perBoneRenderAdder) {
            Pass p = PASSES.get(renderPassInfo.renderState());
            if (p == null) return;
            // Drops boxes left over from an earlier pass on this state.
            p.boxes.clear();

            // register a box collector on every cuboid bone; the quads are emitted in submitRenderTask
            for (GeoBone top : renderPassInfo.model().topLevelBones()) {
                register(top, p, perBoneRenderAdder);
            }
        }

        private void register(GeoBone bone, Pass p, java.util.function.BiConsumer<GeoBone,
                com.geckolib.renderer.base.PerBoneRender<R>> adder) {
            // Only cuboid bones with at least one cube get a collector. Children are still visited
            // whatever the parent bone is.
            if ((Object) bone instanceof com.geckolib.cache.model.cuboid.CuboidGeoBone cuboidBone
                    && cuboidBone.cubes.length > 0) {
                // when the bone renders, add its cube boxes to this pass
                adder.accept(bone, (passInfo, geoBone, submit) -> collect(passInfo.poseStack(),
                        (com.geckolib.cache.model.cuboid.CuboidGeoBone) (Object) geoBone, p.boxes));
            }
            for (GeoBone child : bone.children()) {
                register(child, p, adder);
            }
        }

        public void submitRenderTask(com.geckolib.renderer.base.RenderPassInfo<R> renderPassInfo,
                                     net.minecraft.client.renderer.SubmitNodeCollector submit) {
            Pass p = PASSES.get(renderPassInfo.renderState());
            // Nothing is drawn when no wounded pass exists or no bone reported a box.
            if (p == null || p.boxes.isEmpty()) return;
            try {
                var le = p.entity;
                // nothing is drawn beyond render range
                if (BloodOverlayRenderer.tooFarToRender(le)) return;
                java.util.List<WoundStore.ClientWound> wounds = WoundStore.getWounds(le.getUUID());
                if (wounds.isEmpty()) return;

                // body-yaw basis and the feet position relative to the camera
                float yaw = p.yawRad;
                org.joml.Vector3f up = new org.joml.Vector3f(0f, 1f, 0f);
                // Horizontal basis from body yaw: at yaw 0, fwd is (0, 0, 1) and right is (-1, 0,
                // 0).
                org.joml.Vector3f fwd = new org.joml.Vector3f(-net.minecraft.util.Mth.sin(yaw),
                        0f, net.minecraft.util.Mth.cos(yaw));
                org.joml.Vector3f right = new org.joml.Vector3f(-net.minecraft.util.Mth.cos(yaw),
                        0f, -net.minecraft.util.Mth.sin(yaw));
                R st = renderPassInfo.renderState();
                var campos = renderPassInfo.cameraState().pos;
                // The entity's feet relative to the camera, so the wound geometry is
                // camera-relative.
                org.joml.Vector3f feet = new org.joml.Vector3f(
                        (float) (st.x - campos.x), (float) (st.y - campos.y), (float) (st.z - campos.z));

                BloodBuffers buf = new BloodBuffers();
                MeshBloodLayer.renderWounds(buf, renderPassInfo.packedLight(), renderPassInfo.packedOverlay(),
                        le, wounds, new java.util.ArrayList<>(p.boxes), up, fwd, right, feet);
                // Debug logging when bbo.geodebug is set, about once every 40 ticks per entity.
                if (Boolean.getBoolean("bbo.geodebug") && le.tickCount % 40 == 0) {
                    LogUtils.getLogger().info(
                            "[BBO-GECKO] {} boxes={} wounds={} pinned={}",
                            le.getType(), p.boxes.size(), wounds.size(),
                            wounds.stream().filter(w -> w.meshP != null).count());
                }
                buf.submit(submit);
            } finally {
                p.boxes.clear(); // boxes must not leak into the next pass
            }
        }
    }

    // local-space bounding box (in pixels) of each cube's quad vertices; flat cubes are skipped
    private static void collect(PoseStack ps, com.geckolib.cache.model.cuboid.CuboidGeoBone bone,
                                java.util.List<MeshBloodLayer.Box> out) {
        // hidden bones get no boxes
        if (bone.frameSnapshot != null && bone.frameSnapshot.isHidden()) return;
        for (com.geckolib.cache.model.cuboid.GeoCube cube : bone.cubes) {
            // The pose is pushed and popped for each cube, so one cube's pivot and rotation never
            // carry over to the next.
            ps.pushPose();
            cube.translateToPivotPoint(ps);
            cube.rotate(ps);
            cube.translateAwayFromPivotPoint(ps);

            // The bounds start at the extremes. If a cube has no quads, minX stays above maxX and
            // the cube is skipped below.
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (com.geckolib.cache.model.GeoQuad q : cube.quads()) {
                if (q == null) continue;
                for (com.geckolib.cache.model.GeoVertex v : q.vertices()) {
                    // Vertex positions are scaled by 16 into pixels; 0.5 becomes 8.
                    float x = v.posX() * 16f, y = v.posY() * 16f, z = v.posZ() * 16f;
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                    minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
                }
            }
            // Counts axes thinner than 0.01 px. Any such flat cube, such as a single plane, gives
            // no box.
            int degenerate = 0;
            for (int i = 0; i < 3; ++i) {
                if ((new float[]{maxX - minX, maxY - minY, maxZ - minZ})[i] < 0.01f) degenerate++;
            }
            if (minX <= maxX && degenerate == 0) {
                out.add(MeshBloodLayer.Box.of(ps.last().pose(), ps.last().normal(),
                        new float[]{minX, minY, minZ}, new float[]{maxX, maxY, maxZ}));
            }
            ps.popPose();
        }
    }

    /**
     * Reads the entity renderer map of the dispatcher and adds the wound layer to new GeckoLib
     * renderers. Returns the patched count, or -1 if the map is empty or unchanged since the last scan.
     */
    static int scan(net.minecraft.client.Minecraft mc) throws ReflectiveOperationException {
        // The reflective field lookup happens once and is cached.
        if (renderersField == null) {
            renderersField = EntityRenderDispatcher.class.getDeclaredField("renderers");
            renderersField.setAccessible(true);
        }
        Object map = renderersField.get(mc.getEntityRenderDispatcher());
        // The map is compared by identity, so an unchanged map returns -1 without rescanning.
        if (!(map instanceof java.util.Map<?, ?> renderers) || renderers.isEmpty() || map == lastMap) {
            return -1;
        }
        lastMap = map;
        return addLayers(renderers);
    }
}
