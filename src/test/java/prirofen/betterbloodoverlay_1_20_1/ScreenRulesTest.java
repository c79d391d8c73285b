/*
 * Drives the blood settings screen and the first-launch handler inside the in-process Minecraft
 * client. Each test opens a tab with open, finds controls by the start of their label with widget,
 * and reads the drawn text through shown. The config values and the handler's once-a-session flag
 * are shared statics, so defaults puts every value of both config specs back to its default and
 * closes the screen after each test. Because of that reset, no test depends on the order the tests
 * run in.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Onboarding once a session, slider value mapping, import errors; the settings screen run in this JVM. */
class ScreenRulesTest {
    private final Minecraft mc = Minecraft.getInstance();
    private final BloodConfig.Client c = BloodConfig.CLIENT;

    /**
     * Reflection reaches each spec's private values map because the tests set config entries
     * directly; the generic reset helper lets each wildcard ConfigValue take a default of its own
     * type.
     */
    @AfterEach
    @SuppressWarnings("unchecked")
    void defaults() throws Exception {
        Field f = ModConfigSpec.class.getDeclaredField("values");
        f.setAccessible(true);
        for (ModConfigSpec s : List.of(BloodConfig.CLIENT_SPEC, BloodConfig.SERVER_SPEC))
            ((Map<String, ModConfigSpec.ConfigValue<?>>) f.get(s)).values().forEach(ScreenRulesTest::reset);
        FirstLaunchHandler.resetForTest();
        mc.gui.setScreen(null);
    }

    private static <T> void reset(ModConfigSpec.ConfigValue<T> v) { v.set(v.getDefault()); }

    /**
     * Replaces the current screen, so a second call rebuilds the tab from the current config;
     * children is the freshly built widget list.
     */
    private List<AbstractWidget> open(int tab) {
        mc.gui.setScreen(new BloodSettingsScreen(null, tab));
        return mc.gui.screen().children();
    }

    /**
     * Matches by prefix because slider labels carry their value, e.g. "Blood amount: 150%";
     * orElseThrow fails the test when no control has that label.
     */
    private AbstractWidget widget(String label) {
        return mc.gui.screen().children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    /**
     * Each widget becomes its label plus whether it is a ticked checkbox (false for any other
     * widget), so two lists are equal only when every label and tick matches.
     */
    private static List<String> look(List<AbstractWidget> ws) {
        return ws.stream().map(w -> w.getMessage().getString() + (w instanceof Checkbox b && b.selected())).toList();
    }

    /**
     * Renders the current screen into a 427x240 extractor and returns its recorded ops as text, so
     * a test can search it for a message the screen drew.
     */
    private String shown() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        mc.gui.screen().extractRenderState(g, 0, 0, 0);
        return g.ops.toString();
    }

    @Test
    void onboardingRunsOnTheFirstTitleScreenOfASessionOnly() {
        TitleScreen title = new TitleScreen();
        // A settings screen opening first must not use up the session's onboarding; the title
        // screen that follows opens the settings only once runTasks has run the queued switch.
        FirstLaunchHandler.onScreenOpening(mc, new BloodSettingsScreen(null));
        FirstLaunchHandler.onScreenOpening(mc, title);
        mc.runTasks();
        assertInstanceOf(BloodSettingsScreen.class, mc.gui.screen());
        assertTrue(c.setupDone.get());
        // Even with setupDone cleared, a second title screen in the same session opens nothing.
        c.setupDone.set(false);
        mc.gui.setScreen(null);
        FirstLaunchHandler.onScreenOpening(mc, title);
        mc.runTasks();
        assertNull(mc.gui.screen());
        FirstLaunchHandler.resetForTest();
        // With a default preset configured, onboarding applies it instead of opening the screen;
        // the three fields the code leaves out are encoded as 100, 24 and 100.
        c.defaultPreset.set("BBO1:128:30:150");
        FirstLaunchHandler.onScreenOpening(mc, title);
        mc.runTasks();
        assertNull(mc.gui.screen());
        assertTrue(c.setupDone.get());
        assertEquals("BBO1:128:30:150:100:24:100", BloodPreset.fromConfig().encode());
        FirstLaunchHandler.resetForTest();
        c.defaultPreset.set("");
        FirstLaunchHandler.onScreenOpening(mc, title);
        mc.runTasks();
        assertNull(mc.gui.screen());
    }

    @Test
    void slidersMapTheirPositionOntoTheirRangeAndEveryControlWritesItsOwnValue() {
        c.bloodAmount.set(1.5);
        open(2);
        assertEquals("Blood amount: 150%", widget("Blood amount").getMessage().getString());
        ((AbstractSliderButton) widget("Render distance")).setValue(0.5);
        assertEquals(36, c.woundRenderDistance.get());
        open(3);
        ((AbstractSliderButton) widget("Clotting")).setValue(0.5);
        // Clotting is not linear: the midpoint gives 451.5 s, and the label rounds that to whole
        // minutes, so 7.5 minutes shows as 8.
        assertEquals(451.5, c.clotSeconds.get());
        assertEquals("Clotting: 8 min", widget("Clotting").getMessage().getString());
        // On every tab each slider moves to 0.8 and each checkbox flips. Reopening the tab must
        // show the same labels and ticks, which proves each control wrote its own config value and
        // not another's.
        for (int tab = 1; tab <= 4; tab++) {
            for (AbstractWidget w : open(tab)) {
                if (w instanceof AbstractSliderButton s) s.setValue(0.8);
                if (w instanceof Checkbox b) b.onPress(new MouseButtonInfo(0, 0));
            }
            List<String> set = look(mc.gui.screen().children());
            assertEquals(set, look(open(tab)));
        }
    }

    @Test
    void badImportsShowTheirErrorAndChangeNothing(@TempDir Path dir) throws Exception {
        String before = BloodPreset.fromConfig().encode();
        open(0);
        ((EditBox) widget("Preset code")).setValue("BBO1:999:1");
        widget("Import").onPress(new MouseButtonInfo(0, 0));
        assertTrue(shown().contains("Invalid code"));
        BloodSettingsScreen s = (BloodSettingsScreen) mc.gui.screen();
        s.onFilesDrop(List.of(Files.writeString(dir.resolve("a.txt"), "x")));
        assertTrue(shown().contains("Drop a .png image file"));
        s.onFilesDrop(List.of(Files.writeString(dir.resolve("b.PNG"), "x"), dir.resolve("c.png")));
        assertTrue(shown().contains("Could not read that file as a PNG"));
        assertNull(BulletHoleTextures.importFromFile(dir.resolve("missing.png")));
        assertEquals(before, BloodPreset.fromConfig().encode());
        assertEquals("", c.bulletHoleTexture.get());
        assertNull(mc.getTextureManager().getTexture(BulletHoleTextures.DYNAMIC_RL));
    }
}
