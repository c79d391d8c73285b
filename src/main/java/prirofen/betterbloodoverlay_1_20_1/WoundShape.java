package prirofen.betterbloodoverlay_1_20_1;

/**
 * Wound shape archetype. Sent as its ordinal; unknown values decode to SLASH.
 */
public enum WoundShape {
    SLASH,
    CHOP,
    PUNCTURE;

    /**
     * The ordinal is the wire value, so new shapes go at the end.
     */
    public byte toByte() { return (byte) ordinal(); }

    public static WoundShape fromByte(byte value) {
        int i = value & 0xFF;
        return i < values().length ? values()[i] : SLASH;
    }
}
