/*
 * Network payload that carries one float strength for melee-kill gore feedback, written and read
 * as a single float through the stream codec. handle schedules work on the client thread. If the
 * melee-kill feedback setting is on, that work shows the bloody-hands overlay and adds a hand
 * smear on the local player's main-arm side.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

public class GoreFeedbackPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GoreFeedbackPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "gorefeedbackpacket"));

    /**
     * The codec delegates to encode and decode, so the wire format is exactly one float.
     */
    public static final StreamCodec<FriendlyByteBuf, GoreFeedbackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> GoreFeedbackPacket.encode(packet, buf),
            buf -> GoreFeedbackPacket.decode(buf)
    );

    @Override
    public CustomPacketPayload.Type<GoreFeedbackPacket> type() {
        return TYPE;
    }

    final float strength;

    public GoreFeedbackPacket(float strength) {
        this.strength = strength;
    }

    public static void encode(GoreFeedbackPacket m, FriendlyByteBuf buf) {
        buf.writeFloat(m.strength);
    }

    public static GoreFeedbackPacket decode(FriendlyByteBuf buf) {
        return new GoreFeedbackPacket(buf.readFloat());
    }

    public static void handle(GoreFeedbackPacket m, Object ctx) {
        // execute hands the work to the client thread, where the HUD overlay and the wound store
        // are updated.
        Minecraft.getInstance().execute(() -> {
            if (!BloodVisuals.meleeKillFeedback()) return;
            HudBloodOverlay.triggerBloodyHands(m.strength);
            LocalPlayer p = Minecraft.getInstance().player;
            if (p != null) {
                // left is true only for a left-handed player, and it picks which hand gets the
                // smear.
                boolean left = p.getMainArm() == HumanoidArm.LEFT;
                WoundStore.addHandSmear(left, m.strength);
            }
        });
    }
}
