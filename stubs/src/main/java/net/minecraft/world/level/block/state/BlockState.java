// Stand-in for BlockState (net.minecraft.world.level.block.state): one state of a block with its shapes.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final String props;
    private final VoxelShape shape, collision;

    public BlockState(Block block, String props, VoxelShape shape, VoxelShape collision) {
        this.block = block; this.props = props; this.shape = shape; this.collision = collision;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }
    public SoundType getSoundType() { return block.sound; }
    public FluidState getFluidState() { return block.fluid; }
    /**
     * Ignores level and pos and returns the shape fixed at creation, while the real one can depend
     * on the position, as with offset plants.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return shape; }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return collision; }

    @Override public String toString() { return block + (props.isEmpty() ? "" : "[" + props + "]"); }
}
