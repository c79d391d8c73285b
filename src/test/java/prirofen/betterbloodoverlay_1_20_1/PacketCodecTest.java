/*
 * Round-trips CleanPacket and every WoundPacket type through STREAM_CODEC over a FriendlyByteBuf,
 * and decodes a hand-built older ADD layout. roundTrip also asserts that nothing is left unread,
 * so encode and decode must agree on length as well as on values.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class PacketCodecTest {
    private static final UUID ID = UUID.randomUUID();

    private static WoundPacket roundTrip(WoundPacket p) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        WoundPacket.STREAM_CODEC.encode(buf, p);
        WoundPacket back = WoundPacket.STREAM_CODEC.decode(buf);
        assertFalse(buf.isReadable());
        return back;
    }

    @Test
    void cleanPacketDecodesToTheSameValues() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        CleanPacket.STREAM_CODEC.encode(buf, new CleanPacket(1.5, 64.25, -3.0, 0.1f, -0.9f, 0.4f, (byte) 1));
        CleanPacket m = CleanPacket.STREAM_CODEC.decode(buf);
        // The position doubles and direction floats come back exactly, with no quantisation.
        assertEquals(List.of(1.5, 64.25, -3.0), List.of(m.x, m.y, m.z));
        assertEquals(List.of(0.1f, -0.9f, 0.4f), List.of(m.dx, m.dy, m.dz));
        assertEquals(1, m.mode);
        assertEquals("betterbloodoverlay_1_20_1:cleanpacket", m.type().id().toString());
    }

    @Test
    void everyWoundPacketTypeRoundTrips() {
        // The id 40000 is above 32767, and the seed is negative. Together with the remove of id
        // 65535 below, this shows ids survive the full unsigned 16-bit range.
        WoundRecord w = new WoundRecord(40000, Limb.LEFT_LEG, 3, 0.5f, 0.25f, DamageCategory.BURN, 0.8f, -7, WoundShape.CHOP);
        WoundPacket add = roundTrip(WoundPacket.add(ID, w));
        assertEquals(WoundPacket.Type.ADD, add.type);
        assertEquals(ID, add.playerUUID);
        assertEquals(40000, add.wound.woundId());
        assertEquals(Limb.LEFT_LEG, add.wound.limb());
        // normU goes over the wire as a single byte, so it is only compared to within 1/255.
        assertEquals(0.5f, add.wound.normU(), 1f / 255);
        assertEquals(WoundShape.CHOP, add.wound.shape());
        assertEquals(WoundPacket.Type.CORPSE_ADD, roundTrip(WoundPacket.corpseAdd(ID, w)).type);
        assertEquals(65535, roundTrip(WoundPacket.remove(ID, 65535)).woundId);
        assertEquals(WoundPacket.Type.WASH, roundTrip(WoundPacket.wash(ID, 3)).type);
        assertEquals(WoundPacket.Type.CLEAR, roundTrip(WoundPacket.clear(ID)).type);
        assertEquals(WoundPacket.Type.CORPSE_CLEAR, roundTrip(WoundPacket.corpseClear(ID)).type);
        assertTrue(roundTrip(WoundPacket.regen(ID, true)).regenActive);
        assertEquals(0.75f, roundTrip(WoundPacket.poison(ID, 0.75f)).poisonAmount);
        WoundPacket weapon = roundTrip(WoundPacket.bloodyWeapon(ID, 200, null));
        assertEquals(200, weapon.woundId);
        // A null entity is written so that it decodes as an empty string.
        assertEquals("", weapon.entityId);
        assertEquals("BBO1:255:45", roundTrip(WoundPacket.preset(ID, "BBO1:255:45")).preset);
    }

    @Test
    void anOldAddWithoutTheShapeByteDecodesAsSlash() {
        // Written field by field: UUID, type ordinal, short id, limb, face, u, v, category,
        // severity and int seed, with no trailing shape byte. decode is called directly on this
        // older layout.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeUUID(ID);
        buf.writeByte(WoundPacket.Type.ADD.ordinal());
        buf.writeShort(7);
        buf.writeByte(Limb.TORSO.index);
        buf.writeByte(1);
        buf.writeByte(128);
        buf.writeByte(64);
        buf.writeByte(DamageCategory.BLOOD.toByte());
        buf.writeByte(255);
        buf.writeInt(42);
        WoundPacket p = WoundPacket.decode(buf);
        assertEquals(WoundShape.SLASH, p.wound.shape());
        // A severity byte of 255 decodes to 1.0, so severity is scaled over the byte range.
        assertEquals(1f, p.wound.severity());
        assertEquals(42, p.wound.seed());
    }
}
