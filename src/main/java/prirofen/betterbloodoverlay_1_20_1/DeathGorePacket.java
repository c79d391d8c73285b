/*
 * Carries a death-gore request from server to client: position, intensity, horizontal direction,
 * random seed and entity type id. encode writes these fields and decode reads them back in the
 * same fixed order. handle then queues the gore spawn onto the client thread with a colour looked
 * up from the id, so any new field must be added to both methods at the same position.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: spawn death gore at a position. */
public class DeathGorePacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DeathGorePacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "deathgorepacket"));
    public static final StreamCodec<FriendlyByteBuf, DeathGorePacket> STREAM_CODEC =
            StreamCodec.of((buf, m) -> DeathGorePacket.encode(m, buf), DeathGorePacket::decode);
    final double x, y, z;
    final float intensity, dirX, dirZ;
    final int seed;
    final String entityId;

    @Override public CustomPacketPayload.Type<DeathGorePacket> type() { return TYPE; }

    public DeathGorePacket(double x, double y, double z, float intensity,
                           float dirX, float dirZ, int seed, String entityId) {
        this.x = x; this.y = y; this.z = z;
        this.intensity = intensity; this.dirX = dirX; this.dirZ = dirZ; this.seed = seed;
        // A null id becomes an empty string, so encode always has a value to write.
        this.entityId = entityId != null ? entityId : "";
    }

    public static void encode(DeathGorePacket m, FriendlyByteBuf buf) {
        buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z);
        buf.writeFloat(m.intensity); buf.writeFloat(m.dirX); buf.writeFloat(m.dirZ);
        buf.writeInt(m.seed);
        // The id is limited to 128 characters, matching the limit decode reads with.
        buf.writeUtf(m.entityId, 128);
    }

    public static DeathGorePacket decode(FriendlyByteBuf buf) {
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        float in = buf.readFloat(), dx = buf.readFloat(), dz = buf.readFloat();
        int seed = buf.readInt();
        // the entity id may be absent – tolerate it
        String id = buf.isReadable() ? buf.readUtf(128) : "";
        return new DeathGorePacket(x, y, z, in, dx, dz, seed, id);
    }

    public static void handle(DeathGorePacket m, Object ctx) {
        // Spawning runs on the client's main thread rather than on the calling thread.
        Minecraft.getInstance().execute(() ->
                BloodDecalManager.spawnDeathGore(m.x, m.y, m.z, m.intensity, m.dirX, m.dirZ, m.seed,
                        BloodTypeRegistry.colorForId(m.entityId)));
    }
}
