package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Tests a hit point against the hit block's actual shape rather than assuming a full cube, so partial
// blocks only count where they really have material.
final class SurfaceGeometry {

    private SurfaceGeometry() {
    }

    // Does a small probe box, nudged just inside `face` of `pos` at the hit point, overlap the block's shape?
    static boolean isOnSolidFace(BlockGetter level, BlockPos pos, Vec3 hit, Direction face) {
        BlockState state = level.getBlockState(pos);
        VoxelShape shape = state.getShape(level, pos);
        // Shapes with no collision, such as air, never count as solid.
        if (shape.isEmpty()) return false;
        // Coordinates are made block-local, because the VoxelShape is in 0..1 block space. The
        // point is moved 0.02 against the face normal, into the block.
        double rx = (hit.x - pos.getX()) - face.getStepX() * 0.02;
        double ry = (hit.y - pos.getY()) - face.getStepY() * 0.02;
        double rz = (hit.z - pos.getZ()) - face.getStepZ() * 0.02;
        final double r = 0.03;
        // A 0.06-wide box. For an UP hit at y + 1 it spans 0.95 to 1.01, so a bottom slab topped
        // at 0.5 does not match.
        AABB probe = new AABB(rx - r, ry - r, rz - r, rx + r, ry + r, rz + r);
        return Shapes.joinIsNotEmpty(shape, Shapes.create(probe), BooleanOp.AND);
    }
}
