// Stand-in for ItemTags (net.minecraft.tags): item tags and their members.
package net.minecraft.tags;

public final class ItemTags {
    private ItemTags() {}

    public static final TagKey SWORDS = TagKey.of("swords", "wooden_sword", "iron_sword", "diamond_sword");
    public static final TagKey AXES = TagKey.of("axes", "wooden_axe", "iron_axe", "diamond_axe");
}
