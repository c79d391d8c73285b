// Stand-in for LivingEntity (net.minecraft.world.entity): health, equipment, effects, attributes and body rotation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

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

    /** Applies a hit unless the invulnerability cooldown absorbs it; false when nothing was dealt. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || invulnerableTime > 10 && amount <= lastHurt) return false;
        lastHurt = amount;
        invulnerableTime = 20;
        setHealth(health - amount);
        if (health <= 0f) die(source);
        return true;
    }

    protected void die(DamageSource source) {}

    public double getAttributeValue(Attribute a) { return attributes.getOrDefault(a, a.defaultValue()); }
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
    public boolean isBlocking() { return useItem.is(Items.SHIELD); }

    @Override public void tick() {
        super.tick();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        activeEffects.replaceAll((e, t) -> t - 1);
        activeEffects.values().removeIf(t -> t <= 0);
    }
}
