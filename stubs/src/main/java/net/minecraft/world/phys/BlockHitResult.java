// Stand-in for BlockHitResult (net.minecraft.world.phys): a ray hit on a block face, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;

    private BlockHitResult(Vec3 location, Direction direction, BlockPos pos, Type type) {
        super(location, type);
        this.direction = direction;
        this.pos = pos;
    }

    /**
     * Has no inside flag, which the real BlockHitResult carries.
     */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos) { this(location, direction, pos, Type.BLOCK); }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) { return new BlockHitResult(location, direction, pos, Type.MISS); }

    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
}
