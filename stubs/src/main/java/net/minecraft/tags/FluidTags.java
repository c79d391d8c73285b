// Stand-in for FluidTags (net.minecraft.tags): fluid tags by fluid id.
package net.minecraft.tags;

public final class FluidTags {
    private FluidTags() {}

    public static final TagKey WATER = TagKey.of("water", "water", "flowing_water");
    public static final TagKey LAVA = TagKey.of("lava", "lava", "flowing_lava");
}
