// Stand-in for LocalPlayer (net.minecraft.client.player): the player this client controls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
