// Stand-in for ServerPlayer (net.minecraft.server.level): a player on the server, with its connection and permissions.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Null until the player's client is connected. */
    public ServerGamePacketListenerImpl connection;
    /** The host of an integrated server is its owner. */
    public LevelBasedPermissionSet permissions = LevelBasedPermissionSet.OWNER;
    /** The entities this player tracks (sees). */
    public final Set<Entity> seen = new HashSet<>();

    public ServerPlayer(ServerLevel level, UUID uuid, String name) { super(level, uuid, name); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    /** Chat to this player: printed on the console. */
    public void sendSystemMessage(Component message) { System.out.println("[chat] " + message.getString()); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), level(), position(), this, permissions, this::sendSystemMessage);
    }
}
