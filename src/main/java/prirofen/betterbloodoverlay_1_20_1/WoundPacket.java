/*
 * Carries every wound-related event for one player UUID in a single network payload, tagged by a
 * Type constant. The static factories fill only the fields each kind uses and leave the rest as 0,
 * false or null. encode writes the UUID, the type ordinal as one byte, then a body specific to
 * that type; decode reads them back in the same order and rebuilds the message through the same
 * factories. handle passes the decoded message to WoundStore.applyPacket on the client thread,
 * along with the current game time.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class WoundPacket implements CustomPacketPayload {

    /**
     * Identifier under which this payload is registered; type() returns it so the codec and
     * payload are matched by this key.
     */
    public static final CustomPacketPayload.Type<WoundPacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "woundpacket"));

    @Override
    public CustomPacketPayload.Type<WoundPacket> type() { return TYPE; }

    /**
     * Adapts the (msg, buf) order of encode to the (buf, msg) order StreamCodec expects.
     */
    public static final StreamCodec<FriendlyByteBuf, WoundPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(msg, buf),
                    buf -> decode(buf)
            );

    /**
     * The ordinal is the wire tag, so reordering or inserting constants changes the format; decode
     * indexes values() directly, so a tag beyond the last constant throws
     * ArrayIndexOutOfBoundsException.
     */
    public enum Type {
        ADD,          // a wound was added
        REMOVE,       // a wound was removed
        WASH,         // a wound was washed
        CLEAR,        // clear all wounds
        REGEN,        // regeneration started or stopped
        POISON,       // poison amount changed
        CORPSE_ADD,   // a wound was added to a corpse
        CORPSE_CLEAR, // a corpse's wounds are cleared
        BLOODY_WEAPON, // the attacker's weapon is blood-smeared
        PRESET        // a display preset code
    }

    final UUID playerUUID;
    final Type type;
    final WoundRecord wound;
    /**
     * Holds the wound id for REMOVE and WASH, and the duration in ticks for BLOODY_WEAPON.
     */
    final int woundId;

    final boolean regenActive;
    final float poisonAmount;
    final String preset;
    final String entityId; // BLOODY_WEAPON: the victim's id ("" when none)

    private WoundPacket(UUID uuid, Type type, WoundRecord wound, int woundId,
                        boolean regenActive, float poisonAmount, String preset, String entityId) {
        this.playerUUID = uuid;
        this.type = type;
        this.wound = wound;
        this.woundId = woundId;
        this.regenActive = regenActive;
        this.poisonAmount = poisonAmount;
        this.preset = preset;
        this.entityId = entityId;
    }

    public static WoundPacket add(UUID uuid, WoundRecord w) {
        return new WoundPacket(uuid, Type.ADD, w, 0, false, 0f, null, null);
    }

    public static WoundPacket remove(UUID uuid, int id) {
        return new WoundPacket(uuid, Type.REMOVE, null, id, false, 0f, null, null);
    }

    public static WoundPacket wash(UUID uuid, int id) {
        return new WoundPacket(uuid, Type.WASH, null, id, false, 0f, null, null);
    }

    public static WoundPacket clear(UUID uuid) {
        return new WoundPacket(uuid, Type.CLEAR, null, 0, false, 0f, null, null);
    }

    public static WoundPacket regen(UUID uuid, boolean active) {
        return new WoundPacket(uuid, Type.REGEN, null, 0, active, 0f, null, null);
    }

    public static WoundPacket poison(UUID uuid, float amount) {
        return new WoundPacket(uuid, Type.POISON, null, 0, false, amount, null, null);
    }

    public static WoundPacket corpseAdd(UUID uuid, WoundRecord w) {
        return new WoundPacket(uuid, Type.CORPSE_ADD, w, 0, false, 0f, null, null);
    }

    public static WoundPacket corpseClear(UUID uuid) {
        return new WoundPacket(uuid, Type.CORPSE_CLEAR, null, 0, false, 0f, null, null);
    }

    /** The duration travels in the wound id slot; a null {@code victimId} is stored as {@code ""}. */
    public static WoundPacket bloodyWeapon(UUID attacker, int durationTicks, String victimId) {
        return new WoundPacket(attacker, Type.BLOODY_WEAPON, null, durationTicks, false, 0f, null, victimId != null ? victimId : "");
    }

    /** Carries a display preset code. */
    public static WoundPacket preset(UUID uuid, String code) {
        return new WoundPacket(uuid, Type.PRESET, null, 0, false, 0f, code, null);
    }

    /**
     * Maps a 0..1 float to 0..255 by rounding, then clamps. For example, 0.5 gives 127.5 and
     * rounds to 128, and 1.2 gives 306, which clamps to 255. Decode divides by 255, so 128 comes
     * back as about 0.502, giving a precision of 1/255.
     */
    private static int unitByte(float v) {
        int i = Math.round(v * 255f);
        return Math.max(0, Math.min(255, i));
    }

    /**
     * The write order here must match the read order in decode field for field, because the body
     * carries no field tags.
     */
    public static void encode(WoundPacket msg, FriendlyByteBuf buf) {
        buf.writeUUID(msg.playerUUID);
        buf.writeByte(msg.type.ordinal());
        switch (msg.type) {
            case ADD, CORPSE_ADD -> {
                WoundRecord w = msg.wound;
                // writeShort keeps only the low 16 bits, and decode masks with 0xFFFF, so ids
                // 0..65535 round-trip. For example, 70000 arrives as 4464.
                buf.writeShort(w.woundId());
                buf.writeByte(w.limb().index);
                // Only the low 8 bits survive, and decode reads them back unsigned as 0..255.
                buf.writeByte(w.faceIndex());
                buf.writeByte(unitByte(w.normU()));
                buf.writeByte(unitByte(w.normV()));
                buf.writeByte(w.category().toByte());
                buf.writeByte(unitByte(w.severity()));
                buf.writeInt(w.seed());
                // Written last so decode can treat a buffer that ends before it as having no
                // shape.
                buf.writeByte(w.shape().toByte());
            }
            case REMOVE, WASH -> buf.writeShort(msg.woundId);
            case REGEN -> buf.writeBoolean(msg.regenActive);
            case POISON -> buf.writeFloat(msg.poisonAmount);
            // The duration travels as an unsigned short, followed by the victim id of at most 128
            // characters.
            case BLOODY_WEAPON -> { buf.writeShort(msg.woundId); buf.writeUtf(msg.entityId != null ? msg.entityId : "", 128); }
            case PRESET -> buf.writeUtf(msg.preset, 64);
            case CLEAR, CORPSE_CLEAR -> { /* no payload */ }
        }
    }

    public static WoundPacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        // The mask turns the signed byte into 0..255 before it indexes the enum.
        Type type = Type.values()[buf.readByte() & 0xFF];

        return switch (type) {
            case ADD, CORPSE_ADD -> {
                // The masks below read each short or byte as unsigned, mirroring the range encode
                // wrote.
                int id        = buf.readShort() & 0xFFFF;
                Limb limb     = Limb.fromIndex(buf.readByte() & 0xFF);
                int face      = buf.readByte() & 0xFF;
                float nu      = (buf.readByte() & 0xFF) / 255f;
                float nv      = (buf.readByte() & 0xFF) / 255f;
                // The category byte goes to fromByte signed and unmasked, unlike the limb index
                // above.
                DamageCategory cat = DamageCategory.fromByte(buf.readByte());
                float sev     = (buf.readByte() & 0xFF) / 255f;
                int seed      = buf.readInt();
                // the shape byte is optional; a packet without it decodes as SLASH
                WoundShape shape = buf.isReadable() ? WoundShape.fromByte(buf.readByte()) : WoundShape.SLASH;
                WoundRecord wr = new WoundRecord(id, limb, face, nu, nv, cat, sev, seed, shape);
                // Both wound kinds share one wire body, so only the type tag decides which factory
                // rebuilds the message.
                yield type == Type.CORPSE_ADD ? corpseAdd(uuid, wr) : add(uuid, wr);
            }
            case REMOVE -> remove(uuid, buf.readShort() & 0xFFFF);
            case WASH -> wash(uuid, buf.readShort() & 0xFFFF);
            case CLEAR -> clear(uuid);
            case REGEN -> regen(uuid, buf.readBoolean());
            case POISON -> poison(uuid, buf.readFloat());
            case CORPSE_CLEAR -> corpseClear(uuid);
            // the victim id is optional like the shape byte above; absent means ""
            case BLOODY_WEAPON -> { int dur = buf.readShort() & 0xFFFF; String vid = buf.isReadable() ? buf.readUtf(128) : ""; yield bloodyWeapon(uuid, dur, vid); }
            case PRESET -> preset(uuid, buf.readUtf(64));
        };
    }

    public static void handle(WoundPacket msg, Object ctx) {
        // Defers the work to the client's main thread instead of the thread that decoded the
        // packet.
        Minecraft.getInstance().execute(() -> {
            Minecraft mc = Minecraft.getInstance();
            // With no level loaded, the store receives a game time of 0.
            long gt = mc.level != null ? mc.level.getGameTime() : 0L;
            WoundStore.applyPacket(msg, gt);
        });
    }
}
