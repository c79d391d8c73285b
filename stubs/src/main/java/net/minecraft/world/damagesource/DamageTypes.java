// Stand-in for DamageTypes (net.minecraft.world.damagesource): the damage types of the stand-in game.
package net.minecraft.world.damagesource;

/**
 * Each field here is a damage type that registers itself when it is created, whereas the game's
 * DamageTypes fields are resource keys looked up through the level's registry. The ids and message
 * ids are therefore fixed in code and cannot be changed by data packs.
 */
public final class DamageTypes {
    private DamageTypes() {}

    public static final DamageType GENERIC = new DamageType("generic", "generic");
    public static final DamageType PLAYER_ATTACK = new DamageType("player_attack", "player");
    public static final DamageType MOB_ATTACK = new DamageType("mob_attack", "mob");
    public static final DamageType ARROW = new DamageType("arrow", "arrow");
    public static final DamageType TRIDENT = new DamageType("trident", "trident");
    public static final DamageType IN_FIRE = new DamageType("in_fire", "inFire");
    public static final DamageType ON_FIRE = new DamageType("on_fire", "onFire");
    public static final DamageType LAVA = new DamageType("lava", "lava");
    public static final DamageType HOT_FLOOR = new DamageType("hot_floor", "hotFloor");
    public static final DamageType EXPLOSION = new DamageType("explosion", "explosion");
    public static final DamageType PLAYER_EXPLOSION = new DamageType("player_explosion", "explosion.player");
    public static final DamageType FALL = new DamageType("fall", "fall");
    public static final DamageType LIGHTNING_BOLT = new DamageType("lightning_bolt", "lightningBolt");
    public static final DamageType DROWN = new DamageType("drown", "drown");
    public static final DamageType FREEZE = new DamageType("freeze", "freeze");
    public static final DamageType STARVE = new DamageType("starve", "starve");
    public static final DamageType MAGIC = new DamageType("magic", "magic");
    public static final DamageType INDIRECT_MAGIC = new DamageType("indirect_magic", "indirectMagic");
    public static final DamageType WITHER = new DamageType("wither", "wither");
    public static final DamageType DRAGON_BREATH = new DamageType("dragon_breath", "dragonBreath");
    public static final DamageType SONIC_BOOM = new DamageType("sonic_boom", "sonic_boom");
    public static final DamageType IN_WALL = new DamageType("in_wall", "inWall");
    public static final DamageType CRAMMING = new DamageType("cramming", "cramming");
    public static final DamageType DRY_OUT = new DamageType("dry_out", "dryout");
    public static final DamageType OUTSIDE_BORDER = new DamageType("outside_border", "outsideBorder");
    public static final DamageType GENERIC_KILL = new DamageType("generic_kill", "genericKill");
    public static final DamageType FELL_OUT_OF_WORLD = new DamageType("fell_out_of_world", "outOfWorld");
}
