// Stand-in for LivingEntity (net.minecraft.world.entity): health, equipment, effects, attributes and body rotation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, lastHurt;
    public int invulnerableTime, swingTime;
    public boolean swinging;
    public ItemStack useItem = ItemStack.EMPTY;
    /** Active effects and the ticks each has left. */
    public final Map<MobEffect, Integer> activeEffects = new HashMap<>();
    /** Base attribute values that differ from the attribute's default. */
    public final Map<Attribute, Double> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private float health;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); health = getMaxHealth(); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0f, Math.min(getMaxHealth(), h)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (health > 0f) setHealth(health + amount); }
    @Override public boolean isAlive() { return super.isAlive() && health > 0f; }

    /**
     * The damage pipeline: Fabric's ALLOW_DAMAGE sees the hit first; then the cooldown (a hit within
     * it deals only what exceeds the last one), armour and health; false when nothing was dealt.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || this instanceof Player p && p.getAbilities().instabuild && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float dealt = amount, before = health;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else invulnerableTime = 20;
        lastHurt = amount;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR))
            dealt = CombatRules.getDamageAfterAbsorb(this, dealt, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        // Only armour reduces the damage here; the game also applies the Resistance effect,
        // protection enchantments, shield blocking and absorption health before health drops.
        setHealth(health - dealt);
        System.out.printf("[hurt] %s lost %.1f health (%s), health %.1f%n", this, before - health, source.getMsgId(), health);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, before - health);
        if (health <= 0f) die(source);
        return true;
    }

    /** Fabric's AFTER_DEATH fires; a mob is then removed at the end of the tick, a player waits to respawn. */
    protected void die(DamageSource source) {
        System.out.println("[game] " + this + " died (" + source.getMsgId() + ")");
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        // A mob is removed at once here, whereas in the game it stays for about 20 ticks of death
        // animation before removal.
        if (!(this instanceof Player)) removed = true;
    }

    /** Base value plus the modifiers of the items worn or held in the slots they apply to. */
    public double getAttributeValue(Attribute a) {
        double v = attributes.getOrDefault(a, a.defaultValue());
        for (EquipmentSlot s : EquipmentSlot.values())
            for (ItemAttributeModifiers.Entry m : getItemBySlot(s).getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers())
                if (m.attribute() == a && m.slot().test(s)) v += m.amount();
        return v;
    }
    public int getArmorValue() { return (int) getAttributeValue(Attributes.ARMOR); }
    public boolean hasEffect(MobEffect e) { return activeEffects.containsKey(e); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return items.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { items.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean send) { swinging = true; swingTime = 0; }
    public boolean isSwinging() { return swinging; }
    public ItemStack getUseItem() { return useItem; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    /**
     * Any shield in use counts as blocking immediately here, whereas the game waits out a short
     * block delay after the use starts.
     */
    public boolean isBlocking() { return useItem.is(Items.SHIELD); }

    @Override public void tick() {
        super.tick();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        activeEffects.replaceAll((e, t) -> t - 1);
        activeEffects.values().removeIf(t -> t <= 0);
        if (level().isClientSide() || !isAlive()) return;
        // Poison hurts every 25 ticks (never below 1 health), regeneration heals every 50.
        if (activeEffects.getOrDefault(MobEffects.POISON, 1) % 25 == 0 && health > 1f) hurt(source(DamageTypes.MAGIC), 1f);
        if (activeEffects.getOrDefault(MobEffects.REGENERATION, 1) % 50 == 0 && health < getMaxHealth()) heal(1f);
        Block feet = level().getBlockState(blockPosition()).getBlock();
        if (feet == Blocks.FIRE || feet == Blocks.SOUL_FIRE) { hurt(source(DamageTypes.IN_FIRE), 1f); remainingFireTicks = Math.max(remainingFireTicks, 160); }
        else if (feet == Blocks.LAVA) { hurt(source(DamageTypes.LAVA), 4f); remainingFireTicks = Math.max(remainingFireTicks, 300); }
        else if (remainingFireTicks > 0 && remainingFireTicks % 20 == 0) hurt(source(DamageTypes.ON_FIRE), 1f);
    }

    private static DamageSource source(DamageType type) { return new DamageSource(type, null, null, null); }
}
