// Stand-in for Blocks (net.minecraft.world.level.block): the blocks of the stand-in world, by name too.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private Blocks() {}

    public static final Map<String, Block> BY_NAME = new HashMap<>();
    private static final VoxelShape NONE = new VoxelShape(), FULL = Shapes.block();

    public static final Block AIR = reg("air", SoundType.STONE, NONE, NONE);
    public static final Block STONE = full("stone", SoundType.STONE);
    public static final Block SMOOTH_STONE = full("smooth_stone", SoundType.STONE);
    public static final Block GRASS_BLOCK = full("grass_block", SoundType.GRASS);
    public static final Block DIRT = full("dirt", SoundType.GRAVEL);
    public static final Block SAND = full("sand", SoundType.SAND);
    public static final Block OAK_PLANKS = full("oak_planks", SoundType.WOOD);
    public static final Block IRON_BLOCK = full("iron_block", SoundType.METAL);
    public static final Block GLASS = full("glass", SoundType.GLASS);
    public static final Block GLOWSTONE = full("glowstone", SoundType.GLASS);
    public static final Block BARRIER = full("barrier", SoundType.STONE);
    public static final Block WHITE_WOOL = full("white_wool", SoundType.WOOL);
    public static final Block SPONGE = full("sponge", SoundType.GRASS);
    public static final Block WET_SPONGE = full("wet_sponge", SoundType.GRASS);
    public static final Block MAGMA_BLOCK = full("magma_block", SoundType.STONE);
    public static final Block ICE = full("ice", SoundType.GLASS);
    public static final Block PACKED_ICE = full("packed_ice", SoundType.GLASS);
    public static final Block BLUE_ICE = full("blue_ice", SoundType.GLASS);
    public static final Block DIRT_PATH = reg("dirt_path", SoundType.GRASS, box(0, 0, 0, 16, 15, 16), box(0, 0, 0, 16, 15, 16));
    public static final Block FARMLAND = reg("farmland", SoundType.GRAVEL, box(0, 0, 0, 16, 15, 16), box(0, 0, 0, 16, 15, 16));
    public static final Block WHITE_CARPET = reg("white_carpet", SoundType.WOOL, box(0, 0, 0, 16, 1, 16), box(0, 0, 0, 16, 1, 16));
    /**
     * Only the one-layer state, while the real snow block has layers 1 to 8, the first of them
     * with no collision, as here.
     */
    public static final Block SNOW = reg("snow", SoundType.SNOW, box(0, 0, 0, 16, 2, 16), NONE);
    public static final Block FIRE = reg("fire", SoundType.WOOL, NONE, NONE);
    public static final Block SOUL_FIRE = reg("soul_fire", SoundType.WOOL, NONE, NONE);
    public static final Block CAMPFIRE = reg("campfire", SoundType.WOOD, box(0, 0, 0, 16, 7, 16), box(0, 0, 0, 16, 7, 16));
    public static final Block SOUL_CAMPFIRE = reg("soul_campfire", SoundType.WOOD, box(0, 0, 0, 16, 7, 16), box(0, 0, 0, 16, 7, 16));
    /**
     * A single state with no properties, while the real water and lava blocks each have sixteen
     * level states.
     */
    public static final Block WATER = fluid("water");
    public static final Block LAVA = fluid("lava");
    public static final Block SMOOTH_STONE_SLAB = slab("smooth_stone_slab", SoundType.STONE);
    public static final Block STONE_SLAB = slab("stone_slab", SoundType.STONE);
    public static final Block STONE_STAIRS = stairs("stone_stairs", SoundType.STONE);
    public static final Block OAK_STAIRS = stairs("oak_stairs", SoundType.WOOD);

    /** A box given in sixteenths of a block. */
    private static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    private static Block add(Block b) { BY_NAME.put(b.name, b); return b; }
    private static Block reg(String name, SoundType s, VoxelShape shape, VoxelShape collision) { return add(new Block(name, s, FluidState.EMPTY).state("", shape, collision)); }
    private static Block full(String name, SoundType s) { return reg(name, s, FULL, FULL); }
    private static Block fluid(String name) { return add(new Block(name, SoundType.STONE, new FluidState(Identifier.withDefaultNamespace(name))).state("", NONE, NONE)); }

    /**
     * No waterlogged property, which the real slabs have.
     */
    private static Block slab(String name, SoundType s) {
        VoxelShape bottom = box(0, 0, 0, 16, 8, 16), top = box(0, 8, 0, 16, 16, 16);
        return add(new Block(name, s, FluidState.EMPTY).state("type=bottom", bottom, bottom).state("type=top", top, top).state("type=double", FULL, FULL));
    }

    /** Bottom-half stairs: a slab plus the upper half on the side they face. */
    private static Block stairs(String name, SoundType s) {
        Block b = new Block(name, s, FluidState.EMPTY);
        AABB base = new AABB(0, 0, 0, 1, .5, 1);
        VoxelShape n = new VoxelShape(base, new AABB(0, .5, 0, 1, 1, .5)), so = new VoxelShape(base, new AABB(0, .5, .5, 1, 1, 1));
        VoxelShape w = new VoxelShape(base, new AABB(0, .5, 0, .5, 1, 1)), e = new VoxelShape(base, new AABB(.5, .5, 0, 1, 1, 1));
        // Only the four facings, with no top half, inner or outer corners or waterlogging, all of
        // which the real stairs have.
        return add(b.state("facing=north", n, n).state("facing=south", so, so).state("facing=west", w, w).state("facing=east", e, e));
    }
}
