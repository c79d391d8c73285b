// Stand-in for ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1): receivers by payload type; decodes what the server sent.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Decodes one packet from the server and runs its receiver on the client thread. */
    @SuppressWarnings("unchecked")
    public static void receive(FriendlyByteBuf buf) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(buf);
        PlayPayloadHandler<CustomPacketPayload> h = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        Minecraft mc = Minecraft.getInstance();
        if (h != null) mc.execute(() -> h.receive(payload, mc));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Minecraft client); }
}
