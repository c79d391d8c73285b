package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

public final class BloodSurfaces {

    /**
     * Texels along each face edge. Every per-texel array is indexed j * N + i, where i runs along
     * uAxis and j along vAxis.
     */
    static final int N = 16;
    static final int NN = N * N;
    private static final int ATLAS = 1024;
    /**
     * 1024 / 16 = 64 tiles per atlas row and column. The slot s sits at column s % TILES and row s
     * / TILES.
     */
    private static final int TILES = ATLAS / N;

    private BloodSurfaces() {
    }

    /** Identifies a face: block position plus direction ordinal (+6 for the inner plane). */
    private record Key(long pos, int dir) {
    }

    static final class Face {
        final BlockPos pos;
        final Direction dir;
        final float[] vol = new float[NN];
        /** Alpha step currently shown for each texel; it changes with hysteresis. */
        final byte[] shown = new byte[NN];

        /** Liquid that has soaked into the surface. */
        final float[] soak = new float[NN];

        /** Tick, relative to {@link #base}, each texel last became wet. */
        final int[] wet = new int[NN];

        /** Palette index of each texel's colour. */
        final byte[] colIdx = new byte[NN];
        final float[] edge = new float[N];
        /** Texels that lie on this face's plane and are exposed. */
        boolean[] mask;
        /** Coordinate of the face along its normal, in block-local units. */
        float plane;
        /**
         * Game tick at which the face was created. Per-texel ages are counted from it.
         */
        long base;
        /**
         * Atlas tile index, or -1 when the face owns none. Render skips faces with -1.
         */
        int slot = -1;
        boolean active;
        boolean dirty;
        boolean inner;
        long lastTouched;
        long lastValidated;
        SurfaceMaterial material = SurfaceMaterial.DEFAULT;
        /** Drying-speed multiplier from climate and heat (see {@link #climateDryRate}). */
        float dryRate = 1f;
        /**
         * -1 means not yet read. washAndSoak reads it on the face's first pass, then 1 means hot,
         * 2 cold and 0 normal.
         */
        byte thermal = -1;
        float dilute;
        BlockState state;

        Face(BlockPos pos, Direction dir) {
            this.pos = pos;
            this.dir = dir;
        }
    }

    private static final Map<Key, Face> faces = new HashMap<>();

    /**
     * Index 0 is always red. It is added lazily by whichever palette method runs first.
     */
    private static final List<float[]> palette = new ArrayList<>();

    private static ClientLevel lastLevel;

    /** Tunables, read live from the client config. */
    static float clotTicks() {
        // Config seconds are converted to ticks at 20 per second, so the default 45 s gives 900
        // ticks.
        return cfg(() -> BloodConfig.CLIENT.clotSeconds.get(), 45) * 20f;
    }

    static float oxidizeTicks() {
        return cfg(() -> BloodConfig.CLIENT.oxidizeSeconds.get(), 240) * 20f;
    }

    static float lifeTicks() {
        // The lifetime multiplier is floored at .1, so the default 900 s gives at least 1800
        // ticks.
        return cfg(() -> BloodConfig.CLIENT.stainLifetimeSeconds.get(), 900) * 20f
                * Math.max(0.1f, BloodVisuals.bloodLifetime());
    }

    static float viscosity() {
        return cfg(() -> BloodConfig.CLIENT.viscosity.get(), 1.0);
    }

    static boolean flowEnabled() {
        try {
            return BloodConfig.CLIENT.surfaceFlow.get();
        } catch (Exception e) {
            return true;
        }
    }

    static int maxFaces() {
        try {
            return BloodConfig.CLIENT.maxStainedFaces.get();
        } catch (Exception e) {
            return 2048;
        }
    }

    /**
     * Any exception from the config, for example before it is loaded, falls back to the default.
     */
    private static float cfg(Supplier<Double> s, double def) {
        try {
            return s.get().floatValue();
        } catch (Exception e) {
            return (float) def;
        }
    }

    /**
     * An impact that struck a surface. A drop landing in standing liquid on a floor splashes;
     * otherwise it stamps a footprint stretched by speed and grazing incidence, with spines or
     * satellite drops depending on speed and angle.
     */
    public static void impact(ClientLevel level, Vec3 hit, Direction face, Vec3 vel,
                              float volume, float[] color) {
        final double speed = vel.length();
        final Vec3 n = Vec3.atLowerCornerOf(face.getUnitVec3i());
        // Incidence relative to the FACE — 1 = normal, 0 = grazing.
        final double sinA = speed > 1e-4 ? Math.min(1.0, Math.abs(vel.dot(n)) / speed) : 1.0;
        final Vec3 inPlane = vel.subtract(n.scale(vel.dot(n)));
        final double ipl = inPlane.length();
        // When the motion lies along the normal there is no in-plane direction, so a fixed tangent
        // of the face is used.
        final Vec3 along = ipl > 1e-4 ? inPlane.scale(1 / ipl) : tangent(face);
        final Vec3 across = n.cross(along).normalize();
        final int ci = colorIndex(color);
        // The seed comes from the hit position, so the same impact point always gives the same
        // spines and satellites.
        final Random r = new Random(
                Double.doubleToLongBits(hit.x * 31 + hit.y * 17 + hit.z));

        // A heavy, fast drop landing in standing liquid on a floor splashes into droplets.
        if (face == Direction.UP && volume >= 0.3f && speed > 0.12 && liquidAt(level, hit.x, hit.y, hit.z)) {
            // Between 2 and 8 droplets. At speed .3, (.3 - .12) * 18 = 3.24, giving 5.
            int k = 2 + (int) Math.min(6, (speed - 0.12) * 18);
            // Droplet volume is .24 for a volume of 1 and never more than .35.
            float sv = Math.min(0.35f, volume * 0.06f + 0.18f);
            for (int s = 0; s < k; s++) {
                double ang = r.nextDouble() * Math.PI * 2;
                double h = 0.02 + r.nextDouble() * 0.05 * (0.5 + speed * 3);
                double vy = 0.03 + r.nextDouble() * speed * 0.22;
                BloodFlight.launch(hit.add(0, 0.02, 0),
                        new Vec3(Math.cos(ang) * h, vy, Math.sin(ang) * h), sv, color);
            }
            // At least .05 always stays behind, however much the splash threw.
            volume = Math.max(0.05f, volume - k * sv); // what the splash didn't throw stays
            depositPoint(level, hit, face, volume, ci, true);
            return;
        }

        // Footprint size from volume, widened by speed and lengthened by grazing incidence.
        final float dTex = (float) Math.cbrt(Math.max(0.05f, volume)) * 1.25f;
        final float width = dTex * (1f + (float) Math.min(1.6, speed * 2.2));
        // Incidence is floored at .22, so the length is at most about 4.5 times the width.
        final float length = (float) (width / Math.max(0.22, sinA));
        final float hw = Math.max(0.5f, width * 0.5f);
        final float hl = Math.max(0.5f, length * 0.5f);
        // The centre moves forward along the motion by 35% of the difference between the
        // half-axes. Dividing by N turns texels into block units.
        final Vec3 c = hit.add(along.scale((hl - hw) * 0.35 / N)); // leading lobe

        // Ceilings keep 55% at the hit point and spread 45%. Other faces spread 85%. Spines and
        // satellites each add a fixed .3 on top, whatever the volume.
        if (face == Direction.DOWN) {
            // On a ceiling part of the drop stays at the hit point itself.
            depositPoint(level, hit, face, volume * 0.55f, ci, true);
            stampEllipse(level, c, face, along, across, hl, hw, volume * 0.45f, ci);
        } else {
            stampEllipse(level, c, face, along, across, hl, hw, volume * 0.85f, ci);
        }

        // Volume of each spine or satellite drop.
        final float DOT = .3f;

        // Near-normal impact: radial spines, plus detached satellites when fast.
        if (sinA > .85) {
            // Spine count: none at or below speed .24. Speed .4 gives 2 + 4 = 6, and the count is
            // capped at 8.
            final int spines = speed > .24 ? Math.min(8, 2 + (int) ((speed - .24) * 30)) : 0;
            for (int s = 0; s < spines; s++) {
                double ang = r.nextDouble() * Math.PI * 2;
                double rad = (Math.max(hw, hl) + .5 + r.nextDouble() * .8) / N;
                depositPoint(level,
                        c.add(along.scale(Math.cos(ang) * rad)).add(across.scale(Math.sin(ang) * rad)),
                        face, DOT, ci, true);
            }
            final int sats = speed > .38 ? 1 + r.nextInt(3) : 0;
            for (int s = 0; s < sats; s++) {
                double ang = r.nextDouble() * Math.PI * 2;
                double rad = (Math.max(hw, hl) + 2 + r.nextDouble() * 3) / N;
                depositPoint(level,
                        c.add(along.scale(Math.cos(ang) * rad)).add(across.scale(Math.sin(ang) * rad)),
                        face, DOT, ci, true);
            }
            // Near-normal hits end here, so they never get a tail or the oblique satellites.
            // Incidence between .75 and .85 gets neither spines nor a tail.
            return;
        }

        // Oblique impact: a tail along the direction of travel.
        if (sinA < .75 && hl > 1.2f) {
            Vec3 tail = c.add(along.scale((hl + .8) / N));
            stampEllipse(level, tail, face, along, across, Math.max(.6f, hl * .35f), .5f,
                    Math.max(.3f, volume * .08f), ci);
        }

        final int sats = speed > .35 ? 1 + r.nextInt(3) : speed > .2 ? r.nextInt(2) : 0;
        for (int s = 0; s < sats; s++) {
            double off = (hl + 1.5 + r.nextFloat() * 3.0) / N;
            double side = (r.nextFloat() - .5) * hw * 1.6 / N;
            Vec3 p = c.add(along.scale(off)).add(across.scale(side));
            depositPoint(level, p, face, DOT, ci, true);
        }
    }

