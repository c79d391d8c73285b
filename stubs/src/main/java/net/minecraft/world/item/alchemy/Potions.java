// Stand-in for Potions (net.minecraft.world.item.alchemy): the potions the mod checks.
package net.minecraft.world.item.alchemy;

public final class Potions {
    private Potions() {}

    public static final Potion WATER = new Potion("water");
}
