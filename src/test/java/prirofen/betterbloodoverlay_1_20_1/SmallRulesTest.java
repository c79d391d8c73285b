/*
 * Checks small rules that need no running game: wire indices and bytes decode to enum constants,
 * with a fallback for unknown values; colours pack into ABGR ints; and blood dries and changes
 * colour with elapsed time.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The wire-value enums, colour packing and blood chemistry. */
class SmallRulesTest {

    @Test
    void wireValuesDecodeAndFallBack() {
        for (Limb l : Limb.values()) assertSame(l, Limb.fromIndex(l.index));
        // Index 6 is out of range and falls back to HEAD, just as byte 200 falls back to BLOOD and
        // -1 to SLASH.
        assertSame(Limb.HEAD, Limb.fromIndex(6));
        assertSame(DamageCategory.BULLET, DamageCategory.fromByte((byte) 3));
        assertSame(DamageCategory.BLOOD, DamageCategory.fromByte((byte) 200));
        assertSame(WoundShape.PUNCTURE, WoundShape.fromByte((byte) 2));
        assertSame(WoundShape.SLASH, WoundShape.fromByte((byte) -1));
        assertArrayEquals(new int[] {8, 8, 8, 8}, Limb.FACE_UVS[Limb.HEAD.index][0]);
        assertArrayEquals(new int[] {24, 52, 4, 12}, Limb.FACE_UVS[Limb.LEFT_LEG.index][3]);
    }

    @Test
    void colorsPackAsAbgr() {
        assertEquals(0xFF0000CC, BloodColors.abgr(255, 0xCC, 0, 0));
        // Each channel is masked to 8 bits, so alpha 0x180 keeps 0x80; red 1 lands in the lowest
        // byte and blue 3 in the third.
        assertEquals(0x80030201, BloodColors.abgr(0x180, 1, 2, 3));
    }

    @Test
    void bloodDriesThroughItsBands() {
        // Without a loaded config the defaults apply: clot at 45 s, oxidized at 240 s (thickness 1).
        assertEquals(0f, BloodChemistry.dryness(0, 1), 1e-6);
        // 900 s is well past oxidation at 240 s yet gives only 0.35; full dryness is reached by 10
        // 000 s.
        assertEquals(0.35f, BloodChemistry.dryness(900, 1), 1e-4);
        assertEquals(1f, BloodChemistry.dryness(10_000, 1), 1e-6);
        assertArrayEquals(BloodChemistry.VENOUS, BloodChemistry.redBlood(0f, 0f), 1e-6f);
        assertArrayEquals(BloodChemistry.OLD, BloodChemistry.redBlood(1f, 0f), 1e-6f);
        assertEquals(0f, BloodChemistry.oxygenation(0.5f), 1e-6);
        float[] purple = BloodChemistry.blood(new float[] {0.54f, 0.17f, 0.89f}, 0f, 0f);
        // With the last two arguments zero, a custom base colour keeps 75 % of its red channel.
        assertEquals(0.54f * 0.75f, purple[0], 1e-5);
    }
}
