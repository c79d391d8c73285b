// Stand-in for EquipmentSlot (net.minecraft.world.entity): hands and armour slots.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
