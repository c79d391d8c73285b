// Stand-in for Potion (net.minecraft.world.item.alchemy): a kind of potion.
package net.minecraft.world.item.alchemy;

public record Potion(String name) {}
