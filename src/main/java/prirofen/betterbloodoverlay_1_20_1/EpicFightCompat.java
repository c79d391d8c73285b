package prirofen.betterbloodoverlay_1_20_1;

import java.util.function.Function;

/** Epic Fight compat: registration does nothing. */
final class EpicFightCompat {
    private EpicFightCompat() {}

    /**
     * Takes any bus object and has no effect.
     */
    static void register(Object modEventBus) {}

    /**
     * Takes the renderer getter of Epic Fight's patched-renderers event and has no effect.
     */
    static <T, R> void modify(Function<T, R> renderers) {}
}
