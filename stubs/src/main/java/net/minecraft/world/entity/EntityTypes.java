// Stand-in for the entity types of the game (net.minecraft.world.entity): size, eye height and class of each.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

public final class EntityTypes {
    private EntityTypes() {}

    /**
     * Every mob built here is a plain LivingEntity, whereas in the game zombies, villagers,
     * endermen and the like have their own classes with their own behaviour.
     */
    private static EntityType<LivingEntity> mob(String id, float w, float h, float eye) { return new EntityType<>(id, w, h, eye, LivingEntity::new); }
    private static EntityType<LivingEntity> humanoid(String id) { return mob(id, 0.6f, 1.95f, 1.74f); }

    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, 1.62f, null);
    public static final EntityType<LivingEntity> ZOMBIE = humanoid("zombie");
    public static final EntityType<LivingEntity> HUSK = humanoid("husk");
    public static final EntityType<LivingEntity> DROWNED = humanoid("drowned");
    public static final EntityType<LivingEntity> ZOMBIE_VILLAGER = humanoid("zombie_villager");
    public static final EntityType<LivingEntity> SKELETON = mob("skeleton", 0.6f, 1.99f, 1.74f);
    public static final EntityType<LivingEntity> PIGLIN = humanoid("piglin");
    public static final EntityType<LivingEntity> PIGLIN_BRUTE = humanoid("piglin_brute");
    public static final EntityType<LivingEntity> ZOMBIFIED_PIGLIN = humanoid("zombified_piglin");
    public static final EntityType<LivingEntity> VILLAGER = humanoid("villager");
    public static final EntityType<LivingEntity> WANDERING_TRADER = humanoid("wandering_trader");
    public static final EntityType<LivingEntity> WITCH = humanoid("witch");
    public static final EntityType<LivingEntity> VINDICATOR = humanoid("vindicator");
    public static final EntityType<LivingEntity> PILLAGER = humanoid("pillager");
    public static final EntityType<LivingEntity> EVOKER = humanoid("evoker");
    public static final EntityType<LivingEntity> ILLUSIONER = humanoid("illusioner");
    public static final EntityType<LivingEntity> ENDERMAN = mob("enderman", 0.6f, 2.9f, 2.55f);
    public static final EntityType<LivingEntity> PIG = mob("pig", 0.9f, 0.9f, 0.765f);
    public static final EntityType<LivingEntity> COW = mob("cow", 0.9f, 1.4f, 1.3f);
    public static final EntityType<Sheep> SHEEP = new EntityType<>("sheep", 0.9f, 1.3f, 1.235f, Sheep::new);
    public static final EntityType<LivingEntity> HORSE = mob("horse", 1.4f, 1.6f, 1.52f);
    public static final EntityType<AbstractArrow> ARROW = new EntityType<>("arrow", 0.5f, 0.5f, 0.13f, AbstractArrow::new);
    public static final EntityType<ThrownTrident> TRIDENT = new EntityType<>("trident", 0.5f, 0.5f, 0.13f, ThrownTrident::new);
    public static final EntityType<EvokerFangs> EVOKER_FANGS = new EntityType<>("evoker_fangs", 0.5f, 0.8f, 0.68f, EvokerFangs::new);
    /**
     * With no factory, create gives null for this type, whereas the game's item type builds an
     * ItemEntity.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", 0.25f, 0.25f, 0.2125f, null);
}
