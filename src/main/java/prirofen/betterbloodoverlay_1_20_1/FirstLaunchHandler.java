package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/**
 * First-launch onboarding and setup entry points: on the first title screen the default preset
 * is applied or the Blood Setup screen is opened, the options screen gets a "Blood..." button,
 * and the /bloodsetup client command opens the setup screen.
 */
public class FirstLaunchHandler {

    /**
     * Set before the config is read, so onboarding is attempted at most once per session, even
     * when the config is not loaded yet.
     */
    private static boolean handledThisSession = false;

    static void resetForTest() { handledThisSession = false; } // lets tests run onboarding again

    /** Title screen: one-time first-launch onboarding. */
    public static void onScreenOpening(Minecraft mc, Screen screen) {
        if (handledThisSession) return;
        if (screen instanceof TitleScreen title) {
            // Set when the first title screen opens, so returning to the title screen later does
            // nothing.
            handledThisSession = true;
            boolean setupDone;
            String defaultCode;
            try {
                setupDone = BloodConfig.CLIENT.setupDone.get();
                defaultCode = BloodConfig.CLIENT.defaultPreset.get();
            } catch (IllegalStateException early) {
                return; // config not loaded yet
            }
            if (setupDone) return;
            // A null result means the configured code gave no preset, so the setup screen is
            // opened instead.
            BloodPreset preferred = BloodPreset.decode(defaultCode);
            if (preferred != null) {
                // A default Blood Setup code is configured: applying it IS the setup.
                preferred.applyToConfig();
                BloodConfig.CLIENT.setupDone.set(true);
                // Saved right away so the next launch sees setupDone and skips onboarding.
                BloodConfig.CLIENT_SPEC.save();
            } else {
                // Nothing to apply: open the setup screen.
                mc.execute(() -> mc.gui.setScreen(new BloodSettingsScreen(title, 0)));
            }
            return;
        }
    }


    /** Options screen: a button that opens the setup screen. */
    public static void onOptionsScreenInit(Screen screen) {
        if (screen instanceof OptionsScreen options) {
            // Top-right corner: the x offset of width - 64 plus a width of 58 leaves a 6 px margin
            // on the right.
            Screens.getWidgets(options).add(
                    Button.builder(Component.literal("Blood..."),
                                    b -> Minecraft.getInstance().gui.setScreen(new BloodSettingsScreen(options)))
                            .bounds(options.width - 64, 6, 58, 20)
                            .tooltip(Tooltip.create(Component.literal("BetterBloodOverlay — visual effects setup")))
                            .build());
        }
    }

    /** /bloodsetup opens the setup screen anytime, even while a world is loaded. */
    public static void onRegisterClientCommands(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("bloodsetup")
                .executes(ctx -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Queued onto the client thread. No parent screen is passed.
                    mc.execute(() -> mc.gui.setScreen(new BloodSettingsScreen(null)));
                    // Brigadier result count for one successful execution.
                    return 1;
                }));
    }
}
