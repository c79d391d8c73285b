// Stand-in for ItemAttributeModifiers (net.minecraft.world.item.component): stat bonuses an item gives in some slots.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public record Entry(Attribute attribute, double amount, Predicate<EquipmentSlot> slot) {}
}
