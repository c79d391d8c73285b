// Stand-in for ServerGamePacketListenerImpl (net.minecraft.server.network): a player's connection; sent buffers go to the client.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Consumer<FriendlyByteBuf> client;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<FriendlyByteBuf> client) {
        this.player = player;
        this.client = client;
        player.connection = this;
    }

    public void send(FriendlyByteBuf buf) { client.accept(buf); }
}
