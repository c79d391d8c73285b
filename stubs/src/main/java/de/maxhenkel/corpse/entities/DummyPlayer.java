// Stand-in for Corpse's DummyPlayer (de.maxhenkel.corpse.entities): a client-only player, with the dead owner's UUID, that a corpse is drawn as.
package de.maxhenkel.corpse.entities;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;

public class DummyPlayer extends AbstractClientPlayer {
    public DummyPlayer(ClientLevel level, UUID owner, String name) { super(level, owner, name); }
}
