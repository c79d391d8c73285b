package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Blood that hangs from the underside of geometry before it falls. Each
 * pendant pools fed volume at an anchor; once it passes its threshold (and
 * has hung long enough while still liquid) it pinches and releases the
 * overflow as flying drops via {@link BloodFlight}, keeping a small residue.
 * A pendant whose anchor is no longer attached drips off whole.
 */
public final class BloodPendants {
    private BloodPendants() {}

    /**
     * Mutable state for one anchor. There is one instance per packed key, and it is touched only
     * from hang, tick and render.
     */
    private static final class Pendant {
        Vec3 anchor;        // point on the underside
        float vol;          // pooled volume
        float threshold;    // volume at which the bead releases
        float[] color;
        long lastFed;
        long pinchAt = -1L; // release tick; -1 while pooling
        long recoilAt = -100L; // tick of the last release
        float inflow;      // smoothed feed rate (vol/tick)
        float fedThisTick;
        long born;           // tick the bead appeared
        int minHang;         // delay before the first release
    }

    /**
     * Keyed by the anchor packed as 22 bits of x*8, 20 bits of y*16 and 22 bits of z*8. Feeds
     * within the same eighth-block column and sixteenth-block height share one pendant.
     */
    private static final Map<Long, Pendant> pendants = new HashMap<>();
    private static final Random RNG = new Random();
    /** Volume left on the anchor after a release. */
    private static final float RESIDUE = 0.35f;
    /** Delay between triggering a pinch and releasing, at low inflow. */
    private static final int STRETCH_TICKS = 5;
    /** Maximum number of pendants; past it new blood drips straight away. */
    private static final int CAP = 600;

    public static void hang(ClientLevel level, Vec3 anchor, float vol, float[] color) {
        if (vol <= 0f) return;
        // Masking keeps the low bits of negative coordinates, so keys repeat every 524288 blocks
        // in x and z and every 65536 blocks in y. Example: x = 1.30 gives floor(10.4) = 10 in bits
        // 0–21.
        long key = (long) Math.floor(anchor.x * 8) & 0x3FFFFFL
                | ((long) Math.floor(anchor.y * 16) & 0xFFFFFL) << 22
                | ((long) Math.floor(anchor.z * 8) & 0x3FFFFFL) << 42;
        Pendant p = pendants.get(key);
        long now = level.getGameTime();
        if (p == null) {
            // The cap only stops new pendants; existing ones keep accepting volume.
            if (pendants.size() >= CAP) {
                // At the cap: drip the volume straight away instead of hanging it.
                BloodFlight.dripAt(level, anchor.add(0, -0.04, 0), vol, color);
                return;
            }
            p = new Pendant();
            // The first feed fixes the anchor, snapped to the centre of its sixteenth-block cell
            // in x and z, while y is kept exact. Example: x = 1.30 becomes 20.5/16 = 1.28125.
            // Later feeds to the same key don't move it.
            p.anchor = new Vec3((Math.floor(anchor.x * 16) + 0.5) / 16.0, anchor.y,
                    (Math.floor(anchor.z * 16) + 0.5) / 16.0);
            p.threshold = newThreshold();
            p.color = color;
            p.born = now;
            p.minHang = 40 + RNG.nextInt(40); // 2–4 s before the first release
            pendants.put(key, p);
        }
        // vol grows without bound until a release. fedThisTick is folded into inflow and zeroed by
        // the next tick.
        p.vol += vol;
        p.fedThisTick += vol;
        p.lastFed = now;
    }

    private static float newThreshold() {
        // Release volume between 3 and 3.7.
        return 3f + RNG.nextFloat() * 0.7f;
    }

    public static void tick(ClientLevel level, long now) {
        if (pendants.isEmpty()) return;
        // Config values are read once per tick, not once per pendant.
        float clot = clotTicks();
        float life = BloodSurfaces.lifeTicks();
        Iterator<Pendant> it = pendants.values().iterator();
        while (it.hasNext()) {
            Pendant p = it.next();
            // Smoothed feed rate.
            p.inflow = p.inflow * 0.8f + p.fedThisTick * 0.2f;
            // Zeroed only after being folded in. With a steady feed of 1 per tick the rate
            // approaches 1, reaching about 0.67 after five ticks.
            p.fedThisTick = 0f;
            // Ticks since the last hang call; this decides both clotting and forgetting.
            long idle = now - p.lastFed;
            // Every 10 ticks: a pendant no longer touching any block drips off whole.
            if (now % 10 == 0 && !attached(level, p.anchor)) {
                // The bulb centre is taken before removal so the drip starts where the bulb was
                // drawn.
                BloodFlight.dripAt(level, bulbCentre(p, now), p.vol, p.color);
                it.remove();
                continue;
            }
            // Only a still-liquid pendant can start a release; heavy inflow
            // releases at once, otherwise after a short stretch.
            boolean liquid = idle < clot;
            // pinchAt < 0 keeps a pending pinch from being rescheduled. minHang counts from birth,
            // not from the last release.
            if (liquid && p.pinchAt < 0 && p.vol >= p.threshold && now - p.born >= p.minHang)
                p.pinchAt = now + (p.inflow > p.threshold * 0.35f ? 0 : STRETCH_TICKS);
            if (p.pinchAt >= 0 && now >= p.pinchAt) {
                release(level, p, now);
                // Reset even when release found too little volume, so the next tick may arm again.
                p.pinchAt = -1L;
            }
            // Unfed past clotting plus surface lifetime: forget the pendant.
            if (idle > clot + life) it.remove();
        }
    }