    /**
     * A pour landing on the floor below the given point. The stamp is a small disc that grows
     * with {@code volume} rather than a single texel.
     */
    public static void pour(ClientLevel level, double x, double y, double z, float volume, float[] color) {
        double sy = BloodDecalManager.surfaceAt(level, x, z, y);
        if (Double.isNaN(sy)) return;
        // The disc radius in texels grows with the square root of volume: 16 gives 2.2. It is
        // never below 1.1.
        float rad = (float) Math.max(1.1, Math.sqrt(volume) * .55);
        stampEllipse(level, new Vec3(x, sy - .004, z), Direction.UP,
                new Vec3(1, 0, 0), new Vec3(0, 0, 1), rad, rad, volume, colorIndex(color));
    }

    /** The trail from a bloody boot. */
    public static void footprint(ClientLevel level, double x, double y, double z, double fx, double fz,
                                 float strength, float[] color) {
        double sy = BloodDecalManager.surfaceAt(level, x, z, y);
        if (Double.isNaN(sy)) return;
        int ci = colorIndex(color);
        Vec3 along = new Vec3(fx, 0, fz).normalize();
        Vec3 across = new Vec3(-along.z, 0, along.x);
        float v = .55f * strength;
        // A 4 x 2 grid of texels along and across the foot, with the mid-foot row skipped on weak
        // prints (6 deposits).
        for (int a = -2; a <= 1; a++) for (int b = 0; b <= 1; b++) {
            if (a == 0 && strength < .6f) continue; // weak prints leave a gap mid-foot
            depositPoint(level, new Vec3(x, sy - .004, z)
                    .add(along.scale((a + .5) / N)).add(across.scale((b - .5) / N)), Direction.UP, v, ci, true);
        }
    }

    /** Is there still-liquid blood on the floor here? */
    public static boolean liquidAt(ClientLevel level, double x, double y, double z) {
        Face f = floorFaceAt(level, x, y, z);
        if (f == null) return false;
        int idx = idxFor(f, x, y, z);
        return idx >= 0 && f.vol[idx] > .35f && dryness(f, idx, level.getGameTime()) < .35f;
    }

    /** The colour of the floor blood here, or red. */
    public static float[] colorAt(ClientLevel level, double x, double y, double z) {
        Face f = floorFaceAt(level, x, y, z);
        if (f == null) return BloodDecalManager.RED_COLOR;
        int idx = idxFor(f, x, y, z);
        return idx >= 0 ? palette(f.colIdx[idx]) : BloodDecalManager.RED_COLOR;
    }

    /**
     * Clean the surfaces near {@code centre}. {@code strength} removes surface liquid,
     * {@code soakStrength} removes soaked-in liquid; porous materials keep more of their soak.
     */
    public static void clean(ClientLevel level, Vec3 centre, double radius, float strength, float soakStrength) {
        double r2 = radius * radius;
        long now = level.getGameTime();
        for (Face f : faces.values()) {
            // Coarse cull by block centre. The extra block of radius covers any texel in the
            // block, since none is farther than about .87 from the centre.
            if (f.pos.distToCenterSqr(centre) > (radius + 1) * (radius + 1)) continue;
            boolean changed = false;
            for (int j = 0; j < N; j++) for (int i = 0; i < N; i++) {
                int k = j * N + i;
                if (f.vol[k] <= 0 && f.soak[k] <= 0) continue;
                if (texelWorld(f, i, j).distanceToSqr(centre) > r2) continue;
                f.vol[k] *= 1f - strength;
                // A porous face loses at most 75% of its soak per clean.
                f.soak[k] *= 1f - soakStrength * (f.material.porous() ? .75f : 1f);
                // Remainders under .02 are zeroed, so scrubbing doesn't leave near-empty texels
                // behind.
                if (f.vol[k] < .02f) f.vol[k] = 0;
                if (f.soak[k] < .02f) f.soak[k] = 0;
                changed = true;
            }
            if (changed) { f.dirty = true; f.lastTouched = now; }
        }
    }

    /** {volume, soak} summed within a radius. */
    static float[] sumNear(Vec3 centre, double radius) {
        float v = 0, s = 0;
        double r2 = radius * radius;
        for (Face f : faces.values()) {
            if (f.pos.distToCenterSqr(centre) > (radius + 1) * (radius + 1)) continue;
            for (int j = 0; j < N; j++) for (int i = 0; i < N; i++) {
                int k = j * N + i;
                if (texelWorld(f, i, j).distanceToSqr(centre) > r2) continue;
                v += f.vol[k];
                s += f.soak[k];
            }
        }
        return new float[]{v, s};
    }

    /** Debug: where the faces live and how much each one holds. */
    static String dumpFaces() {
        StringBuilder sb = new StringBuilder();
        for (Face f : faces.values()) {
            float v = 0, s = 0;
            int m = 0;
            for (int k = 0; k < NN; k++) {
                v += f.vol[k];
                s += f.soak[k];
                if (f.mask[k]) m++;
            }
            sb.append(String.format(" %d,%d,%d/%s%s p=%.2f m=%d v=%.1f s=%.1f act=%b;",
                    f.pos.getX(), f.pos.getY(), f.pos.getZ(), f.dir, f.inner ? "*" : "",
                    f.plane, m, v, s, f.active));
        }
        return sb.toString();
    }

    /** Drops every face and frees its atlas slot. */
    public static void clear() {
        // The negative cache goes too, so the new state starts with no memory of bare faces.
        NO_INNER.clear();
        for (Face f : faces.values()) releaseSlot(f);
        faces.clear();
        // A new level may start at a lower game time, so the recolour clock starts over too.
        lastRecolor = 0;
    }

    public static int faceCount() {
        return faces.size();
    }

    private static Vec3 tangent(Direction face) {
        return face.getAxis().isVertical() ? new Vec3(1, 0, 0) : new Vec3(0, -1, 0);
    }

