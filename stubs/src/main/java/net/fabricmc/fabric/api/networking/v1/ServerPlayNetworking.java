// Stand-in for ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1): encodes a payload and sends it down a player's connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** The host's view of each payload sent (it may print them). */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> sent = (p, m) -> {};

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && PayloadTypeRegistry.clientboundPlay().has(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        sent.accept(player, payload);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        PayloadTypeRegistry.clientboundPlay().encode(buf, payload);
        player.connection.send(buf);
    }
}
