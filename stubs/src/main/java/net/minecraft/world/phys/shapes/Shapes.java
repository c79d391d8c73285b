// Stand-in for Shapes (net.minecraft.world.phys.shapes): making and combining voxel shapes.
package net.minecraft.world.phys.shapes;

import java.util.function.ToDoubleFunction;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {}

    /** The full block. */
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape create(AABB box) { return new VoxelShape(box); }

    /** Whether op(in a, in b) holds anywhere: the box edges cut space into cells, each tested at its middle. */
    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        double[] xs = cuts(a, b, x -> x.minX, x -> x.maxX), ys = cuts(a, b, x -> x.minY, x -> x.maxY), zs = cuts(a, b, x -> x.minZ, x -> x.maxZ);
        for (int i = 1; i < xs.length; i++) for (int j = 1; j < ys.length; j++) for (int k = 1; k < zs.length; k++) {
            Vec3 m = new Vec3((xs[i - 1] + xs[i]) / 2, (ys[j - 1] + ys[j]) / 2, (zs[k - 1] + zs[k]) / 2);
            if (op.apply(a.contains(m), b.contains(m))) return true;
        }
        return false;
    }

    private static double[] cuts(VoxelShape a, VoxelShape b, ToDoubleFunction<AABB> lo, ToDoubleFunction<AABB> hi) {
        return Stream.concat(a.toAabbs().stream(), b.toAabbs().stream())
                .flatMapToDouble(x -> DoubleStream.of(lo.applyAsDouble(x), hi.applyAsDouble(x))).sorted().distinct().toArray();
    }
}
