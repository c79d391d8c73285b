// Stand-in for ServerTickEvents (net.fabricmc.fabric.api.event.lifecycle.v1): end of each server and level tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(ls -> s -> ls.forEach(l -> l.onEndTick(s)));
    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(ls -> w -> ls.forEach(l -> l.onEndTick(w)));

    public interface EndTick { void onEndTick(MinecraftServer server); }
    public interface EndLevelTick { void onEndTick(ServerLevel level); }
}
