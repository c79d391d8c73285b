/*
 * Runs the launcher with the smoke autotest property and an empty console script, then checks the
 * printed log and the before and after screenshots left in the temporary directory.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job C18: -Dbbo.autotest runs its scenario in the stand-in game and stops it. */
class AutoTestJobTest {

    @Test
    void smokeScenarioRunsToItsEndAndStopsTheGame(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "", "-Dbbo.autotest=smoke");
        assertTrue(out.contains("[BBO-AUTOTEST] start scenario 'smoke' (6 steps)"), out);
        assertTrue(out.contains("[cmd] summon minecraft:zombie 0.0 200.0 3.0"), out);
        // Splitting on the hurt-line pattern yields one more piece than there are matches, so
        // subtracting one counts the lines; exactly two hits of 6.0 are expected.
        assertEquals(2, out.split("\\[hurt] zombie#\\d+ lost 6.0 health").length - 1, out);
        assertEquals(1, out.split("DONE 'smoke'").length - 1, out);
        assertTrue(out.contains("[game] stopped by Minecraft.stop()"), out);
        BufferedImage shot = ImageIO.read(dir.resolve("screenshots/bbo_smoke_after.png").toFile());
        // The saved screenshot must be 854 pixels wide.
        assertEquals(854, shot.getWidth());
        assertTrue(dir.resolve("screenshots/bbo_smoke_before.png").toFile().isFile());
    }
}
