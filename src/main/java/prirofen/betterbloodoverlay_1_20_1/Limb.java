package prirofen.betterbloodoverlay_1_20_1;

/**
 * A body part that can carry wounds. The index is the wire value in wound packets, so constants
 * keep this order.
 */
public enum Limb {
    HEAD(0),
    TORSO(1),
    RIGHT_ARM(2),
    LEFT_ARM(3),
    RIGHT_LEG(4),
    LEFT_LEG(5);

    /**
     * Per limb, the four side faces (0 front, 1 back, 2 right, 3 left) as {u, v, w, h} on the
     * 64x64 player skin.
     */
    public static final int[][][] FACE_UVS = {
            { {8,8,8,8},   {24,8,8,8},   {0,8,8,8},    {16,8,8,8} },
            { {20,20,8,12},{32,20,8,12}, {16,20,4,12}, {28,20,4,12} },
            { {44,20,4,12},{52,20,4,12}, {40,20,4,12}, {48,20,4,12} },
            { {36,52,4,12},{44,52,4,12}, {32,52,4,12}, {40,52,4,12} },
            { {4,20,4,12}, {12,20,4,12}, {0,20,4,12},  {8,20,4,12} },
            { {20,52,4,12},{28,52,4,12}, {16,52,4,12}, {24,52,4,12} }
    };

    public final int index;

    Limb(int index) {
        this.index = index;
    }

    /** Unknown indexes decode as HEAD, the first constant. */
    public static Limb fromIndex(int i) {
        return i >= 0 && i < values().length ? values()[i] : HEAD;
    }
}
