// Stand-in for Abilities (net.minecraft.world.entity.player): what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