    /** Releases the volume above the residue as one to four equal drops,
     *  stacked below the bulb and falling progressively faster. */
    private static void release(ClientLevel level, Pendant p, long now) {
        Vec3 at = bulbCentre(p, now);
        float avail = p.vol - RESIDUE;
        if (avail <= 0.05f) return; // nothing left to release
        // The number of whole thresholds in the overflow, clamped to 1..4. Example: vol 7 with
        // threshold 3.2 gives avail 6.65, n = 2, and two drops of 3.325.
        int n = Math.max(1, Math.min(4, (int) (avail / p.threshold)));
        float each = avail / n;
        for (int k = 0; k < n; k++) {
            // Each drop starts 0.11 blocks below the previous one.
            Vec3 pos = at.add(0, -k * 0.11, 0);
            // Later drops start lower and faster, with a slight random sideways drift.
            double vy = -0.01 - k * 0.05;
            BloodFlight.launch(pos, new Vec3((RNG.nextDouble() - 0.5) * 0.003, vy,
                    (RNG.nextDouble() - 0.5) * 0.003), each, p.color);
            statReleased++;
        }
        // All of avail leaves in the n drops, so the pendant keeps exactly RESIDUE, and a new
        // threshold is drawn for the next bead.
        p.vol = RESIDUE;
        p.threshold = newThreshold();
        p.recoilAt = now;
    }

    /** True if any block just around the anchor is not air. */
    private static boolean attached(ClientLevel level, Vec3 a) {
        // Probes six points 0.03 blocks out along each axis; one non-air block among them keeps
        // the pendant.
        double e = 0.03;
        double[][] offs = {{0, e, 0}, {e, 0, 0}, {-e, 0, 0}, {0, 0, e}, {0, 0, -e}, {0, -e, 0}};
        for (double[] o : offs) {
            if (!level.getBlockState(BlockPos.containing(a.x + o[0], a.y + o[1], a.z + o[2])).isAir()) return true;
        }
        return false;
    }

    /** Clotting time in ticks from the config, 900 if it can't be read. */
    private static float clotTicks() {
        try {
            // 20 ticks per second, so 45 seconds gives the 900 of the fallback.
            return BloodConfig.CLIENT.clotSeconds.get().floatValue() * 20f;
        } catch (Exception e) {
            return 900f;
        }
    }

    /** {neck, bulb} heights in pixels: the neck stretches while pinching, the
     *  bulb flickers right after a release, otherwise the size follows the
     *  fill fraction (a pendant unfed for over 30 ticks holds a plain bulb). */
    private static float[] shape(Pendant p, long now) {
        // The pinch and recoil cases take priority over the fill fraction.
        float f = p.vol / p.threshold;
        if (p.pinchAt >= 0) {
            // s runs from 0 to 1 as the release tick nears. A zero-delay pinch gives s = 1 at
            // once, a neck of 2.5 pixels.
            float s = 1f - Math.max(0, p.pinchAt - now) / (float) STRETCH_TICKS;
            return new float[] {1f + s * 1.5f, 1f};
        }
        long since = now - p.recoilAt;
        if (since < 4)
            return new float[] {0f, (since % 2 == 0) ? 0.5f : 1f};
        if (f < 0.35f) return new float[] {0f, 0.5f};
        // Placed after the f < 0.35 test, so a small unfed pendant keeps the half-pixel bulb.
        if (now - p.lastFed > 30) return new float[] {0f, 1f};
        if (f < 0.65f) return new float[] {0f, 1f};
        if (f < 0.85f) return new float[] {0f, 2f};
        return new float[] {1f, 1f};
    }

    /** World-space centre of the bulb. */
    private static Vec3 bulbCentre(Pendant p, long now) {
        float[] s = shape(p, now);
        // Neck plus half the bulb, converted from pixels to blocks. Example: {0, 1} puts the
        // centre 1/32 block below the anchor.
        return p.anchor.add(0, -(s[0] + s[1] * 0.5) / 16.0, 0);
    }

    public static void clear() {
        pendants.clear();
    }
    public static int count() {
        return pendants.size();
    }
    /** Number of drops released so far. */
    static int statReleased = 0;

