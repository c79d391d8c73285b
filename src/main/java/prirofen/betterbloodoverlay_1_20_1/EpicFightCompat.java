package prirofen.betterbloodoverlay_1_20_1;

/** Epic Fight compat: registration does nothing. */
final class EpicFightCompat {
    private EpicFightCompat() {}

    /**
     * Takes any bus object and has no effect.
     */
    static void register(Object modEventBus) {}
}
