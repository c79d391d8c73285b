// Stand-in for Items (net.minecraft.world.item): the items of the stand-in game.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item("air");
    /**
     * Plain Item here, though the real POTION is a PotionItem.
     */
    public static final Item POTION = new Item("potion");
    public static final Item GLASS_BOTTLE = new Item("glass_bottle");
    public static final Item SPONGE = new Item("sponge");
    public static final Item WET_SPONGE = new Item("wet_sponge");
    public static final Item WOODEN_SWORD = new Item("wooden_sword");
    public static final Item IRON_SWORD = new Item("iron_sword");
    public static final Item DIAMOND_SWORD = new Item("diamond_sword");
    public static final Item IRON_AXE = new Item("iron_axe");
    public static final Item DIAMOND_AXE = new Item("diamond_axe");
    public static final Item TRIDENT = new TridentItem("trident");
    /**
     * Plain Item here, though the real SHIELD is a ShieldItem.
     */
    public static final Item SHIELD = new Item("shield");
    public static final Item IRON_HELMET = new Item("iron_helmet");
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate");
    public static final Item IRON_LEGGINGS = new Item("iron_leggings");
    public static final Item IRON_BOOTS = new Item("iron_boots");
}
