// Stand-in for PlayerList (net.minecraft.server.players): the players on the server.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final ServerLevel level;

    public PlayerList(ServerLevel level) { this.level = level; }

    /** The players in the level, a new list each call. */
    public List<ServerPlayer> getPlayers() { return level.players(); }

    public ServerPlayer getPlayer(UUID uuid) { return level.getEntity(uuid) instanceof ServerPlayer p ? p : null; }
}
