package prirofen.betterbloodoverlay_1_20_1;

/** Colour packing shared by the texture painters. */
public final class BloodColors {
    private BloodColors() {}

    /** Packs a colour in the ABGR order that {@code NativeImage.setPixelABGR} takes. */
    public static int abgr(int a, int r, int g, int b) {
        return (a & 255) << 24 | (b & 255) << 16 | (g & 255) << 8 | (r & 255);
    }
}
