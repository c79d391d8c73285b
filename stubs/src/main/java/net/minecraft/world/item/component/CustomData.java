// Stand-in for CustomData (net.minecraft.world.item.component): free-form tag data on an item.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(null);
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag); }
    /** The stored tag; a fresh empty one for EMPTY, so the shared constant is never written to. */
    public CompoundTag copyTag() { return tag != null ? tag : new CompoundTag(); }
}
