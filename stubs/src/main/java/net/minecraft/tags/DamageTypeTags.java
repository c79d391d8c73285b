// Stand-in for DamageTypeTags (net.minecraft.tags): damage-type tags and their members.
package net.minecraft.tags;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    /**
     * Tag members here are fixed in code; in the game, tag contents are loaded from data packs and
     * can change.
     */
    public static final TagKey IS_EXPLOSION = TagKey.of("is_explosion", "explosion", "player_explosion");
    public static final TagKey IS_FIRE = TagKey.of("is_fire", "in_fire", "on_fire", "lava", "hot_floor");
    public static final TagKey IS_LIGHTNING = TagKey.of("is_lightning", "lightning_bolt");
    public static final TagKey IS_DROWNING = TagKey.of("is_drowning", "drown");
    public static final TagKey IS_FREEZING = TagKey.of("is_freezing", "freeze");
    public static final TagKey BYPASSES_ARMOR = TagKey.of("bypasses_armor", "on_fire", "in_wall", "cramming", "drown", "generic",
            "wither", "dragon_breath", "starve", "fall", "freeze", "magic", "indirect_magic", "fell_out_of_world", "generic_kill",
            "sonic_boom", "outside_border");
    public static final TagKey BYPASSES_INVULNERABILITY = TagKey.of("bypasses_invulnerability", "fell_out_of_world", "generic_kill");
    public static final TagKey BYPASSES_COOLDOWN = TagKey.of("bypasses_cooldown");
}
