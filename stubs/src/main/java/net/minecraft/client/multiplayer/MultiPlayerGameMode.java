// Stand-in for MultiPlayerGameMode (net.minecraft.client.multiplayer): passes the player's actions to the server.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    /** The server's end of the connection: runs each action for the player of that UUID. */
    public interface Connection {
        void attack(UUID player, UUID target);
        InteractionResult use(UUID player, InteractionHand hand, BlockHitResult hit);
    }

    private final Connection connection;

    public MultiPlayerGameMode(Connection connection) { this.connection = connection; }

    public void attack(Player player, Entity target) { connection.attack(player.getUUID(), target.getUUID()); }
    public InteractionResult useItem(Player player, InteractionHand hand) { return connection.use(player.getUUID(), hand, null); }
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) { return connection.use(player.getUUID(), hand, hit); }
}
