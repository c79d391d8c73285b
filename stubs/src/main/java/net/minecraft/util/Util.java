// Stand-in for Util (net.minecraft.util): misc helpers.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Util {
    /** A function that computes each input once and then returns the stored result. */
    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new HashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }
}
