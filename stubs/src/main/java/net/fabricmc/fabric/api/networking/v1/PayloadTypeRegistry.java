// Stand-in for PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1): payload ids and their codecs; writes and reads id + payload.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() { return CLIENTBOUND_PLAY; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
    }

    public boolean has(CustomPacketPayload.Type<?> type) { return codecs.containsKey(type.id()); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void encode(B buf, CustomPacketPayload payload) {
        buf.writeUtf(payload.type().id().toString(), 32767);
        ((StreamCodec) codecs.get(payload.type().id())).encode(buf, payload);
    }

    /**
     * An id with no registered codec ends in a NullPointerException in this stub, while
     * Minecraft's own payload codec reads such a payload as a discarded payload.
     */
    public CustomPacketPayload decode(B buf) { return codecs.get(Identifier.parse(buf.readUtf(32767))).decode(buf); }
}
