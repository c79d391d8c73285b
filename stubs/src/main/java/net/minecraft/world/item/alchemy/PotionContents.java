// Stand-in for PotionContents (net.minecraft.world.item.alchemy): the potion a bottle holds.
package net.minecraft.world.item.alchemy;

public record PotionContents(Potion potion) {
    public boolean is(Potion p) { return potion == p; }
}