    /** Soft elliptical stamp over the surface under {@code centre}, along {@code along}. */
    private static void stampEllipse(ClientLevel level, Vec3 centre, Direction face, Vec3 along, Vec3 across,
                                     float hl, float hw, float volume, int ci) {
        // The texel grid searched reaches one texel past the larger half-axis on every side.
        final int reach = (int) Math.ceil(Math.max(hl, hw)) + 1;
        final Vec3 u = uAxis(face), v = vAxis(face);

        // Larger stamps get a noisy rim so they don't read as perfect ovals.
        final boolean fleck = Math.max(hl, hw) >= .9f;

        // First collect the texels that accept liquid, then share the volume over them,
        // so texels without a supporting surface don't lose part of the volume.
        List<Face> fs = new ArrayList<>();
        List<Integer> ix = new ArrayList<>();
        List<Float> w = new ArrayList<>();
        float total = 0;
        for (int a = -reach; a <= reach; a++) for (int b = -reach; b <= reach; b++) {
            Vec3 p = centre.add(u.scale(a / (double) N)).add(v.scale(b / (double) N));
            Vec3 d = p.subtract(centre).scale(N);
            double ea = d.dot(along) / hl;
            double eb = d.dot(across) / hw;
            double e = ea * ea + eb * eb;
            // Rim noise scales the ellipse distance by .72 to 1.28, pulling the edge in or out by
            // texel.
            if (fleck && !(a == 0 && b == 0)) e *= .72 + .56 * rimNoise(p);
            if (e > 1) continue;
            // Each texel finds its own supporting face.
            Face f = faceFor(level,
                    BlockPos.containing(p.subtract(Vec3.atLowerCornerOf(face.getUnitVec3i()).scale(.01))),
                    face, p);
            if (f == null) continue;
            // faceFor returns a face only when this texel is in range and masked, so idx is a
            // valid index here.
            int idx = idxFor(f, p.x, p.y, p.z);
            // Weight falls from 1 at the centre to .35 at the rim (e = 1).
            float wt = (float) (1 - .65 * e);
            fs.add(f); ix.add(idx); w.add(wt); total += wt;
        }
        if (fs.isEmpty()) {
            // Nothing took it: fall back to a single point deposit.
            depositPoint(level, centre, face, volume, ci, true);
            return;
        }
        long now = level.getGameTime();
        for (int k = 0; k < fs.size(); k++) {
            // Weights are divided by their total, so the deposits sum exactly to volume however
            // many texels accepted it.
            add(fs.get(k), ix.get(k), volume * w.get(k) / total, ci, now, true);
        }
    }

    /** 0..1, stable per world texel position. */
    private static double rimNoise(Vec3 p) {
        long h = ((long) Math.floor(p.x * N) * 73856093L)
                ^ ((long) Math.floor(p.y * N) * 19349663L)
                ^ ((long) Math.floor(p.z * N) * 83492791L);
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        // The low 16 bits are scaled to 0..1. The value depends only on the floored texel
        // coordinates.
        return (h & 0xFFFFL) / 65535.0;
    }

    /** The face of the block just behind {@code p}, looking back along the normal. */
    private static Face faceAt(ClientLevel level, Vec3 p, Direction face) {
        Vec3 n = Vec3.atLowerCornerOf(face.getUnitVec3i());
        return getOrCreate(level, BlockPos.containing(p.subtract(n.scale(0.01))), face);
    }

    /** Add a point deposit to the texel that supports it, if any. */
    private static void depositPoint(ClientLevel level, Vec3 p, Direction face, float volume, int ci, boolean fresh) {
        Vec3 n = Vec3.atLowerCornerOf(face.getUnitVec3i());
        BlockPos bp = BlockPos.containing(p.subtract(n.scale(0.01)));
        Face f = faceFor(level, bp, face, p);
        if (f == null) return; // no surface here
        int idx = idxFor(f, p.x, p.y, p.z);
        add(f, idx, volume, ci, level.getGameTime(), fresh);
    }

    /**
     * The face that supports a point, or null. Prefers the outer plane; falls back to the
     * inner plane when the point isn't on the outer one.
     */
    private static Face faceFor(ClientLevel level, BlockPos bp, Direction dir, Vec3 p) {
        Face f = getOrCreate(level, bp, dir, false);
        int idx = (f == null) ? -1 : idxFor(f, p.x, p.y, p.z);
        boolean fOk = idx >= 0 && f.mask[idx];
        // A point counts as on a plane when it is within .12 of it along the normal.
        if (fOk && onPlane(f, p)) return f;
        // Off the outer plane: try the inner plane.
        Face g = getOrCreate(level, bp, dir, true);
        if (g != null && onPlane(g, p)) {
            int gi = idxFor(g, p.x, p.y, p.z);
            return (gi >= 0 && g.mask[gi]) ? g : null;
        }
        return fOk ? f : null;
    }

    private static boolean onPlane(Face f, Vec3 p) {
        return Math.abs(axisCoord(f.dir, p)
                - axisCoord(f.dir, Vec3.atLowerCornerOf(f.pos)) - f.plane) < 0.12;
    }

    private static void add(Face f, int idx, float volume, int ci, long now, boolean fresh) {
        float before = f.vol[idx] + f.soak[idx];
        f.vol[idx] += volume;
        // wet is stored relative to f.base so it fits in an int, which holds about 2.1e9 ticks. It
        // restarts on a fresh deposit or on a texel that held under .05, so a small top-up of old
        // liquid doesn't make it look fresh.
        if (fresh || before < .05f) f.wet[idx] = (int) (now - f.base);
        // The colour switches when the texel was nearly empty or when the incoming volume is more
        // than half of what is there. For example, 0.6 arriving on 1.0 recolours the texel; 0.4
        // does not.
        if (before < .05f || volume > before * .5f) f.colIdx[idx] = (byte) ci;
        f.active = true;
        f.dirty = true;
        f.lastTouched = now;
    }

    /** In-plane texture axes of a face. */
    static Vec3 uAxis(Direction d) {
        // uAxis, vAxis, idxFor, texelWorld and texelLocal must share one mapping. On walls v
        // points down, so row 0 is the top.
        return switch (d) {
            case UP, DOWN, NORTH, SOUTH -> new Vec3(1, 0, 0);
            default -> new Vec3(0, 0, 1);   // WEST, EAST
        };
    }

    static Vec3 vAxis(Direction d) {
        return d.getAxis().isVertical() ? new Vec3(0, 0, 1) : new Vec3(0, -1, 0);
    }

    private static int idxFor(Face f, double x, double y, double z) {
        double lx = x - f.pos.getX(), ly = y - f.pos.getY(), lz = z - f.pos.getZ();
        double uu, vv;
        switch (f.dir) {
            case UP, DOWN -> {
                uu = lx;
                vv = lz; // u=+X, v=+Z
            }
            case NORTH, SOUTH -> {
                uu = lx;
                vv = 1 - ly; // u=+X, v=-Y
            }
            default -> {
                uu = lz;
                vv = 1 - ly; // WEST,EAST: u=+Z, v=-Y
            }
        }
        int i = (int) Math.floor(uu * N), j = (int) Math.floor(vv * N);
        // -1 means the point falls outside this block's face.
        if (i < 0 || i >= N || j < 0 || j >= N) return -1;
        return j * N + i;
    }

    /** World position of a texel in its face's plane. */
    static Vec3 texelWorld(Face f, int i, int j) {
        double uu = (i + 0.5) / N, vv = (j + 0.5) / N;
        double x = f.pos.getX(), y = f.pos.getY(), z = f.pos.getZ();
        return switch (f.dir) {
            case UP -> new Vec3(x + uu, y + f.plane, z + vv);
            case DOWN -> new Vec3(x + uu, y + f.plane, z + vv);
            case NORTH, SOUTH -> new Vec3(x + uu, y + 1 - vv, z + f.plane);
            default -> new Vec3(x + f.plane, y + 1 - vv, z + uu);
        };
    }

    // --- face collection -------------------------------------------------

    /** How fast surface blood dries, from the biome temperature and sky exposure. */
    static float climateDryRate(ClientLevel level, BlockPos p) {
        try {
            float t = level.getBiome(p).value().getBaseTemperature();
            // warmer biomes dry faster
            float r = 0.55f + 0.45f * Math.max(0f, Math.min(2f, t));
            r *= level.canSeeSky(p) ? 1.08f : .85f; // open air dries faster than shelter
            // The final rate is clamped to .45..1.6.
            return Math.max(.45f, Math.min(1.6f, r));
        } catch (Throwable e) {
            return 1f;
        }
    }

    /** Keys known to have no inner plane, so the inner-plane fallback isn't recomputed for them. */
    private static final Set<Key> NO_INNER = new HashSet<>();

    private static Face getOrCreate(ClientLevel level, BlockPos pos, Direction dir) {
        return getOrCreate(level, pos, dir, false);
    }

