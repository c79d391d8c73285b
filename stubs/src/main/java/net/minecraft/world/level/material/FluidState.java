// Stand-in for FluidState (net.minecraft.world.level.material): the fluid in a block, by fluid id.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public record FluidState(Identifier id) {
    public static final FluidState EMPTY = new FluidState(Identifier.withDefaultNamespace("empty"));

    public boolean is(TagKey tag) { return tag.contains(id); }
    public boolean isEmpty() { return equals(EMPTY); }
}
