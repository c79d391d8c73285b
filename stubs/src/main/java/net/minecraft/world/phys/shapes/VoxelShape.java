// Stand-in for VoxelShape (net.minecraft.world.phys.shapes): a block's shape as boxes in 0..1 block space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(AABB... boxes) { this.boxes = List.of(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    boolean contains(Vec3 local) { return boxes.stream().anyMatch(b -> b.contains(local)); }

    /** The nearest face where the world-space segment from-to enters this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.POSITIVE_INFINITY;
        Direction[] f = new Direction[1];
        Direction face = null;
        for (AABB b : boxes) {
            double t = b.move(pos.getX(), pos.getY(), pos.getZ()).enter(from, to, f);
            if (t < best) { best = t; face = f[0]; }
        }
        return face == null ? null : new BlockHitResult(from.add(to.subtract(from).scale(best)), face, pos);
    }
}
