// Stand-in for Minecraft's client: the one game instance and what it holds.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;

    public static Minecraft getInstance() { return INSTANCE; }
}
