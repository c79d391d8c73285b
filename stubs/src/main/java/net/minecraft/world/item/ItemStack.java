// Stand-in for ItemStack (net.minecraft.world.item): an item, a count and its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public void shrink(int n) { count -= n; }
    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey tag) { return tag.contains(BuiltInRegistries.ITEM.getKey(getItem())); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    /**
     * An empty stack gives a new stack, where the real copy returns EMPTY.
     */
    public ItemStack copy() { ItemStack c = new ItemStack(item, count); c.components.putAll(components); return c; }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
