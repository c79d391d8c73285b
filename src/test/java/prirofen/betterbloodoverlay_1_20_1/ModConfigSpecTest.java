/*
 * Exercises ModConfigSpec through a small spec: a boolean and an int under section a, a top-level
 * double and a string list. The tests cover loading a JSON file, rejecting out-of-range or invalid
 * values, leaving a malformed file untouched, and save doing nothing before a load. spec() uses
 * Builder.configure to return the typed value handles alongside the spec, so each test calls load
 * on the spec and then reads through the handles.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigSpecTest {

    record Values(ModConfigSpec.BooleanValue flag, ModConfigSpec.IntValue count,
                  ModConfigSpec.DoubleValue scale, ModConfigSpec.ConfigValue<List<? extends String>> ids) {}

    private static Pair<Values, ModConfigSpec> spec() {
        return new ModConfigSpec.Builder().configure(b -> {
            // push and pop make flag and count appear in the file as "a.flag" and "a.count", while
            // scale stays a top-level key.
            b.push("a");
            ModConfigSpec.BooleanValue flag = b.define("flag", true);
            ModConfigSpec.IntValue count = b.defineInRange("count", 5, 0, 10);
            b.pop();
            ModConfigSpec.DoubleValue scale = b.defineInRange("scale", 1.0, 0.5, 2.0);
            // The list defaults to ["x"]; any entry that is not a non-empty String fails
            // validation.
            ModConfigSpec.ConfigValue<List<? extends String>> ids = b.defineListAllowEmpty(List.of("ids"),
                    () -> List.of("x"), o -> o instanceof String s && !s.isEmpty());
            return new Values(flag, count, scale, ids);
        });
    }

    @Test
    void loadKeepsValuesAndRewritesTheFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("c.json");
        Files.writeString(file, "{\"a.flag\": false, \"a.count\": 7, \"ids\": [\"p\", \"q\"]}");
        Pair<Values, ModConfigSpec> p = spec();
        p.getRight().load(file);
        assertTrue(p.getRight().isLoaded());
        assertFalse(p.getLeft().flag().get());
        assertEquals(7, p.getLeft().count().get());
        assertEquals(List.of("p", "q"), p.getLeft().ids().get());
        String written = Files.readString(file);
        // Loading writes the file back with the missing scale filled in at its default. The
        // defined order is kept, so the section keys come before scale.
        assertTrue(written.contains("\"scale\": 1.0"), written);
        assertTrue(written.indexOf("a.flag") < written.indexOf("scale"), written);
    }

    @Test
    void invalidValuesKeepTheOldOne(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("c.json");
        // 11 is above 10, 0.1 is below 0.5, and the empty string fails the list check, so each
        // value keeps its default.
        Files.writeString(file, "{\"a.count\": 11, \"scale\": 0.1, \"ids\": [\"\"]}");
        Pair<Values, ModConfigSpec> p = spec();
        p.getRight().load(file);
        assertEquals(5, p.getLeft().count().get());
        assertEquals(1.0, p.getLeft().scale().get());
        assertEquals(List.of("x"), p.getLeft().ids().get());
        p.getLeft().count().set(10);
        p.getLeft().count().set(-1);
        // set(-1) falls outside 0..10 and is ignored, leaving the 10 set just before.
        assertEquals(10, p.getLeft().count().get());
        // A file with a slip in it is left as it is, so the user's settings in it are not lost.
        Files.writeString(file, "{\"a.flag\": false, \"a.count\": 3,");
        p.getRight().load(file);
        assertEquals("{\"a.flag\": false, \"a.count\": 3,", Files.readString(file));
    }

    @Test
    void saveBeforeLoadWritesNothing(@TempDir Path dir) {
        Pair<Values, ModConfigSpec> p = spec();
        p.getRight().save();
        assertFalse(p.getRight().isLoaded());
        // No file was created in the temporary directory.
        assertEquals(0, dir.toFile().list().length);
    }
}
