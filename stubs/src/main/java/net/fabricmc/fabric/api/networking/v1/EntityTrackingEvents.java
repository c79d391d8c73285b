// Stand-in for EntityTrackingEvents (net.fabricmc.fabric.api.networking.v1): a player starts seeing an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(ls -> (e, p) -> ls.forEach(l -> l.onStartTracking(e, p)));

    public interface StartTracking { void onStartTracking(Entity trackedEntity, ServerPlayer player); }
}
