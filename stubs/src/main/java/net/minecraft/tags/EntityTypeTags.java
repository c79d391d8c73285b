// Stand-in for EntityTypeTags (net.minecraft.tags): entity-type tags and their members.
package net.minecraft.tags;

public final class EntityTypeTags {
    private EntityTypeTags() {}

    public static final TagKey UNDEAD = TagKey.of("undead", "zombie", "husk", "drowned", "zombie_villager", "zombified_piglin",
            "skeleton", "stray", "wither_skeleton", "wither", "phantom", "zoglin", "skeleton_horse", "zombie_horse");
}
