// Stand-in for ClientEntityEvents (net.fabricmc.fabric.api.client.event.lifecycle.v1): an entity leaving the client level.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientEntityEvents {
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(ls -> (e, w) -> ls.forEach(l -> l.onUnload(e, w)));

    public interface Unload { void onUnload(Entity entity, ClientLevel level); }
}
