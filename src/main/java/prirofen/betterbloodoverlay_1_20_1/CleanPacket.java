/*
 * Carries a blood-washing event from server to client: a position, a direction and a mode byte
 * travel through STREAM_CODEC, whose writer and reader are encode and decode, and handle queues
 * the work for the client thread. encode and decode must keep the same field order, three doubles,
 * three floats, then one byte, or every field after the first mismatch is read from the wrong
 * bytes.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: blood was washed away from a point, as a spray cone (mode 0) or a sponge (mode 1). */
public class CleanPacket implements CustomPacketPayload {

    /**
     * Both sides must register this same namespace and path, or the payload is not matched to this
     * class.
     */
    public static final CustomPacketPayload.Type<CleanPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "cleanpacket"));
    /**
     * StreamCodec.of takes its writer as (buffer, value), so the lambda swaps the arguments to fit
     * encode's (value, buffer) order.
     */
    public static final StreamCodec<FriendlyByteBuf, CleanPacket> STREAM_CODEC =
            StreamCodec.of((buf, m) -> CleanPacket.encode(m, buf), CleanPacket::decode);
    final double x, y, z;
    final float dx, dy, dz;
    final byte mode;

    @Override public CustomPacketPayload.Type<CleanPacket> type() { return TYPE; }

    public CleanPacket(double x, double y, double z, float dx, float dy, float dz, byte mode) {
        this.x = x; this.y = y; this.z = z;
        this.dx = dx; this.dy = dy; this.dz = dz;
        this.mode = mode;
    }

    public static void encode(CleanPacket m, FriendlyByteBuf buf) {
        buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z);
        buf.writeFloat(m.dx); buf.writeFloat(m.dy); buf.writeFloat(m.dz);
        // Written as a single byte; 0 and 1 are the modes named in the class comment.
        buf.writeByte(m.mode);
    }

    public static CleanPacket decode(FriendlyByteBuf buf) {
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        float dx = buf.readFloat(), dy = buf.readFloat(), dz = buf.readFloat();
        // readByte runs last, after the six reads above, which matches the write order.
        return new CleanPacket(x, y, z, dx, dy, dz, buf.readByte());
    }

    /**
     * ctx is not read.
     */
    public static void handle(CleanPacket m, Object ctx) {
        // Hops to the client thread before touching surface and decal state.
        Minecraft.getInstance().execute(() -> BloodCleaningClient.apply(m));
    }
}
