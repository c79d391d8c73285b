// Stand-in for Block (net.minecraft.world.level.block): a block kind with its sound, fluid and states.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public final String name;
    public final SoundType sound;
    public final FluidState fluid;
    private final Map<String, BlockState> states = new LinkedHashMap<>();

    public Block(String name, SoundType sound, FluidState fluid) { this.name = name; this.sound = sound; this.fluid = fluid; }

    /** Adds the state with these properties ("" when it has none, else e.g. "facing=west"); the first one is the default. */
    public Block state(String props, VoxelShape shape, VoxelShape collision) { states.put(props, new BlockState(this, props, shape, collision)); return this; }

    public BlockState state(String props) { return states.get(props); }
    public BlockState defaultBlockState() { return states.values().iterator().next(); }

    @Override public String toString() { return "minecraft:" + name; }
}
