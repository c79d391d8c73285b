// Stand-in for ClientPlayConnectionEvents (net.fabricmc.fabric.api.client.networking.v1): the client leaves a world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, mc) -> ls.forEach(l -> l.onPlayDisconnect(h, mc)));

    public interface Disconnect { void onPlayDisconnect(Object handler, Minecraft client); }
}
