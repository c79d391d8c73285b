/*
 * Starts a fresh game through Launch for each test and checks what it prints. The tests cover the
 * config files written at start, the wound and clear commands, refused arguments, and /bloodsetup
 * opening the settings screen. A script holds one command per line, and an empty script only
 * starts the game.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs S1, C1, S8, S9 and C3, through the launcher on a fresh game each. */
class StartJobsTest {

    @Test
    void bothConfigFilesAreWrittenAtStart(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "");
        assertTrue(out.contains("[game] world loaded"), out);
        String server = Files.readString(Launch.config(dir, "server"));
        String client = Files.readString(Launch.config(dir, "client"));
        assertTrue(server.contains("\"wounds.mobWounds\": true"), server);
        assertTrue(client.contains("\"visuals.dripParticles\": true"), client);
    }

    @Test
    void woundCommandPaintsTheWoundOnTheClient(@TempDir Path dir) throws Exception {
        // savetex saves the texture with suffix 0, the one the wounds dump names, to w.png, so the
        // wound's pixels can be counted.
        String out = Launch.run(dir, "/betterblood wound head blood 0.5\ntick 40\nwounds\nsavetex " + ClientJobsTest.TEX + "0 " + dir.resolve("w.png"));
        assertTrue(out.contains("[chat] Created BLOOD wound on HEAD for 1 player(s)"), out);
        String wounds = Launch.after(out, "wounds");
        assertTrue(wounds.contains("1 wound(s)"), wounds);
        // Keeps only the token after "tex"; if the pattern does not match, the whole text is left,
        // and the equality below then fails.
        String tex = wounds.replaceAll("(?s).*tex (\\S+).*", "$1");
        assertEquals(ClientJobsTest.TEX + "0", tex);
        assertTrue(wounds.contains("HEAD face") && wounds.contains("BLOOD severity 0.50"), wounds);
        String saved = Launch.after(out, "savetex");
        // A painted-pixel count starting with 1 to 9 means at least one pixel, which proves the
        // wound reached the 64x64 skin texture.
        assertTrue(saved.matches("(?s).*64x64, [1-9]\\d* painted pixels.*"), saved);
    }

    @Test
    void clearRemovesTheWounds(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "/betterblood wound torso burn 0.8\n/betterblood clear\nwounds");
        assertTrue(out.contains("[chat] Cleared wounds of 1 player(s)"), out);
        assertTrue(Launch.after(out, "wounds").contains("0 wound(s)"), out);
    }

    @Test
    void badWoundArgumentsAreRefusedAndChangeNothing(@TempDir Path dir) throws Exception {
        // Each bad argument is refused with its own chat message, and none of the three commands
        // adds a wound.
        String out = Launch.run(dir, "/betterblood wound elbow blood 0.5\n/betterblood wound head acid 0.5\n"
                + "/betterblood wound head blood 2\nwounds");
        assertTrue(out.contains("[chat] Unknown limb"), out);
        assertTrue(out.contains("[chat] Unknown category"), out);
        assertTrue(out.contains("[chat] Float must not be more than 1.0, found 2.0"), out);
        assertTrue(Launch.after(out, "wounds").contains("0 wound(s)"), out);
    }

    @Test
    void bloodsetupOpensTheSettingsScreen(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "/bloodsetup");
        assertTrue(Launch.after(out, "/bloodsetup").contains("[screen] BloodSettingsScreen"), out);
    }
}
