// Stand-in for AABB (net.minecraft.world.phys): an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.Direction;

public class AABB {
    private static final Direction[] ENTRY = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB expandTowards(Vec3 v) { return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z), maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z)); }

    /** How far {@code box} can move by d along the axis (0 x, 1 y, 2 z) before it meets this box; boxes already overlapping do not stop it. */
    public double clipAlong(AABB box, int axis, double d) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ}, blo = {box.minX, box.minY, box.minZ}, bhi = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) if (i != axis && (bhi[i] <= lo[i] + 1e-7 || blo[i] >= hi[i] - 1e-7)) return d;
        if (d > 0 && bhi[axis] <= lo[axis] + 1e-7) return Math.min(d, lo[axis] - bhi[axis]);
        if (d < 0 && blo[axis] >= hi[axis] - 1e-7) return Math.max(d, hi[axis] - blo[axis]);
        return d;
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public boolean contains(Vec3 p) { return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ; }
    public boolean intersects(AABB o) { return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ; }

    /** Where the segment a to b enters this box; empty if it misses or starts inside. */
    public Optional<Vec3> clip(Vec3 a, Vec3 b) {
        double t = enter(a, b, null);
        return Double.isNaN(t) ? Optional.empty() : Optional.of(a.add(b.subtract(a).scale(t)));
    }

    /** Fraction (0..1) of a to b where it enters this box, NaN if it misses or starts inside; face[0] gets the side entered. */
    public double enter(Vec3 a, Vec3 b, Direction[] face) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ}, p = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double t0 = Double.NEGATIVE_INFINITY, t1 = 1;
        Direction f = null;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (p[i] < lo[i] || p[i] > hi[i]) return Double.NaN;
                continue;
            }
            boolean up = d[i] > 0;
            double ta = ((up ? lo[i] : hi[i]) - p[i]) / d[i], tb = ((up ? hi[i] : lo[i]) - p[i]) / d[i];
            if (ta > t0) { t0 = ta; f = ENTRY[i * 2 + (up ? 0 : 1)]; }
            t1 = Math.min(t1, tb);
        }
        if (f == null || t0 < 0 || t0 > t1) return Double.NaN;
        if (face != null) face[0] = f;
        return t0;
    }

    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
