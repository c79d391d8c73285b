// Stand-in for ServerPlayConnectionEvents (net.fabricmc.fabric.api.networking.v1): a player joins or leaves.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(ls -> (h, s, srv) -> ls.forEach(l -> l.onPlayReady(h, s, srv)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, srv) -> ls.forEach(l -> l.onPlayDisconnect(h, srv)));

    /**
     * The sender is typed Object in this stub, where Fabric passes a PacketSender.
     */
    public interface Join { void onPlayReady(ServerGamePacketListenerImpl handler, Object sender, MinecraftServer server); }
    public interface Disconnect { void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server); }
}
