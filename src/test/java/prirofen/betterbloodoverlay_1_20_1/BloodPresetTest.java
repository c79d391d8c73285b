/*
 * Checks the text codes of the presets: each named preset encodes to a fixed "BBO1:" code and
 * decodes back to an equal preset, short codes fill their missing fields with defaults, and
 * malformed codes decode to null.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BloodPresetTest {

    @Test
    void namedPresetsEncodeToTheirCodesAndDecodeBack() {
        // Six colon-separated numbers follow the prefix; the exact strings pin both field order
        // and values.
        assertEquals("BBO1:255:45:100:100:24:100", BloodPreset.REALISTIC.encode());
        assertEquals("BBO1:239:60:100:100:24:100", BloodPreset.RPG.encode());
        assertEquals("BBO1:249:45:125:150:48:160", BloodPreset.CINEMATIC.encode());
        assertEquals("BBO1:66:20:60:100:24:60", BloodPreset.SOFT.encode());
        assertEquals("BBO1:64:45:100:100:16:50", BloodPreset.MINIMAL.encode());
        for (BloodPreset p : new BloodPreset[] {BloodPreset.REALISTIC, BloodPreset.RPG, BloodPreset.CINEMATIC,
                BloodPreset.SOFT, BloodPreset.MINIMAL}) {
            assertEquals(p, BloodPreset.decode(p.encode()));
        }
    }

    @Test
    void shortCodesTakeDefaultsAndAlwaysShowTheOverlay() {
        // Surrounding spaces and a lower-case prefix are accepted; only two numbers are given, so
        // the rest come from defaults, and the second number 30 decodes as a vignette alpha of
        // 0.3.
        BloodPreset p = BloodPreset.decode(" bbo1:128:30 ");
        assertNotNull(p);
        assertTrue(p.overlayBlood());
        assertTrue(p.bloodTrails());
        assertFalse(p.dripParticles());
        assertEquals(0.3f, p.vignetteAlpha(), 1e-6);
        assertEquals(1f, p.intensity(), 1e-6);
        assertEquals(BloodPreset.DEFAULT_RENDER_DISTANCE, p.renderDistance());
        // A first number of 0 turns the overlay off, so that field gates overlayBlood.
        assertFalse(BloodPreset.decode("BBO1:0:30:100").overlayBlood());
    }

    @Test
    void badCodesGiveNull() {
        assertNull(BloodPreset.decode(null));
        // The null cases in order: another prefix, one number only, seven numbers, 256 in the
        // first field, 101 in the second, 65 in the fifth, and a non-numeric field.
        assertNull(BloodPreset.decode("BBO2:255:45"));
        assertNull(BloodPreset.decode("BBO1:255"));
        assertNull(BloodPreset.decode("BBO1:255:45:100:100:24:100:1"));
        assertNull(BloodPreset.decode("BBO1:256:45"));
        assertNull(BloodPreset.decode("BBO1:255:101"));
        assertNull(BloodPreset.decode("BBO1:255:45:100:100:65:100"));
        assertNull(BloodPreset.decode("BBO1:x:45"));
    }
}
