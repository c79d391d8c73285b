package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.sheep.Sheep;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Blood drawn against the parent model's actual cubes.
 * <p>
 * Each render, the visible cubes of the model are collected in their posed frame, every wound is
 * ray-cast into that cube set and a pixel splat is stamped on the face the ray hits. When no ray
 * hits, the wound falls back to the cube on the limb's height band. Citadel models, whose cubes
 * the plain model walk doesn't find, are read through {@link CitadelCompat}.
 */
public class MeshBloodLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    /** One visible cube: its pose, normal matrix, pixel-space bounds and world centre. */
    public record Box(Matrix4f pose, Matrix3f normal, float[] min, float[] max, Vector3f center) {
        static Box of(Matrix4f pose, Matrix3f normal, float[] min, float[] max) {
            // Copy both matrices so later changes to the passed-in pose don't move this box.
            Matrix4f m = new Matrix4f(pose);
            // Dividing the summed min and max by 32 averages them and converts pixels to model
            // units: min 0 and max 8 put the centre at 0.25.
            Vector3f c = m.transformPosition(
                    (min[0] + max[0]) / 32f, (min[1] + max[1]) / 32f, (min[2] + max[2]) / 32f,
                    new Vector3f());
            return new Box(m, new Matrix3f(normal), min, max, c);
        }

        /** Scale this cube's pose about its centre so the min/max plane sits {@code g} px outward. */
        static Box inflated(Matrix4f pose, Matrix3f normal, float[] min, float[] max, float g) {
            float[] s = new float[3];
            for (int i = 0; i < 3; i++) {
                float size = max[i] - min[i];                       // px
                // Scale factor that moves each face g px out: an 8 px side with g 0.5 scales by
                // 9/8. Near-zero sides keep scale 1 so nothing is divided by zero.
                s[i] = size < 0.01f ? 1f : (size + 2 * g) / size;   // pad each side by g
            }
            float cx = (min[0] + max[0]) / 32f, cy = (min[1] + max[1]) / 32f, cz = (min[2] + max[2]) / 32f;
            // JOML multiplies on the right, so points are shifted to the centre's origin, scaled,
            // then shifted back, which scales about the cube centre.
            Matrix4f m = new Matrix4f(pose).translate(cx, cy, cz).scale(s[0], s[1], s[2]).translate(-cx, -cy, -cz);
            return of(m, normal, min, max);
        }
    }

    private static boolean CITADEL = FabricLoader.getInstance().isModLoaded("citadel");

    public MeshBloodLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       S state, float yRot, float xRot) {
        if (!WoundStore.hasServerMod()) return;
        if (!(EntityLink.get(state) instanceof LivingEntity entity)) return;
        BloodBuffers buffer = new BloodBuffers();
        if (BloodOverlayRenderer.tooFarToRender(entity)) return;
        // Reject before paying the model walk when there are no wounds.
        List<WoundStore.ClientWound> wounds = WoundStore.getWounds(entity.getUUID());
        if (wounds.isEmpty()) return;
        // Walk the full cube tree each frame.
        List<Box> cubes = new ArrayList<>();
        ModelWalker.collect(getParentModel(), poseStack,
                (pose, cube) -> cubes.add(Box.of(pose.pose(), pose.normal(),
                        new float[] { cube.minX, cube.minY, cube.minZ },
                        new float[] { cube.maxX, cube.maxY, cube.maxZ })));
        // Only tried when the plain walk found nothing. The flag is cleared after a link failure,
        // so later frames skip the attempt.
        if (cubes.isEmpty() && CITADEL) {   // Citadel models aren't found by the plain walk
            try {
                if (CitadelCompat.handles(getParentModel())) CitadelCompat.collect(getParentModel(), poseStack, cubes);
            } catch (LinkageError ignored) { CITADEL = false; }   // stop trying once Citadel fails to link
        }
        // An unsheared sheep's wool sits outside its body cubes: pad each cube by an amount scaled
        // to its volume so wounds land on the coat — big body boxes swell more than small cubes.
        if (entity instanceof Sheep sh && !sh.isSheared()) {
            List<Box> wool = new ArrayList<>();
            for (Box b : cubes) {
                float vol = (b.max()[0] - b.min()[0]) * (b.max()[1] - b.min()[1]) * (b.max()[2] - b.min()[2]);
                // Volume in cubic pixels: a 10×16×8 cube (1280) pads by 1.75 px, an 8×8×6 cube
                // (384) by 0.6 px.
                float g = vol > 400 ? 1.75f : vol > 200 ? 0.6f : 0.5f;
                wool.add(Box.inflated(b.pose(), b.normal(), b.min(), b.max(), g));
            }
            cubes.clear();
            cubes.addAll(wool);
        }
        if (cubes.isEmpty()) return;

        // Upright basis taken from the live pose stack: up, front and right in the draw frame.
        Matrix3f rootN = poseStack.last().normal();
        // Model Y points down, the model faces -Z and its right is -X, hence the negated unit
        // vectors.
        Vector3f up = rootN.transform(new Vector3f(0, -1, 0)).normalize();
        Vector3f front = rootN.transform(new Vector3f(0, 0, -1)).normalize();
        Vector3f right = rootN.transform(new Vector3f(-1, 0, 0)).normalize();
        // Feet point: model Y points down, so the feet sit 1.501 units below the root.
        Vector3f feet = poseStack.last().pose().transformPosition(0f, 1.501f, 0f, new Vector3f());
        renderWounds(buffer, packedLight, LivingEntityRenderer.getOverlayCoords(state, 0f), entity,
                wounds, cubes, up, front, right, feet);

        buffer.submit(collector);
    }

    static void renderWounds(BloodBuffers buffer, int packedLight, int overlay,
                             LivingEntity entity, List<WoundStore.ClientWound> wounds, List<Box> cubes,
                             Vector3f up, Vector3f front, Vector3f right) {
        renderWounds(buffer, packedLight, overlay, entity, wounds, cubes, up, front, right, null);
    }

    static void renderWounds(BloodBuffers buffer, int packedLight, int overlay,
                             LivingEntity entity, List<WoundStore.ClientWound> wounds, List<Box> cubes,
                             Vector3f up, Vector3f front, Vector3f right, Vector3f feet) {
        // Height range of the cube centres along up, used by the fallback band pick.
        final float minH, totalH;
        {
            float mnH = Float.MAX_VALUE, mxH = -Float.MAX_VALUE;
            for (Box c : cubes) {
                float hgt = c.center().dot(up);
                mnH = Math.min(mnH, hgt);
                mxH = Math.max(mxH, hgt);
            }
            minH = mnH;
            // Floor the span so a single cube, or cubes all at one height, don't give a zero span
            // to the band pick.
            totalH = Math.max(0.001f, mxH - mnH);
        }
        float[] species = BloodTypeRegistry.colorFor(entity.getType());
        long now = entity.level().getGameTime();
        for (WoundStore.ClientWound cw : wounds) {
            float alpha = BloodOverlayRenderer.computeAlpha(cw, now);
            if (alpha <= 0.01f) continue;
            float[] color = meshColor(cw, species, now);
            // The face index picks the ray direction: 0 front, 1 back, 2 right, 3 left.
            final Vector3f dir;
            switch (cw.data.faceIndex()) {
                case 1 -> dir = new Vector3f(front).negate();
                case 2 -> dir = new Vector3f(right);
                case 3 -> dir = new Vector3f(right).negate();
                default -> dir = new Vector3f(front);
            }
            // floorMod keeps the variant in 0–5 for negative seeds too.
            int variant = Math.floorMod(cw.data.seed(), TEX_VARIANTS);
            float sev = Math.max(0.3f, Math.min(1f, cw.data.severity()));
            boolean bleeds = cw.data.category() == DamageCategory.BLOOD
                    || cw.data.category() == DamageCategory.BULLET;
            float age = Math.max(0f, now - cw.createdAt);
            // Drip length scales with severity × age; dry wounds don't run.
            float run = bleeds && !cw.isDry ? sev * Math.min(1f, age / 100f) : 0f;
            // Reuse the stored hit unless the cube count changed; otherwise cast and store it.
            // When the ray misses, fall back to the height band below.
            Hit hit = cachedHit(cubes, cw);
            if (hit == null) {
                hit = castWound(cubes, cw, dir, up, front, right, bounds(cubes, up, front, right), feet, entity);
                if (hit != null) {
                    // indexOf finds the Box, since hit.box() is an element of this same list.
                    cw.meshBox = cubes.indexOf(hit.box());
                    cw.meshBoxCount = cubes.size();
                    cw.meshAxis = hit.nAxis();
                    cw.meshSign = hit.nSign();
                    cw.meshP = hit.p().clone();
                }
            }
            if (hit != null) {
                // Splat size grows with severity; whether the long side runs across or up
                // alternates on the seed.
                int big = 2 + Math.round(sev * 3f);
                int small = 1 + Math.round(sev * 1.5f);
                boolean tall = (cw.data.seed() & 1) == 0;
                // Fur soaks blood to a darker tone and wicks a wider seep around the hole.
                float fur = bleeds ? furFactor(entity) : 0f;
                if (fur > 0f) {
                    // The seep spreads fully after 200 ticks. With fur 1, severity 1 and full age,
                    // grow is round(3.5) = 4 px.
                    float wick = fur * Math.min(1f, age / 200f);   // slowly spreading seep
                    int grow = Math.round(wick * (1f + sev * 2.5f));
                    // Full fur darkens the colour by 30%.
                    float[] soaked = { color[0] * (1f - 0.3f * fur),
                                       color[1] * (1f - 0.3f * fur),
                                       color[2] * (1f - 0.3f * fur) };
                    stampAt(buffer, variant + 3, hit, up, soaked, alpha * 0.55f,
                            packedLight, overlay, big + grow, big + grow, 0f);   // wick seep
                    // The drip shrinks by the fur factor, so an unsheared sheep (fur 1) never
                    // drips.
                    stampAt(buffer, variant, hit, up, soaked, alpha,
                            packedLight, overlay, (tall ? small : big) + grow / 2,
                            (tall ? big : small) + grow / 2, run * (1f - fur));
                    continue;   // furred wounds skip the satellite droplets
                }
                stampAt(buffer, variant, hit, up, color, alpha, packedLight, overlay,
                        tall ? small : big, tall ? big : small, run);
                // Heavy bleeding wounds add one or two droplets scattered near the hit.
                if (bleeds && sev > 0.55f) {
                    // Seeded from the wound seed so the droplet offsets stay the same from frame
                    // to frame.
                    Random r = new Random(cw.data.seed() * 2654435761L);
                    int sats = sev > 0.8f ? 2 : 1;
                    for (int s = 0; s < sats; s++) {
                        // Offsets fall within ±4 px along one in-plane axis and ±3 px along the
                        // other, and offset keeps them inside the face.
                        Hit sh = hit.offset(Math.round((r.nextFloat() - 0.5f) * 8f),
                                Math.round((r.nextFloat() - 0.5f) * 6f));
                        stampAt(buffer, variant + 1 + s, sh, up, color, alpha * 0.85f,
                                packedLight, overlay, 1, 1, 0f);
                    }
                }
                continue;
            }
            // Fallback: pick the cube on the limb's height band that reaches furthest along dir
            // and stamp at the wound's UV.
            float yr = switch (cw.data.limb()) {
                case HEAD -> 0.88f;
                case TORSO -> 0.55f;
                case RIGHT_ARM, LEFT_ARM -> 0.60f;
                case RIGHT_LEG, LEFT_LEG -> 0.18f;
            };
            // yr is the fraction of the cube-centre height span where each limb is looked for.
            float targetH = minH + yr * totalH;
            Box target = pickCube(cubes, up, dir, targetH, totalH);
            // Keep the patch centre off the face edges.
            float u = Math.max(0.15f, Math.min(0.85f, cw.data.normU()));
            float v = Math.max(0.15f, Math.min(0.85f, cw.data.normV()));
            // Patch size grows with severity.
            float kMain = 0.20f * (0.6f + 0.6f * sev);
            stamp(buffer, variant, target, dir, up, color, alpha, packedLight, overlay,
                    u, v, kMain, run);
        }
    }

    // ── body census + model-space ray cast ──────────────────────────────────────────

    /** Extent of all cube corners along the basis: {right-lo, right-hi, up-lo, up-hi, front-lo, front-hi}. */
    private static float[] bounds(List<Box> cubes, Vector3f up, Vector3f front, Vector3f right) {
        float[] b = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
                      Float.MAX_VALUE, -Float.MAX_VALUE };
        // Bits 0, 1 and 2 of i pick min or max on x, y and z, so all eight corners are visited.
        for (Box c : cubes) for (int i = 0; i < 8; i++) {
            Vector3f p = c.pose().transformPosition(
                    ((i & 1) == 0 ? c.min()[0] : c.max()[0]) / 16f,
                    ((i & 2) == 0 ? c.min()[1] : c.max()[1]) / 16f,
                    ((i & 4) == 0 ? c.min()[2] : c.max()[2]) / 16f, new Vector3f());
            float r = p.dot(right), u = p.dot(up), f = p.dot(front);
            b[0] = Math.min(b[0], r); b[1] = Math.max(b[1], r);
            b[2] = Math.min(b[2], u); b[3] = Math.max(b[3], u);
            b[4] = Math.min(b[4], f); b[5] = Math.max(b[5], f);
        }
        return b;
    }

    /** Where a splat lands: the cube, the face axis and sign the ray struck, and the hit point in cube pixels. */
    record Hit(Box box, int nAxis, float nSign, float[] p) {
        /** Same face, point nudged in-plane and kept inside the face — satellite droplets near the main hit. */
        Hit offset(int da, int db) {
            int a = (nAxis + 1) % 3, b = (nAxis + 2) % 3;
            float[] q = p.clone();
            q[a] = Math.max(box.min()[a] + 0.5f, Math.min(box.max()[a] - 0.5f, q[a] + da));
            q[b] = Math.max(box.min()[b] + 0.5f, Math.min(box.max()[b] - 0.5f, q[b] + db));
            return new Hit(box, nAxis, nSign, q);
        }
    }

    /**
     * Cast a ray from outside the body through the wound's band/breadth point; return the first
     * model face it enters. A few breadth and height fallbacks absorb thin-cuboid near-misses.
     */
    private static Hit castWound(List<Box> cubes, WoundStore.ClientWound cw, Vector3f dir, Vector3f up,
                                 Vector3f front, Vector3f right, float[] bb, Vector3f feet, LivingEntity entity) {
        int face = cw.data.faceIndex();
        // Height band (fraction of body height) each limb occupies.
        float[] band = switch (cw.data.limb()) {
            case HEAD -> new float[] { 0.833f, 1f };
            case TORSO, RIGHT_ARM, LEFT_ARM -> new float[] { 0.417f, 0.833f };
            case RIGHT_LEG, LEFT_LEG -> new float[] { 0f, 0.417f };
        };
        float v = Math.max(0.05f, Math.min(0.95f, cw.data.normV()));
        // v 0 maps to the top of the band and v 1 to the bottom: a torso wound at v 0.5 aims at
        // 0.625 of body height.
        float hFrac = band[1] - v * (band[1] - band[0]);
        // Centred so 0 is mid-breadth, clamped to ±0.45.
        float uN = Math.max(0.05f, Math.min(0.95f, cw.data.normU())) - 0.5f;
        // Lateral axis across the struck face and the body's extent along it.
        Vector3f lat;
        float latMin, latMax;
        switch (face) {
            // Seen from behind, the lateral axis is -right, so the right extents are negated and
            // swapped to keep latMin below latMax. The left face does the same with front.
            case 1 -> { lat = new Vector3f(right).negate(); latMin = -bb[1]; latMax = -bb[0]; }
            case 2 -> { lat = new Vector3f(front); latMin = bb[4]; latMax = bb[5]; }
            case 3 -> { lat = new Vector3f(front).negate(); latMin = -bb[5]; latMax = -bb[4]; }
            default -> { lat = new Vector3f(right); latMin = bb[0]; latMax = bb[1]; }
        }
        float latC = (latMin + latMax) / 2f, latW = latMax - latMin;
        // Twice the largest body extent plus one unit, which is longer than the body is deep along
        // any basis axis.
        float far = Math.max(bb[1] - bb[0], Math.max(bb[3] - bb[2], bb[5] - bb[4])) * 2f + 1f;
        // The breadth retries try the wound's own side before the opposite one.
        float side = uN >= 0 ? 1f : -1f;
        // Lateral/height offsets tried in order until a ray hits.
        float[][] tries = { { uN, hFrac }, { uN * 0.5f, hFrac }, { 0f, hFrac }, { 0.28f * side, hFrac },
                { -0.28f * side, hFrac }, { 0.42f * side, hFrac }, { -0.42f * side, hFrac }, { 0f, hFrac - 0.1f },
                { 0f, hFrac + 0.1f }, { 0.28f * side, hFrac + 0.1f }, { -0.28f * side, hFrac + 0.1f }, { 0f, 0.55f } };
        // The ray travels inward, against the direction the struck face looks.
        Vector3f rd = new Vector3f(dir).negate();
        for (float[] t : tries) {
            // Keep the height inside the body, including the ±0.1 retries.
            float hf = Math.max(0.02f, Math.min(0.98f, t[1]));
            float h, l;
            // With a feet point, height and breadth come from the entity's bounding box. Without
            // one they come from the cube extents, using 90% of the breadth.
            if (feet != null) {
                h = feet.dot(up) + hf * entity.getBbHeight();
                l = feet.dot(lat) + t[0] * entity.getBbWidth();
            } else {
                h = bb[2] + hf * (bb[3] - bb[2]);
                l = latC + t[0] * latW * 0.9f;
            }
            // Ray origin: the band/breadth point, pushed out beyond the body along dir.
            Vector3f o = new Vector3f(up).mul(h).add(new Vector3f(lat).mul(l));
            float d0 = o.dot(dir);
            // Drop the origin's own component along dir and place it far beyond the body's centre
            // along dir, so every ray starts outside all cubes whatever the band point was.
            o.add(new Vector3f(dir).mul(far - d0 + centerAlong(bb, face)));
            Hit best = null;
            float bestT = Float.MAX_VALUE;
            for (Box c : cubes) {
                // Slab test in the cube's local pixel space.
                Matrix4f inv = new Matrix4f(c.pose()).invert();
                // Scale by 16 to move from model units into the cube's pixel coordinates, where
                // min and max are given.
                Vector3f lo = inv.transformPosition(o, new Vector3f()).mul(16f);
                Vector3f ld = inv.transformDirection(rd, new Vector3f()).mul(16f);
                float tNear = -Float.MAX_VALUE, tFar = Float.MAX_VALUE;
                int axis = -1;
                float sign = 1f;
                boolean miss = false;
                float[] oo = { lo.x, lo.y, lo.z };
                float[] dd = { ld.x, ld.y, ld.z };
                for (int i = 0; i < 3 && !miss; i++) {
                    // A ray parallel to this slab can only hit if its origin already lies between
                    // the two planes.
                    if (Math.abs(dd[i]) < 1e-7f) {
                        if (oo[i] < c.min()[i] || oo[i] > c.max()[i]) miss = true;
                    } else {
                        // Entering through the min plane gives sign -1. When the ray runs toward
                        // decreasing coordinates the slabs swap, and it enters through the max
                        // plane with sign +1. The axis with the latest entry is the face actually
                        // struck.
                        float t1 = (c.min()[i] - oo[i]) / dd[i];
                        float t2 = (c.max()[i] - oo[i]) / dd[i];
                        float s = -1f;
                        if (t1 > t2) { float tmp = t1; t1 = t2; t2 = tmp; s = 1f; }
                        if (t1 > tNear) { tNear = t1; axis = i; sign = s; }
                        tFar = Math.min(tFar, t2);
                        if (tNear > tFar) miss = true;
                    }
                }
                // Each cube's local origin and direction come from the same world ray through an
                // affine inverse, so a given t means the same world point in every cube. The
                // smallest tNear across cubes is therefore the nearest face. A negative tFar means
                // the whole box lies behind the origin.
                if (!miss && axis >= 0 && !(tFar < 0f) && tNear < bestT) {
                    bestT = tNear;
                    best = new Hit(c, axis, sign,
                            new float[] { oo[0] + dd[0] * tNear, oo[1] + dd[1] * tNear, oo[2] + dd[2] * tNear });
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    /**
     * The wound's stored hit, valid while the cube count is unchanged; the stored point is
     * clamped into the current box.
     */
    private static Hit cachedHit(List<Box> cubes, WoundStore.ClientWound cw) {
        // The cache is checked by cube count only, so it relies on the walk yielding cubes in the
        // same order each frame. A different count forces a fresh cast.
        if (cw.meshP == null || cw.meshBoxCount != cubes.size() || cw.meshBox < 0 || cw.meshBox >= cubes.size()) {
            return null;
        }
        Box b = cubes.get(cw.meshBox);
        float[] p = cw.meshP.clone();
        // Clamp the stored point into the current box bounds before reuse.
        for (int i = 0; i < 3; i++) p[i] = Math.max(b.min()[i], Math.min(b.max()[i], p[i]));
        return new Hit(b, cw.meshAxis, cw.meshSign, p);
    }


    /** Along-`dir` centre of the body extents (the cast axis is facing-specific). */
    private static float centerAlong(float[] bb, int face) {
        // Body centre projected on the cast direction. For back and left that direction is
        // negated, so the matching extent centre is negated too.
        return switch (face) {
            case 1 -> -(bb[4] + bb[5]) / 2f;   // back
            case 2 -> (bb[0] + bb[1]) / 2f;    // right
            case 3 -> -(bb[0] + bb[1]) / 2f;   // left
            default -> (bb[4] + bb[5]) / 2f;   // front
        };
    }

    /**
     * Stamp a w×h pixel splat centred on the hit point, clamped to the face, with an optional
     * drip running downward.
     */
    private static void stampAt(BloodBuffers buffer, int variant, Hit hit, Vector3f up,
                                float[] color, float alpha, int light, int overlay, int w, int h, float run) {
        Box ref = hit.box();
        float[] min = ref.min(), max = ref.max();
        int nAxis = hit.nAxis();
        float nSign = hit.nSign();
        Vector3f[] view = new Vector3f[3];
        for (int i = 0; i < 3; i++) view[i] = ref.normal().transform(new Vector3f(LOCAL_AXES[i])).normalize();
        int a = (nAxis + 1) % 3, b = (nAxis + 2) % 3;
        // b becomes the in-plane axis closest to up, and bUp is +1 when +b points up.
        if (Math.abs(view[a].dot(up)) > Math.abs(view[b].dot(up))) { int t = a; a = b; b = t; }
        float bUp = (view[b].dot(up) >= 0 ? 1f : -1f);
        int extA = Math.max(1, Math.round(max[a] - min[a])), extB = Math.max(1, Math.round(max[b] - min[b]));
        // The splat never exceeds the face, and ka and kb clamp its corner so it stays fully
        // inside.
        int wt = Math.max(1, Math.min(extA, w)), ht = Math.max(1, Math.min(extB, h));
        int ka = Math.max(0, Math.min(extA - wt, Math.round(hit.p()[a] - min[a] - wt / 2f)));
        int kb = Math.max(0, Math.min(extB - ht, Math.round(hit.p()[b] - min[b] - ht / 2f)));
        // Sit 0.15 px out from the face so the decal lies above the cube surface. The drip goes
        // 0.01 px further to sit over the splat.
        float plane = (nSign > 0 ? max[nAxis] : min[nAxis]) + nSign * 0.15f;
        VertexConsumer vc = buffer.getBuffer(BloodRenderType.decal(pixTex(wt, ht, variant)));
        emit(vc, ref, light, overlay, color, alpha, nAxis, nSign, a, b, plane,
                min[a] + ka + wt / 2f, min[b] + kb + ht / 2f, wt / 2f, ht / 2f);
        if (run > 0f) {
            // Pixels left between the splat and the face's lower edge.
            int below = bUp > 0 ? kb : extB - (kb + ht);
            // The drip is at most 8 px and never passes the face edge: run 0.5 with 10 px below
            // gives 4 px.
            int len = Math.min(below, Math.round(run * Math.min(8, below)));
            if (len >= 1) {
                // The column comes from the variant, so different shapes drip from different
                // columns.
                int col = ka + Math.max(0, Math.min(wt - 1, (variant * 7) % wt));
                int lo = bUp > 0 ? kb - len : kb + ht, hi = lo + len;
                VertexConsumer dv = buffer.getBuffer(BloodRenderType.decal(pixTex(1, len, 999)));
                emit(dv, ref, light, overlay, color, alpha * 0.9f, nAxis, nSign, a, b, plane + nSign * 0.01f,
                        min[a] + col + 0.5f, min[b] + (lo + hi) / 2f, 0.5f, len / 2f);
            }
        }
    }

    /** Fur factor by species: how much the coat soaks and wicks blood. */
    static float furFactor(LivingEntity e) {
        // Shorn sheep keep a little of the fur effect.
        if (e instanceof Sheep s) return s.isSheared() ? 0.25f : 1f;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (id == null) return 0f;
        return switch (id.getPath()) {
            case "llama", "trader_llama", "polar_bear", "panda", "goat" -> 0.8f;
            case "wolf", "fox", "rabbit", "ocelot", "cat", "sniffer", "bee" -> 0.5f;
            case "mooshroom", "cow", "horse", "donkey", "mule", "camel", "pig", "hoglin" -> 0.15f;
            default -> 0f;
        };
    }

    private static float[] meshColor(WoundStore.ClientWound cw, float[] species, long now) {
        float age = Math.max(0f, now - cw.createdAt);
        return switch (cw.data.category()) {
            case BLOOD, BULLET -> {
                // Dry wounds use full dryness. Otherwise drying speed scales with severity.
                float dry = cw.isDry ? 1f : BloodChemistry.dryness(age, cw.data.severity() * 1.5f);
                yield BloodChemistry.blood(species, dry, BloodChemistry.oxygenation(dry));
            }
            case BRUISE -> BloodChemistry.bruise(age / BloodConfig.bruiseAgeTicks());
            case BURN -> BloodChemistry.CHAR;
        };
    }

    /** Projected half-extent of a cube along `dir`. */
    private static float reach(Box c, Vector3f dir) {
        // Half the side length in model units.
        float hx = (c.max()[0] - c.min()[0]) / 32f;
        float hy = (c.max()[1] - c.min()[1]) / 32f;
        float hz = (c.max()[2] - c.min()[2]) / 32f;
        Vector3f ax = c.pose().transformDirection(new Vector3f(hx, 0, 0));
        Vector3f ay = c.pose().transformDirection(new Vector3f(0, hy, 0));
        Vector3f az = c.pose().transformDirection(new Vector3f(0, 0, hz));
        // The sum of absolute projections is how far an oriented box reaches from its centre along
        // dir.
        return Math.abs(ax.dot(dir)) + Math.abs(ay.dot(dir)) + Math.abs(az.dot(dir));
    }

    /**
     * The cube within the height window around {@code targetH} that reaches furthest along `dir`.
     * Falls back to the height-nearest cube when the window holds none.
     */
    private static Box pickCube(List<Box> cubes, Vector3f up, Vector3f dir, float targetH, float span) {
        // Cubes whose centre lies within 22% of the height span from the target count.
        // cubes.get(0) needs a non-empty list, which the caller checks.
        float window = span * 0.22f;
        Box best = null, nearest = cubes.get(0);
        float bestOut = -Float.MAX_VALUE, nearestD = Float.MAX_VALUE;
        for (Box c : cubes) {
            float d = Math.abs(c.center().dot(up) - targetH);
            if (d < nearestD) { nearestD = d; nearest = c; }
            if (d > window) continue;
            float out = c.center().dot(dir) + reach(c, dir);
            if (out > bestOut) { bestOut = out; best = c; }
        }
        return best != null ? best : nearest;
    }

    // ── face picking + stamp ────────────────────────────────────────────────────────

    private static final Vector3f[] LOCAL_AXES = {
            new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1) };

    /** Stamp on the cube face whose world normal best matches `dir`, at UV (u, v), sized by k,
     *  clamped inside the face, with an optional drip. */
    private static void stamp(BloodBuffers buffer, int variant, Box ref, Vector3f dir, Vector3f up,
                              float[] color, float alpha, int light, int overlay,
                              float u, float v, float k, float dripFrac) {
        float[] min = ref.min(), max = ref.max();
        int nAxis = 0; float nSign = 1; float bestDot = -Float.MAX_VALUE;
        Vector3f[] view = new Vector3f[3];
        for (int i = 0; i < 3; i++) {
            view[i] = ref.normal().transform(new Vector3f(LOCAL_AXES[i])).normalize();
            float d = view[i].dot(dir);
            // Picks the local axis most aligned with dir regardless of sign. The sign then picks
            // which of its two faces.
            if (Math.abs(d) > bestDot) { bestDot = Math.abs(d); nAxis = i; nSign = d >= 0 ? 1 : -1; }
        }
        // In-plane axes: b is the one running closest to up, bUp tells which way it points.
        int a = (nAxis + 1) % 3, b = (nAxis + 2) % 3;
        if (Math.abs(view[a].dot(up)) > Math.abs(view[b].dot(up))) { int t = a; a = b; b = t; }
        float bUp = (view[b].dot(up) >= 0 ? 1f : -1f);

        int extA = Math.max(1, Math.round(max[a] - min[a])), extB = Math.max(1, Math.round(max[b] - min[b]));
        // The patch spans 2k of each face extent: an 8 px side with k 0.2 gives 3 px.
        int wt = Math.max(1, Math.min(extA, Math.round(2f * extA * k))), ht = Math.max(1, Math.min(extB, Math.round(2f * extB * k)));
        // v is measured down from the face's top edge, whichever way b points.
        float ca = min[a] + u * extA, vb = bUp > 0 ? max[b] - v * extB : min[b] + v * extB;
        int ka = Math.max(0, Math.min(extA - wt, Math.round(ca - min[a] - wt / 2f)));
        int kb = Math.max(0, Math.min(extB - ht, Math.round(vb - min[b] - ht / 2f)));
        float plane = (nSign > 0 ? max[nAxis] : min[nAxis]) + nSign * 0.15f;

        VertexConsumer vc = buffer.getBuffer(BloodRenderType.decal(pixTex(wt, ht, variant)));
        emit(vc, ref, light, overlay, color, alpha, nAxis, nSign, a, b, plane,
                min[a] + ka + wt / 2f, min[b] + kb + ht / 2f, wt / 2f, ht / 2f);
        // drip running downward from the patch
        if (dripFrac > 0f) {
            // At full dripFrac the drip is 55% of the face height, clipped at the face edge below.
            int len = Math.round(dripFrac * extB * 0.55f);
            int col = ka + wt / 2, start = bUp > 0 ? kb : kb + ht;
            int lo = bUp > 0 ? Math.max(0, start - len) : start;
            int hi = bUp > 0 ? start : Math.min(extB, start + len);
            if (hi - lo >= 1) {
                VertexConsumer dv = buffer.getBuffer(BloodRenderType.decal(pixTex(1, hi - lo, 999)));
                emit(dv, ref, light, overlay, color, alpha * 0.9f, nAxis, nSign, a, b,
                        plane + nSign * 0.01f, min[a] + col + 0.5f, min[b] + (lo + hi) / 2f,
                        0.5f, (hi - lo) / 2f);
            }
        }
    }

    // ── pixel-authored shape blobs ──────────────────────────────────────────────────

    private static final Map<Long, Identifier> PIX = new HashMap<>();

    private static Identifier pixTex(int w, int h, int variant) {
        // 999 passes through unreduced so drip slivers get their own key and shape.
        int var = variant == 999 ? 999 : Math.floorMod(variant, TEX_VARIANTS);
        // Width sits in bits 32 and up, height in bits 16–31 and the variant in the low 16 bits,
        // so height and variant must stay below 65536 to keep keys apart. Entries are never
        // removed, so each distinct size and variant registers one texture once.
        long key = ((long) w << 32) | ((long) h << 16) | var;
        return PIX.computeIfAbsent(key, kk -> {
            var rl = Identifier.fromNamespaceAndPath(
                    "betterbloodoverlay_1_20_1", "mesh_wound/px_" + w + "x" + h + "_" + var);
            Minecraft.getInstance().getTextureManager().register(rl,
                    new DynamicTexture(() -> "bbo", pixBlob(w, h, var)));
            return rl;
        });
    }

    /** Chunky pixel shape, authored at the target resolution: 1–2px splats are solid pixel
     *  blobs, larger ones get a round rim noised per variant; variant 999 is a drip sliver. */
    private static NativeImage pixBlob(int w, int h, int variant) {
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        // Seeded from the shape key so the same key always draws the same image.
        Random rng = new Random(variant * 7919L + w * 31L + h);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int al;
            if (variant == 999) {     // drip sliver: opaque body, softer last row
                al = y < h - 1 ? 232 : 176;
            } else if (w <= 2 && h <= 2) {
                al = 232;             // tiny splats: solid pixel blobs
            } else {
                float dx = (x + 0.5f) / w * 2 - 1, dy = (y + 0.5f) / h * 2 - 1;
                float r = dx * dx + dy * dy;   // noised radial falloff
                // The rim threshold varies per pixel between about 0.555 and 1.005 of squared
                // radius, which roughens the edge.
                float edge = 0.78f + (rng.nextFloat() - 0.5f) * 0.45f;
                al = r > edge ? 0 : r < 0.3f ? 240 : 200;
            }
            int lum = al >= 240 ? 230 : 255;   // dense pixels run slightly dark
            img.setPixelABGR(x, y, al == 0 ? 0 : BloodColors.abgr(al, lum, lum, lum));
        }
        return img;
    }

    private static void emit(VertexConsumer vc, Box ref, int light, int overlay, float[] col, float al,
                             int nAxis, float nSign, int a, int b, float plane, float ca, float cb, float ha, float hb) {
        // Each corner holds its offset along a, its offset along b, then its u and v.
        float[][] corners = {{-1, -1, 0, 0}, {1, -1, 1, 0}, {1, 1, 1, 1}, {-1, 1, 0, 1}};
        float[] n = new float[3]; n[nAxis] = nSign;
        for (float[] c : corners) {
            float[] p = new float[3];
            // Build the point in cube pixels, then divide by 16 for model units.
            p[nAxis] = plane; p[a] = ca + c[0] * ha; p[b] = cb + c[1] * hb;
            vc.addVertex(ref.pose(), p[0] / 16f, p[1] / 16f, p[2] / 16f)
                    .setColor(col[0], col[1], col[2], al)
                    .setUv(c[2], c[3]).setOverlay(overlay).setLight(light)
                    .setNormal(BloodRenderType.nx(ref.normal(), n[0], n[1], n[2]),
                            BloodRenderType.ny(ref.normal(), n[0], n[1], n[2]),
                            BloodRenderType.nz(ref.normal(), n[0], n[1], n[2]));
        }
    }

    private static float clamp(float v, float lo, float hi) { return lo > hi ? (lo + hi) * 0.5f : Math.max(lo, Math.min(hi, v)); }

    private static final int TEX_VARIANTS = 6;
    private static Identifier[] tex;

    private static Identifier tex(int i) {
        if (tex == null) {
            tex = new Identifier[TEX_VARIANTS];
            for (int k = 0; k < TEX_VARIANTS; k++) {
                final long s = 20903L + k * 48611L;   // scattered seeds → distinct blob shapes
                tex[k] = Identifier.fromNamespaceAndPath(
                        "betterbloodoverlay_1_20_1", "mesh_wound/blob_" + k);
                Minecraft.getInstance().getTextureManager().register(tex[k],
                        new DynamicTexture(() -> "bbo", blob(s)));
            }
        }
        return tex[i % TEX_VARIANTS];
    }

    /** Soft white irregular blob (alpha = falloff), tinted by the wound color at draw time. */
    private static NativeImage blob(long seed) {
        final int size = 24;
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, size, size, false);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setPixelABGR(x, y, 0);
        Random rng = new Random(seed);
        int n = 3 + rng.nextInt(3);
        // A few overlapping round lobes around the centre: {x, y, radius}.
        float[][] lobes = new float[n][3];
        for (int i = 0; i < n; i++) {
            double ang = rng.nextDouble() * Math.PI * 2, dist = rng.nextDouble() * 5.5;
            lobes[i] = new float[] { size / 2f + (float) (Math.cos(ang) * dist),
                    size / 2f + (float) (Math.sin(ang) * dist), 4.5f + rng.nextFloat() * 3.5f };
        }
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
            float m = 0f;
            for (float[] l : lobes) {
                float dx = x + 0.5f - l[0], dy = y + 0.5f - l[1];
                m = Math.max(m, 1f - (float) Math.sqrt(dx * dx + dy * dy) / l[2]);
            }
            if (m <= 0f) continue;
            // Alpha ramps 1.35 times faster than the lobe falloff and caps at 224.
            // Near-transparent pixels are left empty.
            int al = (int) (Math.min(1f, m * 1.35f) * 224f);
            if (al <= 3) continue;
            int lum = 176 + rng.nextInt(64);   // bright, slightly varied luminance
            img.setPixelABGR(x, y, BloodColors.abgr(al, lum, lum, lum));
        }
        return img;
    }
}
