/*
 * Sorts a block into one of eight coarse material buckets by comparing its sound type with fixed
 * groups, then derives absorbency, a porous flag and an RGB tint from that bucket. The checks run
 * in a fixed order, snow first and stone last, the first match wins, and any unlisted sound type
 * falls to DEFAULT.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

// Rough surface material of a block, classified from its sound type.
public enum SurfaceMaterial {
    /**
     * Both switch expressions below have no default branch, so a new constant will not compile
     * until it has a case in each.
     */
    WOOD, STONE, METAL, GLASS, DIRT, ORGANIC, SNOW, DEFAULT;

    /**
     * The comparisons test identity with ==, so a SoundType instance that is not one of the listed
     * constants maps to DEFAULT.
     */
    public static SurfaceMaterial of(BlockState state) {
        SoundType s = state.getSoundType();
        if (s == SoundType.SNOW || s == SoundType.POWDER_SNOW) return SNOW;
        if (s == SoundType.WOOD || s == SoundType.NETHER_WOOD || s == SoundType.CHERRY_WOOD
                || s == SoundType.BAMBOO || s == SoundType.BAMBOO_WOOD
                || s == SoundType.LADDER || s == SoundType.SCAFFOLDING) return WOOD;
        if (s == SoundType.METAL || s == SoundType.COPPER || s == SoundType.CHAIN
                || s == SoundType.NETHERITE_BLOCK || s == SoundType.ANVIL
                || s == SoundType.LANTERN) return METAL;
        if (s == SoundType.GLASS || s == SoundType.AMETHYST) return GLASS;
        if (s == SoundType.GRAVEL || s == SoundType.SAND || s == SoundType.MUD
                || s == SoundType.SOUL_SAND || s == SoundType.SOUL_SOIL
                || s == SoundType.ROOTED_DIRT || s == SoundType.NYLIUM) return DIRT;
        if (s == SoundType.GRASS || s == SoundType.WET_GRASS || s == SoundType.WOOL
                || s == SoundType.CROP || s == SoundType.MOSS || s == SoundType.HONEY_BLOCK
                || s == SoundType.SLIME_BLOCK || s == SoundType.SWEET_BERRY_BUSH
                || s == SoundType.VINE || s == SoundType.NETHER_SPROUTS) return ORGANIC;
        if (s == SoundType.STONE || s == SoundType.DEEPSLATE || s == SoundType.CALCITE
                || s == SoundType.TUFF || s == SoundType.BASALT || s == SoundType.NETHERRACK
                || s == SoundType.NETHER_BRICKS || s == SoundType.DRIPSTONE_BLOCK) return STONE;
        return DEFAULT;
    }

    // 0 = sheds off, 1 = soaks in.
    public float absorbency() {
        return switch (this) {
            case SNOW -> 0.9F;
            case DIRT -> 0.7F;
            case ORGANIC -> 0.85F;
            case WOOD -> 0.5F;
            case STONE -> 0.15F;
            case DEFAULT -> 0.3F;
            case METAL, GLASS -> 0.05F;
        };
    }

    // true when absorbency is above 0.45
    public boolean porous() {
        // SNOW, ORGANIC, DIRT and WOOD (0.5) are porous; STONE, DEFAULT, METAL and GLASS are not.
        return absorbency() > 0.45F;
    }

    // RGB tint for the material
    public float[] holeTint() {
        // Each call builds a new array, so a caller may change the one it gets without affecting
        // later calls; STONE and DEFAULT share the same values.
        return switch (this) {
            case WOOD -> new float[]{0.34F, 0.24F, 0.15F};
            case DIRT -> new float[]{0.32F, 0.25F, 0.18F};
            case ORGANIC -> new float[]{0.30F, 0.27F, 0.20F};
            case SNOW -> new float[]{0.74F, 0.78F, 0.86F};
            case METAL -> new float[]{0.60F, 0.63F, 0.70F};
            case GLASS -> new float[]{0.82F, 0.88F, 0.94F};
            case STONE, DEFAULT -> new float[]{0.72F, 0.72F, 0.74F};
        };
    }
}
