// Stand-in for Attributes (net.minecraft.world.entity.ai.attributes): the stats the mod and the host read.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    private Attributes() {}

    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20);
    public static final Attribute ARMOR = new Attribute("armor", 0);
    public static final Attribute ARMOR_TOUGHNESS = new Attribute("armor_toughness", 0);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 1);
    public static final Attribute ATTACK_SPEED = new Attribute("attack_speed", 4);
}
