// Stand-in for PlayerLookup (net.fabricmc.fabric.api.networking.v1): the players that see an entity or are near a point.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class PlayerLookup {
    /** How far away a player still tracks an entity in the stand-in. */
    private static final double TRACKING_RANGE = 80;

    /** Players tracking the entity, not the entity itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return List.of();
        return around(level, entity.position(), TRACKING_RANGE).stream().filter(p -> p != entity).toList();
    }

    public static Collection<ServerPlayer> around(ServerLevel level, Vec3 pos, double radius) {
        return level.players().stream().filter(p -> p.position().subtract(pos).length() <= radius).toList();
    }
}
