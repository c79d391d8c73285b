// Stand-in for Item (net.minecraft.world.item): a registered kind of item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Item {
    public Item(String id) { BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), this); }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
