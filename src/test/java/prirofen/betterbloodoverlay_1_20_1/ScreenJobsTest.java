/*
 * Runs the game in a child JVM through Launch with console scripts and checks its printed screen,
 * widget, config and clipboard lines. The tests cover first-start handling of the default preset
 * code, the Blood button on the options screen, the settings screen's controls and saves, and the
 * bullet-hole texture tab. Each test works in its own temporary game directory, so config files
 * from one run never reach another.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs C1, C2, C4 and C14 (C3 is in StartJobsTest), through the launcher. */
class ScreenJobsTest {

    private static String start(Path dir, boolean setupDone, String code, String script) throws Exception {
        // Writes the client config before launch. The code is pasted into the JSON unescaped, so
        // it must contain no quote or backslash.
        Launch.writeConfig(dir, "client", "{\"setup.setupDone\": " + setupDone + ", \"setup.defaultPreset\": \"" + code + "\"}");
        return Launch.run(dir, script);
    }

    @Test
    void firstTitleScreenAppliesTheDefaultCodeOrOpensTheSettings(@TempDir Path dir) throws Exception {
        // A valid code at first start applies silently: the title screen is followed by no screen,
        // and the file records setupDone and the applied intensity.
        String applied = start(dir.resolve("a"), false, "BBO1:128:30:150", "");
        assertTrue(applied.contains("[screen] TitleScreen\n[screen] none"), applied);
        String file = Files.readString(Launch.config(dir.resolve("a"), "client"));
        assertTrue(file.contains("\"setup.setupDone\": true") && file.contains("\"visuals.bloodIntensity\": 1.5"), file);
        // A code that cannot be read opens the settings screen instead. The exact after() match
        // then shows that a later open title prints nothing else.
        String bad = start(dir.resolve("b"), false, "BBO9:x", "open title");
        assertTrue(bad.contains("[screen] TitleScreen\n[screen] BloodSettingsScreen"), bad);
        assertEquals("> open title\n[screen] TitleScreen", Launch.after(bad, "open title"));
        // With setupDone already true, even a bad code never brings up the settings screen.
        assertFalse(start(dir.resolve("c"), true, "BBO9:x", "").contains("BloodSettingsScreen"));
    }

    @Test
    void optionsScreenGetsABloodButtonAtTheTopRight(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "open title\nclick Options...\nwidgets\nclick Blood...\nclick Done");
        assertTrue(Launch.after(out, "widgets").contains("[widgets] OptionsScreen 427x240\n  Button 'Done'"), out);
        // The button sits 6 pixels from the top and, at 363 + 58 = 421, 6 pixels from the right of
        // the 427-wide screen.
        assertTrue(Launch.after(out, "widgets").contains("Button 'Blood...' 363,6 58x20"), out);
        assertTrue(Launch.after(out, "click Blood...").contains("[screen] BloodSettingsScreen"), out);
        assertTrue(Launch.after(out, "click Done").contains("[screen] OptionsScreen"), out);
    }

    @Test
    void settingsScreenControlsWriteAndSave(@TempDir Path dir) throws Exception {
        String[] presets = {"Cinematic", "Soft", "Minimal", "RPG", "Realistic"};
        String out = Launch.run(dir, "/bloodsetup\nclick " + String.join("\nclick ", presets)
                + "\ntype Preset code BBO1:1\nclick Import\ntype Preset code BBO1:128:30\nclick Import\nclick Copy mine\nclipboard"
                + "\nclick Effects\nclick Heal mist\nclick Tuning\nslider Blood amount 0.5\nclick Physics\nslider Clotting 0"
                + "\nclick Reset to defaults\nclick Limbs\nslider Head 0.25\nclick World\nslider Wounds/player 1\nclick Reset to defaults"
                + "\nslider Wounds/player 0\nclick Done");
        for (String p : presets)
            assertTrue(Launch.after(out, "click " + p).matches("(?s).*, saved\n.*Applied preset: " + p + ".*"), out);
        // after() finds the first Import, whose code BBO1:1 is rejected. The second Import
        // succeeds and changes dripParticles.
        assertTrue(Launch.after(out, "click Import").contains("[shows] Invalid code"), out);
        assertTrue(out.contains("visuals.dripParticles: true -> false, saved\n") && out.contains("[shows] Preset imported & applied"), out);
        assertTrue(Launch.after(out, "clipboard").contains("[clipboard] BBO1:192:30:100:100:24:100"), out);
        assertTrue(Launch.after(out, "click Heal mist").contains("[config] client visuals.healSmoke: false -> true"), out);
        // Switching to the Tuning tab saves the heal mist change made on the Effects tab.
        assertTrue(Launch.after(out, "click Tuning").contains("[saved] client visuals.healSmoke = true"), out);
        assertTrue(out.contains("[config] client visuals.bloodAmount: 1.0 -> 1.5\n"), out);
        assertTrue(out.contains("[config] client physics.clotSeconds: 3.0 -> 45.0, saved"), out);
        assertTrue(out.contains("[config] client visuals.limbBlood.head: 100.0 -> 25.0\n"), out);
        assertTrue(out.contains("[config] server wounds.maxWoundsPlayer: 200 -> 40, saved"), out);
        // The pattern requires the final save of the wounds setting to be the last thing printed
        // before the screen closes.
        assertTrue(Launch.after(out, "click Done").matches("(?s).*\\[saved] server wounds.maxWoundsPlayer = 1\n\\[screen] none"), out);
        // The server file on disk holds the saved value too, not just the console line.
        assertTrue(Files.readString(Launch.config(dir, "server")).contains("\"wounds.maxWoundsPlayer\": 1,"));
    }

    @Test
    void texturesTabSetsAndImportsTheBulletHole(@TempDir Path dir) throws Exception {
        // One real 32x16 PNG and one text file named like a non-image, for the accepted and
        // rejected drops.
        Path png = dir.resolve("hole.png"), txt = Files.writeString(dir.resolve("hole.txt"), "x");
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        String out = Launch.run(dir.resolve("g"), "/bloodsetup\nclick Textures\ntype Bullet hole texture a:b.png\nclick Reset to built-in"
                + "\ndrop " + txt + "\ndrop " + png + "\nsavetex betterbloodoverlay_1_20_1:dynamic/bullet_hole " + dir.resolve("o.png"));
        // Typing the field records the change without saving. Reset to built-in sets it back to
        // empty and saves.
        assertTrue(out.contains("[config] client visuals.bulletHoleTexture:  -> a:b.png\n"), out);
        assertTrue(out.contains("[config] client visuals.bulletHoleTexture: a:b.png -> , saved"), out);
        // The text file is refused with a prompt to drop a PNG.
        assertTrue(Launch.after(out, "drop " + txt).contains("[shows] Drop a .png image file"), out);
        String drop = Launch.after(out, "drop " + png);
        assertTrue(drop.contains("bulletHoleTexture:  -> betterbloodoverlay_1_20_1:dynamic/bullet_hole, saved"), drop);
        assertTrue(drop.contains("[shows] Imported bullet-hole texture (32"), drop);
        assertTrue(Launch.after(out, "savetex").contains(" 32x16, "), out);
        // The imported image is copied byte for byte into the mod's config folder.
        assertArrayEquals(Files.readAllBytes(png), Files.readAllBytes(dir.resolve("g/config/betterbloodoverlay_1_20_1/bullet_hole.png")));
    }
}
