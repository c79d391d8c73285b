package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in game as the README does, in a child JVM, with a console script; returns what it printed. */
final class Launch {
    private Launch() {}

    static String run(Path gameDir, String script, String... options) throws Exception {
        Files.createDirectories(gameDir);
        Path file = Files.writeString(gameDir.resolve("script.txt"), script + "\nquit\n");
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        for (String o : options) if (o.startsWith("-D")) cmd.add(o);
        cmd.addAll(List.of("standin.launch.Launcher", "--gameDir", gameDir.toString(), "--script", file.toString()));
        for (String o : options) if (!o.startsWith("-D")) cmd.add(o);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the game did not stop");
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    /** The printed lines from the one that starts with {@code from} up to the next console command. */
    static String after(String out, String from) { return after(out, from, 1); }

    /** As {@link #after(String, String)}, from the n-th (from 1) line that starts with {@code from}. */
    static String after(String out, String from, int n) {
        int i = -1;
        for (int k = 0; k < n; k++) {
            i = out.indexOf("> " + from, i + 1);
            assertTrue(i >= 0, out);
        }
        int j = out.indexOf("\n> ", i + 2);
        return out.substring(i, j < 0 ? out.length() : j);
    }

    /** The config file of one side ({@code client} or {@code server}) in a game directory. */
    static Path config(Path gameDir, String side) { return gameDir.resolve("config/betterbloodoverlay_1_20_1-" + side + ".json"); }

    /** Writes that file, as a player would before starting the game. */
    static void writeConfig(Path gameDir, String side, String json) throws Exception {
        Files.createDirectories(config(gameDir, side).getParent());
        Files.writeString(config(gameDir, side), json);
    }
}
