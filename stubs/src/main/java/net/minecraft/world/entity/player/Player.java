// Stand-in for Player (net.minecraft.world.entity.player): a named living entity with abilities and an inventory.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    /** Ticks since the last attack. */
    public int attackStrengthTicker;

    /**
     * Takes the UUID and name directly, while the real Player reads both from its game profile.
     */
    public Player(Level level, UUID uuid, String name) {
        super(EntityTypes.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0f, Math.min(1f, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    @Override public void tick() { super.tick(); attackStrengthTicker++; }

    /** The main hand is the selected slot of the inventory (not there yet while the entity is constructed). */
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND && inventory != null ? inventory.items.get(inventory.selected) : super.getItemBySlot(slot);
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack); else super.setItemSlot(slot, stack);
    }

    @Override public String toString() { return name; }
}