    private static Face getOrCreate(ClientLevel level, BlockPos pos, Direction dir, boolean inner) {
        // Inner planes use ordinals 6 to 11, so they never share a key with the outer face of the
        // same block and direction.
        Key k = new Key(pos.asLong(), dir.ordinal() + (inner ? 6 : 0));
        Face f = faces.get(k);
        if (f != null) return f.mask == null ? null : f; // null mask = no reachable face here

        if (inner && NO_INNER.contains(k)) return null;

        f = new Face(pos.immutable(), dir);
        f.inner = inner;
        if (!computeMask(level, f)) {
            if (inner) {
                // Past 20000 entries the whole cache is dropped rather than trimmed.
                if (NO_INNER.size() > 20000) NO_INNER.clear(); // keep the set bounded
                NO_INNER.add(k);
            }
            return null;
        }
        // Allocation may evict another face to free its slot. A failure here leaves nothing
        // cached, so the next call tries again.
        if (!allocSlot(f)) return null; // atlas full and nothing evictable
        f.base = level.getGameTime();
        // Climate is read from the block in front of the face, since the block itself is solid.
        f.dryRate = climateDryRate(level, pos.relative(dir));
        f.lastTouched = f.base;
        f.lastValidated = f.base;
        faces.put(k, f);
        return f;
    }

    private static boolean computeMask(ClientLevel level, Face f) {
        BlockState st = level.getBlockState(f.pos);
        f.state = st;
        if (st.isAir()) return false;
        // The collision shape is authoritative. Fall back to the visual shape only for snow
        // without one.
        VoxelShape shape = st.getCollisionShape(level, f.pos);
        // Snow layers can have an empty collision shape, so only for snow does the visual shape
        // take over. Every other block without a collision shape gets no face.
        if (shape.isEmpty() && SurfaceMaterial.of(st) == SurfaceMaterial.SNOW) {
            shape = st.getShape(level, f.pos);
        }
        if (shape.isEmpty()) return false;
        f.material = SurfaceMaterial.of(st);

        final Direction d = f.dir;
        final Vec3 n = Vec3.atLowerCornerOf(d.getUnitVec3i());
        final boolean positive = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;

        // The start value lies outside 0..1, so the first hit always replaces it.
        double best = positive ? -1 : 2; // outermost plane along the normal
        double[] coord = new double[NN];
        boolean any = false;
        for (int j = 0; j < N; j++) for (int i = 0; i < N; i++) {
            Vec3 c = texelLocal(d, i, j, positive ? 1.0 : 0.0);
            // Each ray starts .6 in front of the face's outer boundary and runs 1.7 back, crossing
            // the whole block, so recessed surfaces are found as well.
            Vec3 from = new Vec3(f.pos.getX(), f.pos.getY(), f.pos.getZ()).add(c).add(n.scale(.6));
            Vec3 to = from.subtract(n.scale(1.7));
            BlockHitResult hit = shape.clip(from, to, f.pos);
            int idx = j * N + i;
            // Only hits on surfaces facing this face's direction count. A ray that first hits a
            // side of the shape leaves its texel unset (NaN).
            if (hit == null || hit.getDirection() != d) {
                coord[idx] = Double.NaN;
                continue;
            }
            double cc = axisCoord(d, hit.getLocation()) - axisCoord(d, Vec3.atLowerCornerOf(f.pos));
            coord[idx] = cc;
            best = positive ? Math.max(best, cc) : Math.min(best, cc);
            any = true;
        }
        if (!any) return false;

        // Inner plane: the innermost hit plane. If it coincides with the outer one there is
        // no separate inner face.
        if (f.inner) {
            double inMin = positive ? 2 : -1;
            for (double c : coord) if (!Double.isNaN(c)) inMin = positive ? Math.min(inMin, c) : Math.max(inMin, c);
            // An innermost plane within .05 of the outer one is taken to be the same surface, so
            // no inner face is made.
            if (Math.abs(inMin - best) < .05) return false;
            best = inMin;
        }

        f.plane = (float) best;
        boolean[] mask = new boolean[NN];
        boolean anyExposed = false;

        // On a block boundary, texels covered by the neighbouring block's collision shape
        // are not exposed.
        BlockPos np = f.pos.relative(d);
        BlockState ns = level.getBlockState(np);
        VoxelShape nShape = ns.getCollisionShape(level, np);
        List<AABB> nBoxes = atBoundary(f.plane, positive) && !nShape.isEmpty()
                ? nShape.toAabbs() : List.of();

        for (int idx = 0; idx < NN; idx++) {
            if (Double.isNaN(coord[idx])) continue;
            // Hits more than .001 from the chosen plane lie on a lower step or in a crack and are
            // left out of this face's mask.
            if (Math.abs(coord[idx] - best) > .001) continue; // a crack or step, not this plane
            if (!nBoxes.isEmpty()) {
                // The test point is .02 in front of the texel and is taken relative to the
                // neighbouring block, because toAabbs returns boxes in that block's local
                // coordinates.
                Vec3 out = texelWorld(f, idx % N, idx / N).add(n.scale(.02)).subtract(Vec3.atLowerCornerOf(np));
                boolean covered = false;
                for (AABB bb : nBoxes) if (bb.contains(out)) { covered = true; break; }
                if (covered) continue;
            }
            mask[idx] = true;
            anyExposed = true;
        }
        if (!anyExposed) return false;
        f.mask = mask;
        return true;
    }

    /** Whether this plane lies on a block boundary, where a neighbouring block could cover it. */
    private static boolean atBoundary(float plane, boolean positive) {
        // A plane within .001 of the block's outer boundary counts as on it.
        return positive ? plane > .999f : plane < .001f;
    }

    private static double axisCoord(Direction d, Vec3 p) {
        return switch (d.getAxis()) {
            case X -> p.x;
            case Y -> p.y;
            case Z -> p.z;
        };
    }

    /** Block-local position of texel (i,j) in the plane {@code planeC} along {@code d}. */
    private static Vec3 texelLocal(Direction d, int i, int j, double planeC) {
        double uu = (i + 0.5) / N, vv = (j + 0.5) / N;
        return switch (d) {
            case UP, DOWN -> new Vec3(uu, planeC, vv);
            case NORTH, SOUTH -> new Vec3(uu, 1 - vv, planeC);
            default -> new Vec3(planeC, 1 - vv, uu);
        };
    }

    /** Find which existing face covers a floor point. Null = none. */
    private static Face floorFaceAt(ClientLevel level, double x, double y, double z) {
        double sy = BloodDecalManager.surfaceAt(level, x, z, y + .3);
        if (Double.isNaN(sy)) return null;
        BlockPos bp = BlockPos.containing(x, sy - .01, z);
        Vec3 p = new Vec3(x, sy - .004, z);
        // The outer floor face first, then the inner plane.
        Face f = faces.get(new Key(bp.asLong(), Direction.UP.ordinal()));
        if (f != null) {
            int idx = idxFor(f, x, y, z);
            if (idx >= 0 && f.mask[idx] && onPlane(f, p)) return f;
        }
        Face g = faces.get(new Key(bp.asLong(), Direction.UP.ordinal() + 6));
        return g != null ? g : f;
    }

    // --- the atlas: one 16x16 tile per face ------------------------------

