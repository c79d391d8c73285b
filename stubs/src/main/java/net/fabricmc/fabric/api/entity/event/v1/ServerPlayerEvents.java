// Stand-in for ServerPlayerEvents (net.fabricmc.fabric.api.entity.event.v1): player respawn.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(ls -> (o, n, a) -> ls.forEach(l -> l.afterRespawn(o, n, a)));

    public interface AfterRespawn { void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive); }
}
