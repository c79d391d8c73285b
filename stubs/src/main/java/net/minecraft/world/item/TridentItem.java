// Stand-in for TridentItem (net.minecraft.world.item): the trident.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(String id) { super(id); }
}