    private static final Identifier ATLAS_RL =
            Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "surface/atlas");
    private static DynamicTexture atlasTex;
    private static final ArrayDeque<Integer> freeSlots = new ArrayDeque<>();

    private static void ensureAtlas() {
        if (atlasTex != null) return;
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, ATLAS, ATLAS, false);
        img.fillRect(0, 0, ATLAS, ATLAS, 0);
        atlasTex = new DynamicTexture(() -> "bbo", img);
        Minecraft.getInstance().getTextureManager().register(ATLAS_RL, atlasTex);
        freeSlots.clear();
        // 64 x 64 tiles give 4096 slots, each a 16 x 16 tile in the 1024 x 1024 atlas.
        for (int s = 0; s < TILES * TILES; s++) freeSlots.add(s);
    }

    /**
     * Eviction runs at most once per allocation. If the map is still at its limit afterwards the
     * face is added anyway, as long as a slot is free.
     */
    private static boolean allocSlot(Face f) {
        ensureAtlas();
        // Keep the face count under the configured limit as well as within the slot pool.
        if (faces.size() >= maxFaces() || freeSlots.isEmpty()) {
            evictOldest();
        }
        Integer s = freeSlots.poll();
        if (s == null) return false;
        f.slot = s;
        return true;
    }

    private static void releaseSlot(Face f) {
        if (f.slot < 0) return;
        // The tile is cleared before the slot is reused, so a new face never shows the old face's
        // pixels.
        if (atlasTex != null && atlasTex.getPixels() != null) {
            int ox = (f.slot % TILES) * N, oy = (f.slot / TILES) * N;
            atlasTex.getPixels().fillRect(ox, oy, N, N, 0);
            uploadTile(ox, oy);
        }
        freeSlots.add(f.slot);
        f.slot = -1;
    }

    /** Recycle the least-recently-touched inactive face, or failing that any oldest face. */
    private static void evictOldest() {
        Key victim = null;
        long oldest = Long.MAX_VALUE;
        // Prefer inactive faces.
        for (Map.Entry<Key, Face> e : faces.entrySet()) {
            Face f = e.getValue();
            if (!f.active && f.lastTouched < oldest) {
                oldest = f.lastTouched;
                victim = e.getKey();
            }
        }
        if (victim == null) {
            for (Map.Entry<Key, Face> e : faces.entrySet()) {
                if (e.getValue().lastTouched < oldest) {
                    oldest = e.getValue().lastTouched;
                    victim = e.getKey();
                }
            }
        }
        if (victim != null) {
            releaseSlot(faces.remove(victim));
        }
    }

    /** One 16x16 tile image, reused for every upload. */
    private static final NativeImage TILE = new NativeImage(N, N, false);

    /** Re-upload only the 16x16 tile that changed. */
    private static void uploadTile(int ox, int oy) {
        NativeImage src = atlasTex.getPixels();
        // Stage the tile, then write it into the GPU texture via the command encoder.
        for (int y = 0; y < N; y++) for (int x = 0; x < N; x++)
            TILE.setPixel(x, y, src.getPixel(ox + x, oy + y));
        // TILE is one shared image, so each upload overwrites it completely before writing.
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(atlasTex.getTexture(), TILE,
                0, 0, ox, oy);
    }

    // --- the surface as a liquid body ------------------------------------

    private static final Random RNG = new Random();

    /** Transfers to other faces, queued during the flow pass and run after it. */
    private static final List<Runnable> deferred = new ArrayList<>();

    public static void tick(ClientLevel level, long now) {
        // On a level change every face is dropped, and this tick does nothing more.
        if (level != lastLevel) {
            lastLevel = level;
            clear();
            return;
        }
        if (faces.isEmpty()) return;
        // Every 200 ticks (10 s) the negative cache is emptied, so a block that gained an inner
        // plane gets found.
        if ((now % 200) == 0) NO_INNER.clear(); // blocks change; re-check bare faces now and then
        final boolean flow = flowEnabled();
        // Flow moves this fraction of a texel's excess each tick. Viscosity 1 gives .3, viscosity
        // 2 gives .15, and viscosity is floored at .2.
        final float rate = 0.3f / Math.max(.2f, viscosity());
        final float life = lifeTicks();

        Iterator<Map.Entry<Key, Face>> it = faces.entrySet().iterator();
        // Snapshot the faces to process: flow can create faces mid-pass.
        List<Face> snapshot = new ArrayList<>();
        while (it.hasNext()) {
            Face f = it.next().getValue();

            // Re-validate about once a second rather than every tick.
            if (now - f.lastValidated >= 20) {
                f.lastValidated = now;
                // Faces in unloaded chunks are skipped for this tick but kept. lastValidated has
                // already moved on, so they are checked again in 20 ticks.
                if (!level.hasChunkAt(f.pos)) continue;
                // Comparing by reference is enough because Minecraft keeps one shared instance per
                // BlockState.
                if (level.getBlockState(f.pos) != f.state) {
                    boolean[] oldMask = f.mask;
                    if (!computeMask(level, f)) {
                        releaseSlot(f);
                        it.remove();
                        continue;
                    }
                    // Drop liquid on any texel that stopped being part of the plane.
                    if (oldMask != null) for (int k = 0; k < NN; k++) {
                        if (!f.mask[k]) {
                            f.vol[k] = 0;
                            f.soak[k] = 0;
                        }
                    }
                    f.dirty = true;
                }
                // An inactive face is dropped once it has gone untouched for life plus oxidation
                // time, the same span after which texelColor has faded every texel to zero. With
                // flow off or the face frozen, simulate never clears active, so those count too.
                if ((!f.active || !flow || f.thermal == 2) && now - f.lastTouched > life + oxidizeTicks()) {
                    releaseSlot(f);
                    it.remove();
                    continue;
                }
            }
            snapshot.add(f);
        }
        for (Face f : snapshot) {
            washAndSoak(level, f, now);
            if (flow && f.active) simulate(level, f, now, rate);
        }
        // Run the queued cross-face transfers in the same tick.
        for (Runnable r : deferred) r.run();
        deferred.clear();
    }

    private static void markDirty(Face f) {
        f.dirty = true;
    }

    /**
     * Thermal state of a face: 1 = hot (the block itself, fire or lava nearby),
     * 2 = cold (ice or a cold biome), 0 = normal.
     */
    static byte thermalState(ClientLevel level, Face f) {
        try {
            BlockPos front = f.pos.relative(f.dir);
            BlockState st = level.getBlockState(f.pos);
            // Hot: the surface itself, or fire or lava in front of it.
            if (st.is(Blocks.MAGMA_BLOCK) || st.is(Blocks.CAMPFIRE) || st.is(Blocks.SOUL_CAMPFIRE))
                return 1;
            for (BlockPos q : new BlockPos[]{front, front.north(), front.south(),
                    front.east(), front.west(), front.below()}) {
                BlockState qs = level.getBlockState(q);
                if (qs.is(Blocks.FIRE) || qs.is(Blocks.SOUL_FIRE)
                        || level.getFluidState(q).is(FluidTags.LAVA))
                    return 1;
            }
            // Cold: ice, or a cold biome.
            if (st.is(Blocks.ICE) || st.is(Blocks.PACKED_ICE) || st.is(Blocks.BLUE_ICE))
                return 2;
            if (level.getBiome(front).value().getBaseTemperature() < .15f) return 2;
            return 0; // NORMAL
        } catch (Throwable e) {
            return 0;
        }
    }

    private static void washAndSoak(ClientLevel level, Face f, long now) {
        // Wash and soak run every fourth tick, so each rate below applies once per 4 ticks.
        if ((now % 4) != 0) return; // every 4 ticks
        BlockPos front = f.pos.relative(f.dir);
        boolean water = level.getFluidState(front).is(FluidTags.WATER) || level.getFluidState(f.pos).is(FluidTags.WATER);
        // Rain reaches everything but ceilings, and only where it is actually raining.
        boolean rain = f.dir != Direction.DOWN
                && level.isRainingAt(front);
        boolean wallRain = rain && f.dir != Direction.UP; // walls wash more slowly

        // Re-read the heat around the face every 100 ticks.
        if (f.thermal < 0 || (now % 100) == 0) {
            byte th = thermalState(level, f);
            if (th != f.thermal) {
                f.thermal = th;
                // Heat dries 8 times faster and cold .3 times as fast. A normal face goes back to
                // its climate rate.
                f.dryRate = th == 1 ? 8f : th == 2 ? .3f : climateDryRate(level, front);
                markDirty(f);
            }
        }
        if (f.thermal == 1 && RNG.nextFloat() < .15f) {
            // smoke off a heated face
            Vec3 c = texelWorld(f, N / 2, N / 2);
            level.addParticle(ParticleTypes.SMOKE,
                    c.x, c.y + .05, c.z, 0, .03, 0);
        }
        // Rain dilution is tracked per face, rising in rain and fading after.
        if (rain && f.dilute < 1f) {
            // Dilution reaches 1 after 50 rainy passes (200 ticks) on floors and 100 on walls. It
            // takes 250 dry passes (1000 ticks) to fade fully.
            f.dilute = Math.min(1f, f.dilute + (wallRain ? .01f : .02f));
            markDirty(f);
        } else if (!rain && f.dilute > 0) {
            f.dilute = Math.max(0, f.dilute - .004f);
            markDirty(f);
        }
        float absorbency = f.material.absorbency();
        boolean changed = false;
        for (int k = 0; k < NN; k++) {
            if (!f.mask[k]) continue;
            float v = f.vol[k], s = f.soak[k];
            if (v <= 0 && s <= 0) continue;

            if (f.thermal == 1) v *= .88f; // heat evaporates surface liquid

            if (water) {
                v *= .8f;
                s *= .88f;
            } else if (rain) {
                if (wallRain) { v *= .985f; s *= .993f; }
                else { v *= .97f; s *= .985f; }
            }
            // Absorbent materials draw surface liquid into the soak layer up to their capacity.
            if (absorbency > .1f && v > 0) {
                // Soak capacity is 1.6 times absorbency. With absorbency .5, surface 1 and no
                // soak, one pass moves .125 into the soak layer.
                float cap = absorbency * 1.6f - s;
                if (cap > 0) {
                    float t = Math.min(cap, v * .25f * absorbency);
                    v -= t;
                    s += t;
                }
            }
            // Amounts under .01 are zeroed so the face can count as empty.
            if (v < .01f) v = 0;
            if (s < .01f) s = 0;
            if (v != f.vol[k] || s != f.soak[k]) {
                f.vol[k] = v;
                f.soak[k] = s;
                changed = true;
            }
        }
        if (changed) {
            f.dirty = true;
            f.lastTouched = now;
        }
    }

    /** Volume a texel holds before it starts to flow: per face direction, varied per texel and by viscosity. */
    private static float hold(Face f, int idx) {
        final float h;
        switch (f.dir) {
            case UP -> h = 1.0f;
            case DOWN -> h = 1.3f;
            default -> h = 0.45f; // walls hold less
        }
        // Stable per-texel roughness hashed from the face and texel index.
        int hash = (f.pos.hashCode() * 31 + f.dir.ordinal()) * 0x9E3779B9 + idx * 0x85EBCA6B;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        float rough = ((hash >>> 8) & 0xFF) / 255f;            // 0..1, stable
        // Hold scales the direction's base by 0.75 to 1.25 from roughness and by .6 + .4 *
        // viscosity, with viscosity floored at .2. At viscosity 1 a wall texel holds .34 to .56
        // and a floor texel .75 to 1.25.
        return h * (0.75f + 0.5f * rough)
                * (.6f + .4f * Math.max(.2f, viscosity()));
    }

    /** Moves each unclotted texel's volume above its hold, a fraction per tick. */
    private static void simulate(ClientLevel level, Face f, long now, float rate) {
        // Frozen faces don't flow.
        if (f.thermal == 2) return;
        final float clot = clotTicks();
        // Flow is accumulated in delta and applied after the loop, so every texel in this pass
        // reads the volumes as they were at the start of the tick, whatever order the texels are
        // visited in.
        float[] delta = new float[NN];
        boolean moved = false;
        boolean anyLiquid = false;
        for (int idx = 0; idx < NN; idx++) {
            if (!f.mask[idx] || f.vol[idx] <= 0) continue;
            // A texel whose age since it became wet exceeds the clot time keeps its volume. It
            // also doesn't count as liquid for the active flag below.
            if (now - f.base - f.wet[idx] > clot) continue; // clotted: stays put
            anyLiquid = true;

            // Only the volume above the texel's hold flows.
            final float excess = f.vol[idx] - hold(f, idx);
            if (excess <= .02f) continue;
            int i = idx % N, j = idx / N;
            float move = excess * rate;
            switch (f.dir) {
                case UP -> moved |= flowFloor(level, f, i, j, move, delta, now);
                // Ceilings get the whole excess rather than move, because flowCeiling works out
                // its own drip rate from age and viscosity.
                case DOWN -> moved |= flowCeiling(level, f, i, j, excess, delta, now);
                default -> moved |= flowWall(level, f, i, j, move, delta, now);
            }
        }
        if (moved) {
            for (int k = 0; k < NN; k++) {
                if (delta[k] != 0) f.vol[k] = Math.max(0, f.vol[k] + delta[k]);
            }
            f.dirty = true;
            f.lastTouched = now;
        }
        // No unclotted liquid left: the face goes inactive.
        if (!anyLiquid) f.active = false;
    }

    /** Spread across the floor plane; at a block's edge liquid moves onto the next floor or off the rim. */
    private static boolean flowFloor(ClientLevel level, Face f, int i, int j, float move, float[] delta, long now) {
        final int idx = j * N + i;
        final float lvl = f.vol[idx];
        // Flow toward lower neighbours only, so a level pool stays put.
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        float[] share = new float[4];
        float sum = 0;
        Object[] targets = new Object[4]; // Integer = texel, Object[] = cross-face target
        for (int d = 0; d < 4; d++) {
            int ni = i + dirs[d][0], nj = j + dirs[d][1];
            if (ni < 0 || ni >= N || nj < 0 || nj >= N) {
                // Off the block's edge: onto a floor at about the same height, or over the rim.
                Direction hd = dirs[d][0] > 0 ? Direction.EAST : dirs[d][0] < 0 ? Direction.WEST
                        : dirs[d][1] > 0 ? Direction.SOUTH : Direction.NORTH;
                Vec3 p = texelWorld(f, i, j).add(hd.getStepX() / 16.0, 0, hd.getStepZ() / 16.0);
                double ny = BloodDecalManager.surfaceAt(level, p.x, p.z, p.y + .5);
                // A neighbouring floor within .07 of this texel's height counts as level ground
                // and gets half the weight of a drop over the rim. A floor more than .07 higher
                // takes nothing.
                if (!Double.isNaN(ny) && Math.abs(ny - .004 - p.y) < .07) {
                    share[d] = lvl * .5f;
                    sum += share[d];
                    targets[d] = new Object[]{"floor", new Vec3(p.x, ny - .004, p.z)};
                } else if (Double.isNaN(ny) || !(ny - .004 > p.y + .07)) {
                    // No floor, or the floor steps down here: over the rim.
                    share[d] = lvl;
                    sum += lvl;
                    targets[d] = new Object[]{"brink", hd, i, j};
                }
                continue;
            }
            int nidx = nj * N + ni;
            if (!f.mask[nidx]) {
                // A lower inner plane next to this texel is a step down within the block.
                if (!f.inner) {
                    Face low = getOrCreate(level, f.pos, Direction.UP, true);
                    if (low != null && low.mask[nidx] && low.plane < f.plane - .05f) {
                        Direction hd = dirs[d][0] > 0 ? Direction.EAST : dirs[d][0] < 0 ? Direction.WEST
                                : dirs[d][1] > 0 ? Direction.SOUTH : Direction.NORTH;
                        share[d] = lvl;
                        sum += lvl;
                        targets[d] = new Object[]{"step", hd, i, j, nidx};
                    }
                }
                continue;
            }
            float diff = lvl - f.vol[nidx];
            if (diff <= .02f) continue; // deadband: a level pool is a fixed point
            share[d] = diff;
            sum += diff;
            targets[d] = nidx;
        }
        if (sum <= 0) return false;
        delta[idx] -= move;
        int ci = f.colIdx[idx];
        for (int d = 0; d < 4; d++) {
            if (targets[d] == null) continue;
            // move is shared out in proportion to each target's weight. For a texel inside the
            // block the weight is the height difference, and differences of .02 or less get
            // nothing.
            float amt = move * share[d] / sum;
            Object target = targets[d];
            if (target instanceof Integer nidx) {
                delta[nidx] += amt;
                if (f.vol[nidx] < .05f) { // a nearly clean texel takes the incoming colour and age
                    f.colIdx[nidx] = (byte) ci;
                    f.wet[nidx] = f.wet[idx];
                }
            } else {
                Object[] tgt = (Object[]) targets[d];
                if (tgt[0].equals("floor")) {
                    Vec3 p = (Vec3) tgt[1];
                    deferred.add(() -> depositPoint(level, p, Direction.UP, amt, ci, false));
                } else if (tgt[0].equals("step")) {
                    Direction sd = (Direction) tgt[1];
                    int si = (Integer) tgt[2], sj = (Integer) tgt[3], sn = (Integer) tgt[4];
                    deferred.add(() -> stepDown(level, f, sd, si, sj, sn, amt, ci));
                } else {
                    Direction hd = (Direction) tgt[1];
                    deferred.add(() -> overflowEdge(level, f, hd, i, j, amt, ci));
                }
            }
        }
        return true;
    }

    /** Liquid crossing a step within a block: onto the riser face if there is one, else onto the lower plane. */
    private static void stepDown(ClientLevel level, Face top, Direction hd, int i, int j, int nidx, float amt, int ci) {
        long now = level.getGameTime();
        Face riser = getOrCreate(level, top.pos, hd, true);
        if (riser != null) {
            // On north and south faces u runs along X, so the floor's column i lines up. On east
            // and west faces u runs along Z, which is the floor's j.
            int col = (hd == Direction.NORTH || hd == Direction.SOUTH) ? i : j;
            // Rows run top to bottom on walls because v points down, so the first masked row is
            // the topmost exposed texel.
            for (int row = 0; row < N; row++) {
                int idx = row * N + col;
                if (riser.mask[idx]) {
                    add(riser, idx, amt, ci, now, false);
                    return;
                }
            }
        }
        Face low = getOrCreate(level, top.pos, Direction.UP, true);
        if (low != null && low.mask[nidx]) add(low, nidx, amt, ci, now, false);
    }

    /** Overflow at a floor's edge: onto the side face below it, or a hanging drop off the rim. */
    private static void overflowEdge(ClientLevel level, Face floor, Direction hd, int i, int j, float amt, int ci) {
        Face side = getOrCreate(level, floor.pos, hd);
        Vec3 at = texelWorld(floor, i, j);
        if (side != null) {
            // Topmost exposed texel of the matching column on the side face.
            int col = (hd == Direction.NORTH || hd == Direction.SOUTH) ? i : j;
            for (int row = 0; row < N; row++) {
                int idx = row * N + col;
                if (side.mask[idx]) {
                    add(side, idx, amt, ci, level.getGameTime(), false);
                    return;
                }
            }
        }
        // The hanging drop is placed half a texel beyond the floor's edge, outside the block.
        Vec3 rim = at.add(hd.getStepX() * (1d / 32), 0, hd.getStepZ() * (1d / 32));
        BloodPendants.hang(level, rim, amt, palette(ci));
    }

    /**
     * Run down a wall one texel per step, with a small random sideways wander. Where the
     * wall's texels end the liquid lands on a floor just below or hangs as a drop; at the
     * bottom row it continues onto the block below.
     */
    private static boolean flowWall(ClientLevel level, Face f, int i, int j, float move, float[] delta, long now) {
        final int idx = j * N + i;
        final int ci = f.colIdx[idx];

        int ni = i;
        float r = RNG.nextFloat();
        // Occasional sideways step.
        if (r < 0.1f && i > 0) ni = i - 1;
        else if (r > 0.9f && i < N - 1) ni = i + 1;

        int nj = j + 1;

        if (nj < N) {
            int nidx = nj * N + ni;
            // When the diagonal texel is masked out, the straight-down texel is tried before
            // treating the spot below as open.
            if (!f.mask[nidx]) nidx = nj * N + i; // straight down, then
            if (f.mask[nidx]) {
                delta[idx] -= move;
                delta[nidx] += move;
                if (f.vol[nidx] < .05f) { f.colIdx[nidx] = (byte) ci; f.wet[nidx] = f.wet[idx]; }
                return true;
            }
            // Below is open: land on a floor close beneath, or hang a drop.
            delta[idx] -= move;
            // The drop point is half a texel below and half a texel out from the wall, so the
            // floor lookup and any hanging drop sit in front of the surface.
            Vec3 p = texelWorld(f, i, j).add(0, -1d / 32, 0)
                    .add(Vec3.atLowerCornerOf(f.dir.getUnitVec3i()).scale(1d / 32));
            double sy = BloodDecalManager.surfaceAt(level, p.x, p.z, p.y + .02);
            if (!Double.isNaN(sy) && p.y - (sy - .004) < 0.08) {
                Vec3 q = new Vec3(p.x, sy - .004, p.z);
                deferred.add(() -> depositPoint(level, q, Direction.UP, move, ci, false));
            } else {
                deferred.add(() -> BloodPendants.hang(level, p, move, palette(ci)));
            }
            return true;
        }

        // Bottom row: continue below the block.
        delta[idx] -= move;
        deferred.add(() -> wallBottom(level, f, i, move, ci));
        return true;
    }

    /** Run off the foot: the wall below if it has texels, else the floor under it, else a hanging drop. */
    private static void wallBottom(ClientLevel level, Face f, int col, float amt, int ci) {
        long now = level.getGameTime();
        Face below = getOrCreate(level, f.pos.below(), f.dir);
        if (below != null) {
            for (int row = 0; row < N; row++) {
                int idx = row * N + col;
                if (below.mask[idx]) {
                    add(below, idx, amt, ci, now, false);
                    return;
                }
            }
        }
        // No wall below: a floor close beneath, or a hanging drop.
        Vec3 p = texelWorld(f, col, N - 1);
        Vec3 n = Vec3.atLowerCornerOf(f.dir.getUnitVec3i());
        Vec3 foot = p.add(n.scale(1d / 32));
        double fy = BloodDecalManager.surfaceAt(level, foot.x, foot.z, p.y + .02);
        // The bottom texel centre sits half a texel above the block's base, so subtracting a texel
        // measures from just below the foot. A floor within .08 of that catches the liquid.
        if (!Double.isNaN(fy) && p.y - 1d / N - (fy - .004) < 0.08) {
            depositPoint(level, new Vec3(foot.x, fy - .004, foot.z), Direction.UP, amt, ci, false);
            return;
        }
        BloodPendants.hang(level, p.add(n.scale(1d / 32)).add(0, -1d / 32, 0), amt, palette(ci));
    }

    /** Excess liquid on a ceiling drips off as hanging drops, less as it clots. */
    private static boolean flowCeiling(ClientLevel level, Face f, int i, int j, float excess, float[] delta, long now) {
        final int idx = j * N + i;
        if (excess < .08f) return false;
        // Fluidity falls off with age toward the clot time.
        float age = (now - f.base - f.wet[idx]);
        float fluid = Math.max(0, 1 - age / Math.max(1f, clotTicks()));
        // The drip rate falls with the square of remaining fluidity. With excess 1 and viscosity
        // 1, a fresh drop sheds .035 per tick; halfway to the clot time it sheds .00875, which is
        // still above the .002 cutoff.
        float v = excess * 0.035f * fluid * fluid / Math.max(0.2f, viscosity());
        if (v < 0.002f) return false; // too little to drip
        delta[idx] -= v;
        int ci = f.colIdx[idx];
        Vec3 p = texelWorld(f, i, j);
        deferred.add(() -> BloodPendants.hang(level, p, v, palette(ci)));
        return true;
    }

    /** @see BloodChemistry#dryness */
    static float dryness(Face f, int idx, long now) {
        // Age is scaled by the face's drying rate before it reaches BloodChemistry.
        return BloodChemistry.dryness((now - f.base - f.wet[idx]) * f.dryRate, f.vol[idx] + f.soak[idx]);
    }

    // --- rendering -------------------------------------------------------

    /** Quantised alpha levels a texel can show. */
    private static final float[] ALPHA_STEPS = {0f, .38f, .58f, .78f, .92f};

    private static int texelColor(Face f, int idx, long now, float life, float shade) {
        float v = f.vol[idx], s = f.soak[idx];
        float tot = v + s;
        if (tot < .02f || !f.mask[idx]) {
            // Resetting shown makes a texel that refills climb the alpha steps from zero.
            f.shown[idx] = 0;
            return 0;
        }

        float[] species = palette(f.colIdx[idx]);
        float dry = dryness(f, idx, now);
        float[] c = BloodChemistry.blood(species, dry, BloodChemistry.oxygenation(dry));
        float r = c[0], g = c[1], b = c[2];

        // Deeper liquid reads darker rather than more opaque.
        float dark = Math.max(.72f, 1f / (1f + .08f * Math.max(0, tot - 1.5f)));
        // Soaked-in blood is darker.
        float soakFrac = tot > 0 ? s / tot : 0;
        dark *= 1f - .25f * soakFrac;
        // Snow that has soaked blood takes a pink tint.
        if (f.material == SurfaceMaterial.SNOW && soakFrac > .3f) {
            r = r * .6f + .36f;
            g = g * .6f + .12f;
            b = b * .6f + .14f;
        }

        r *= dark;
        g *= dark;
        b *= dark;
        // Heated, dried blood goes dark; frozen blood gets a cold tint.
        if (f.thermal == 1 && dry > .5f) {
            r *= .42f;
            g *= .4f;
            b *= .4f;
        } else if (f.thermal == 2) {
            r = r * .78f + .03f;
            g = g * .78f + .04f;
            b = b * .78f + .08f;
        }
        // Rain dilution pales the surface liquid.
        if (f.dilute > 0f && v > .05f) {
            float dl = f.dilute * .55f * (v / tot);
            r = r * (1 - dl) + .62f * dl;
            g = g * (1 - dl) + .2f * dl;
            b = b * (1 - dl) + .22f * dl;
        }
        // A dried stain is darker at its edge.
        if (dry > .45f && isStainEdge(f, idx)) {
            r *= .78f;
            g *= .78f;
            b *= .78f;
        }
        // Occasional bright highlight on deep, fresh liquid over non-porous surfaces.
        if (v > 1.1f && dry < .3f && !f.material.porous()) {
            int h = idx * -1640531535 + f.pos.hashCode() * 0x85EBCA6B + f.dir.ordinal();
            h ^= h >>> 16;
            h *= 0x7FEB352D;
            h ^= h >>> 15;
            h *= 0x846CA68B;
            h ^= h >>> 16;
            // Roughly one texel in 32 gets the highlight, and always the same ones.
            if ((h & 0x1F) == 0) {
                r = r * 1.35f + .06f;
                g = g * 1.2f + .03f;
                b = b * 1.2f + .03f;
            }
        }

        // Coverage alpha from the total liquid.
        float a = 1f - (float) Math.exp(-1.7 * tot);
        // Mostly soaked texels are capped in opacity.
        if (soakFrac > .5f) a = Math.min(a, .62f);
        // Fade out over the back half of the stain's life.
        float age = now - f.base - f.wet[idx];
        // Fading starts half a life after oxidation and reaches zero at oxidizeTicks() + life.
        // With the default 240 s and 900 s that is 4800 + 9000 = 13800 ticks to start and 22800
        // ticks to vanish. This matches the expiry in tick.
        float fadeStart = oxidizeTicks() + life * .5f;
        if (age > fadeStart) {
            a *= Math.max(0, 1 - (age - fadeStart) / (life * .5f));
        }

        // Quantise onto ALPHA_STEPS with hysteresis so a texel near a boundary doesn't flicker.
        int step = f.shown[idx];
        while (step < ALPHA_STEPS.length - 1 && a >= ALPHA_STEPS[step + 1] - .08f + .05f) step++;
        while (step > 0 && a < ALPHA_STEPS[step] - .08f - .05f) step--;
        f.shown[idx] = (byte) step;
        float q = ALPHA_STEPS[step];
        if (q <= 0) return 0;

        r *= shade;
        g *= shade;
        b *= shade;
        return BloodColors.abgr((int) (q * 255), clamp8(r), clamp8(g), clamp8(b));
    }

    /** A texel next to an exposed texel that holds almost nothing. */
    private static boolean isStainEdge(Face f, int idx) {
        int x = idx % N, y = idx / N;
        int[][] nb = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
        for (int[] q : nb) {
            if (q[0] < 0 || q[0] >= N || q[1] < 0 || q[1] >= N) continue;
            int j = q[1] * N + q[0];
            if (f.mask[j] && f.vol[j] + f.soak[j] < .04f) return true;
        }
        return false;
    }

    private static int clamp8(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255)));
    }

    // --- colour ----------------------------------------------------------

    /** Palette index for a colour (0 = red). */
    private static int colorIndex(float[] c) {
        if (c == null || BloodChemistry.isRed(c)) {
            if (palette.isEmpty()) palette.add(BloodDecalManager.RED_COLOR);
            return 0;
        }
        if (palette.isEmpty()) palette.add(BloodDecalManager.RED_COLOR);
        for (int i = 0; i < palette.size(); i++) {
            float[] p = palette.get(i);
            // Colours match only when all three components are exactly equal.
            if (p[0] == c[0] && p[1] == c[1] && p[2] == c[2]) return i;
        }
        // Indices stop at 126 so they stay positive in a signed byte. Colours past that are drawn
        // as red.
        if (palette.size() >= 127) return 0; // indices must fit in a byte
        palette.add(c);
        return palette.size() - 1;
    }

    static float[] palette(int i) {
        if (palette.isEmpty()) palette.add(BloodDecalManager.RED_COLOR);
        return (i >= 0 && i < palette.size()) ? palette.get(i) : palette.get(0);
    }

    // --- render ----------------------------------------------------------

    private static long lastRecolor = 0;

    public static void render(BloodBuffers buffer, Matrix4f mat, ClientLevel level, Vec3 cam, double maxD2, long now) {
        if (faces.isEmpty()) return;
        ensureAtlas();
        final NativeImage img = atlasTex.getPixels();
        if (img == null) return;
        final float life = lifeTicks();

        // Recolour every face once a second so drying shows even on untouched faces.
        boolean recolorAll = now - lastRecolor >= 20;
        if (recolorAll) lastRecolor = now;

        final VertexConsumer vc = buffer.getBuffer(BloodRenderType.decal(ATLAS_RL));
        for (Face f : faces.values()) {
            if (f.slot < 0) continue;
            if (f.dirty || recolorAll) {
                // directional shading per face
                float shade = level.cardinalLighting().byFace(f.dir);
                int ox = (f.slot % TILES) * N, oy = (f.slot / TILES) * N;
                for (int idx = 0; idx < NN; idx++) {
                    img.setPixelABGR(ox + idx % N, oy + idx / N, texelColor(f, idx, now, life, shade));
                }
                uploadTile(ox, oy);
                f.dirty = false;
            }
            Vec3 c = texelWorld(f, N / 2, N / 2);
            // Tiles are updated before the distance cull, so a face coming back into range already
            // shows current colours.
            if (c.distanceToSqr(cam) > maxD2) continue;
            emitFace(vc, mat, level, f);
        }
    }

    /** One world face, textured from its tile and lifted slightly off the surface. */
    private static void emitFace(VertexConsumer vc, Matrix4f mat, ClientLevel level, Face f) {
        float u0 = (f.slot % TILES) * N / (float) ATLAS;
        float v0 = (f.slot / TILES) * N / (float) ATLAS;
        // One tile is 1/64 of the atlas in each UV direction.
        float du = 1f / TILES;           // one tile's width in UV
        final Vec3 n = Vec3.atLowerCornerOf(f.dir.getUnitVec3i());
        // The quad is lifted .0025 along the normal to keep it off the block surface it covers.
        double off = 0.0025;
        Vec3 u = uAxis(f.dir), v = vAxis(f.dir);
        // Texel (0,0)'s centre minus half a texel is the quad's corner.
        Vec3 origin = texelWorld(f, 0, 0).subtract(u.scale(.5 / N)).subtract(v.scale(.5 / N)).add(n.scale(off));
        // u and v have unit length, so the quad covers the whole block face in the face's plane.
        Vec3 a = origin, b = origin.add(u), c = origin.add(u).add(v), d = origin.add(v);
        // Light from the block in front, unless the plane lies inside the block itself.
        int light = BloodRenderType.light(level, f.plane > .001f && f.plane < .999f
                ? f.pos : f.pos.relative(f.dir));
        vtx(vc, mat, a, u0, v0, light);
        vtx(vc, mat, b, u0 + du, v0, light);
        vtx(vc, mat, c, u0 + du, v0 + du, light);
        vtx(vc, mat, d, u0, v0 + du, light);
    }

    private static void vtx(VertexConsumer vc, Matrix4f mat, Vec3 p, float u, float v, int light) {
        // A fixed upward normal for every face.
        vc.addVertex(mat, (float) p.x, (float) p.y, (float) p.z)
                .setColor(1f, 1f, 1f, 1f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0f, 1f, 0f);
    }
}
