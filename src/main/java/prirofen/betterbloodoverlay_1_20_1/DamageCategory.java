package prirofen.betterbloodoverlay_1_20_1;

/**
 * What <i>kind</i> of damage dealt a wound.
 *
 * <p>Encoded as a byte ordinal. <b>Append only; never reorder or insert</b>,
 * or previously encoded values will be read as the wrong category.
 */
public enum DamageCategory {
    BLOOD,   // slashed / bled / generic
    BURN,    // fire
    BRUISE,  // blunt, impact
    BULLET;

    public byte toByte() {
        return (byte) ordinal();
    }

    public static DamageCategory fromByte(byte b) {
        // Masks the byte so values 128..255 stay positive. Unknown indexes decode as BLOOD.
        int i = b & 0xFF;
        return i < values().length ? values()[i] : BLOOD;
    }
}
