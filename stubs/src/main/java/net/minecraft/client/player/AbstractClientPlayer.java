// Stand-in for AbstractClientPlayer (net.minecraft.client.player): a player as the client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