    public static void render(BloodBuffers buffer, Matrix4f mat, ClientLevel level, Vec3 cam, Vec3 camRight,
                              double maxD2, long now) {
        if (pendants.isEmpty()) return;
        VertexConsumer vc = buffer.getBuffer(BloodRenderType.voxel(BloodFlight.pixel()));
        // The upper-left 3x3 of the pose matrix serves directly as the normal matrix. This matches
        // the inverse transpose only for rotations and uniform scale.
        Matrix3f nm = new Matrix3f(mat);
        double t = 1.0 / 16.0;
        for (Pendant p : pendants.values()) {
            // Compares squared distances, so maxD2 must be the squared render range.
            if (cam.distanceToSqr(p.anchor) > maxD2) continue;
            float dry = BloodChemistry.dryness(now - p.lastFed, p.vol);
            float[] c = BloodChemistry.blood(p.color, dry, BloodChemistry.oxygenation(dry));
            // Light sampled just below the anchor.
            BlockPos light = BlockPos.containing(p.anchor.x, p.anchor.y - 0.1, p.anchor.z);
            int lu = BloodRenderType.light(level, light);
            float[] s = shape(p, now);
            double x = p.anchor.x, z = p.anchor.z;
            double y = p.anchor.y;
            // The neck: a slim, slightly darker box hanging from the anchor.
            if (s[0] > 0f) {
                float[] nc = {c[0] * 0.85f, c[1] * 0.85f, c[2] * 0.85f};
                // A quarter-pixel half-width makes the neck half a pixel wide; the bulb below is
                // one pixel wide.
                box(vc, mat, nm, x, y, z, 0.25 * t, s[0] * t, nc, lu);
            }
            // The bulb below the neck.
            float gloss = dry < 0.3f ? 1.12f : 1f; // wet blood reads glossy
            // Clamped so the gloss boost never pushes a channel past 1.
            float[] bc = {Math.min(1f, c[0] * gloss), Math.min(1f, c[1] * gloss), Math.min(1f, c[2] * gloss)};
            // The bulb's top is the neck's bottom; with no neck it hangs straight from the anchor.
            box(vc, mat, nm, x, y - s[0] * t, z, 0.5 * t, s[1] * t, bc, lu);
        }
    }

    /** A square box without top face, hanging down from top by h, half-width hw. */
    static void box(VertexConsumer vc, Matrix4f mat, Matrix3f nm, double x, double top, double z,
                    double hw, double h, float[] c, int lu) {
        float x0 = (float) (x - hw), x1 = (float) (x + hw);
        float z0 = (float) (z - hw), z1 = (float) (z + hw);
        // The top edges sit 0.0005 below top, so the sides stop just short of the anchor plane.
        float y1 = (float) (top - 0.0005), y0 = (float) (top - h);
        // BOTTOM
        q(vc, mat, nm, c, lu, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
        // SIDES
        q(vc, mat, nm, c, lu, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        q(vc, mat, nm, c, lu, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        q(vc, mat, nm, c, lu, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        q(vc, mat, nm, c, lu, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
    }

    /** One quad (a,b,c,d) with a flat normal. */
    private static void q(VertexConsumer vc, Matrix4f mat, Matrix3f nm, float[] c, int lu,
                          float nx, float ny, float nz,
                          float ax, float ay, float az, float bx, float by, float bz,
                          float cx, float cy, float cz, float dx, float dy, float dz) {
        float r = c[0], g = c[1], b = c[2];
        // The four UVs span the whole texture, mapping corners a to d to (0,1), (1,1), (1,0),
        // (0,0).
        vc.addVertex(mat, ax, ay, az).setColor(r, g, b, 1f).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lu)
                .setNormal(BloodRenderType.nx(nm, nx, ny, nz), BloodRenderType.ny(nm, nx, ny, nz), BloodRenderType.nz(nm, nx, ny, nz));
        vc.addVertex(mat, bx, by, bz).setColor(r, g, b, 1f).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lu)
                .setNormal(BloodRenderType.nx(nm, nx, ny, nz), BloodRenderType.ny(nm, nx, ny, nz), BloodRenderType.nz(nm, nx, ny, nz));
        vc.addVertex(mat, cx, cy, cz).setColor(r, g, b, 1f).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lu)
                .setNormal(BloodRenderType.nx(nm, nx, ny, nz), BloodRenderType.ny(nm, nx, ny, nz), BloodRenderType.nz(nm, nx, ny, nz));
        vc.addVertex(mat, dx, dy, dz).setColor(r, g, b, 1f).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lu)
                .setNormal(BloodRenderType.nx(nm, nx, ny, nz), BloodRenderType.ny(nm, nx, ny, nz), BloodRenderType.nz(nm, nx, ny, nz));
    }
}
