/*
 * Carries one bullet-hole decal (hit position, block face, size and random seed) across the
 * network. STREAM_CODEC wraps encode and decode, and handle passes a received packet to
 * BloodDecalManager on the client thread.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class BulletHolePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BulletHolePacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "bulletholepacket"));
    /**
     * encode and decode must read and write the same fields in the same order, or every field
     * after a mismatch is misread.
     */
    public static final StreamCodec<FriendlyByteBuf, BulletHolePacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> encode(packet, buf), buf -> decode(buf));
    final double x, y, z;
    final int faceIndex;
    final float size;
    final int seed;

    @Override
    public CustomPacketPayload.Type<BulletHolePacket> type() { return TYPE; }

    public BulletHolePacket(double x, double y, double z, Direction face, float size, int seed) {
        this.x = x; this.y = y; this.z = z;
        // The face travels as its ordinal in a single byte, so decode rebuilds it from the
        // Direction enum.
        this.faceIndex = face.ordinal();
        this.size = size;
        this.seed = seed;
    }

    public static void encode(BulletHolePacket m, FriendlyByteBuf buf) {
        buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z);
        buf.writeByte(m.faceIndex); buf.writeFloat(m.size); buf.writeInt(m.seed);
    }
    public static BulletHolePacket decode(FriendlyByteBuf buf) {
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        // Masking makes the byte unsigned (0 to 255). Any index past the last Direction, such as
        // 200, falls back to UP.
        int fi = buf.readByte() & 0xFF;
        Direction face = fi >= 0 && fi < Direction.values().length ? Direction.values()[fi] : Direction.UP;
        float size = buf.readFloat();
        int seed = buf.readInt();
        return new BulletHolePacket(x, y, z, face, size, seed);
    }
    public static void handle(BulletHolePacket m, Object ctx) {
        // Defers the spawn to the client's main thread.
        Minecraft.getInstance().execute(() -> BloodDecalManager.spawnBulletHole(m));
    }
}
