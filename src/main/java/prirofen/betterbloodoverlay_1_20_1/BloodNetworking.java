/*
 * Registers the mod's five server-to-client payload types and sends them through one guard, which
 * skips any player whose connection cannot receive the given type. Wound packets go to players
 * tracking an entity, plus the entity itself when it is a player. Other packets go to a single
 * player or to every player within a fixed radius of a position.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class BloodNetworking {

	public static void registerTypes() {
		PayloadTypeRegistry.clientboundPlay().register(WoundPacket.TYPE, WoundPacket.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(BulletHolePacket.TYPE, BulletHolePacket.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(DeathGorePacket.TYPE, DeathGorePacket.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(GoreFeedbackPacket.TYPE, GoreFeedbackPacket.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(CleanPacket.TYPE, CleanPacket.STREAM_CODEC);
	}

	// Only send packet types the player can actually receive.
	private static void send(ServerPlayer p, CustomPacketPayload payload) {
		if (ServerPlayNetworking.canSend(p, payload.type())) {
			ServerPlayNetworking.send(p, payload);
		}
	}

	public static void sendToTracking(LivingEntity entity, WoundPacket packet) {
		for (ServerPlayer p : PlayerLookup.tracking(entity))
			send(p, packet);
		// The tracking list does not include the entity itself, so a wounded player is sent its
		// own packet here.
		if (entity instanceof ServerPlayer) {
			send((ServerPlayer) entity, packet);
		}
	}

	public static void sendToPlayer(ServerPlayer player, WoundPacket packet) {
		send(player, packet);
	}

	/**
	 * The argument must be a CustomPacketPayload. Anything else fails the cast with
	 * ClassCastException.
	 */
	public static void sendToOnePlayer(ServerPlayer player, Object packet) {
		send(player, (CustomPacketPayload) packet);
	}

	// Reaches every player within this radius of the position, not just trackers.
	private static final double DECAL_RADIUS = 64.0;

	/**
	 * The radius is 64 blocks around pos, so players farther away get nothing even if they see the
	 * spot. Packets must be CustomPacketPayload instances.
	 */
	public static void sendNear(ServerLevel level, Vec3 pos, Object packet) {
		for (ServerPlayer p : PlayerLookup.around(level, pos, DECAL_RADIUS))
			send(p, (CustomPacketPayload) packet);
	}
}
