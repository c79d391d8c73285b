/*
 * Shows five fixed presets as buttons. Clicking one records its index and marks its label, and the
 * preview card shows that preset, or the saved config when nothing is selected. Apply writes the
 * chosen preset, if any, then Apply and Skip both mark setup done and return to the parent. Create
 * your own opens CustomPresetScreen seeded from the selection or the config, with this screen as
 * parent so that screen can return past it. markSetupDone is shared by both screens.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * First-time onboarding: pick a blood style and preview which effects it enables. Applying a style
 * or skipping marks setup as done. /bloodsetup reopens it any time.
 */
public class PresetSetupScreen extends Screen {

    /** Details card content: name, description and the preset it applies. */
    private record PresetEntry(String name, String description, BloodPreset preset) {}

    /**
     * Array order is button order, and selected indexes into this array.
     */
    private static final PresetEntry[] PRESETS = new PresetEntry[] {
            new PresetEntry("Realistic",
                    "The full experience. Wounds bleed and drip, blood pools on the ground, "
                            + "splatters onto walls, weapons stay bloody and your screen reacts to every hit.",
                    BloodPreset.REALISTIC),
            new PresetEntry("RPG",
                    "Strong personal combat feedback: an intense vignette and screen splatter always tell you "
                            + "how hurt you are. The world itself stays mostly clean.",
                    BloodPreset.RPG),
            new PresetEntry("Cinematic",
                    "Made for screenshots and videos. Full environmental gore — pools, wall splatter, drips "
                            + "and bloody weapons — but a completely clean HUD.",
                    BloodPreset.CINEMATIC),
            new PresetEntry("Soft",
                    "Subtle. Wounds appear on bodies and a faint vignette shows your condition. "
                            + "No gore effects in the world.",
                    BloodPreset.SOFT),
            new PresetEntry("Minimal",
                    "Just the wounds on bodies, nothing else. The most performance-friendly choice.",
                    BloodPreset.MINIMAL)
    };

    /** Short labels for the preview grid, in PresetIcons order. */
    private static final String[] SHORT_NAMES =
            {"Drips", "Vignette", "Hit splats", "Pools", "Walls", "Weapons", "Overlay", "Trails"};

    /**
     * Package-visible so CustomPresetScreen can reach this screen's parent when skipping past it.
     */
    final Screen parent;
    /**
     * A value of -1 means nothing is selected. init does not reset it, so a selection survives a
     * rebuild and refreshLabels reapplies its marker.
     */
    private int selected = -1;
    private PresetEntry currentEntry;
    private final List<Button> presetButtons = new ArrayList<>();

    public PresetSetupScreen(Screen parent) {
        super(Component.literal("BetterBloodOverlay — First-time setup"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Current saved configuration, shown when no preset is selected.
        currentEntry = new PresetEntry("Current settings",
                "Your saved configuration. Pick a preset on the left to replace it, "
                        + "or refine it via \"Create your own...\".",
                BloodPreset.fromConfig());

        // Without clearing, a re-init would append a second set of buttons, and refreshLabels
        // would go past the end of PRESETS.
        presetButtons.clear();
        int left = this.width / 2 - 162;
        int y = 48;
        for (int i = 0; i < PRESETS.length; i++) {
            // A final copy of i, so each lambda keeps its own index.
            final int idx = i;
            Button b = Button.builder(Component.literal(PRESETS[i].name()), btn -> {
                        selected = idx;
                        refreshLabels();
                    })
                    .bounds(left, y, 140, 20).build();
            presetButtons.add(addRenderableWidget(b));
            y += 23;
        }
        addRenderableWidget(Button.builder(Component.literal("Create your own..."), b ->
                        minecraft.gui.setScreen(new CustomPresetScreen(this,
                                selected >= 0 ? PRESETS[selected].preset() : BloodPreset.fromConfig())))
                .bounds(left, y + 4, 140, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Apply & Continue"), b -> {
                    // With no selection the config is left unchanged, and only the done flag is
                    // saved.
                    if (selected >= 0) PRESETS[selected].preset().applyToConfig();
                    markSetupDone();
                    onClose();
                })
                .bounds(this.width / 2 - 162, this.height - 27, 158, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Skip (keep defaults)"), b -> {
                    markSetupDone();
                    onClose();
                })
                .bounds(this.width / 2 + 4, this.height - 27, 158, 20).build());

        refreshLabels();
    }

    private void refreshLabels() {
        for (int i = 0; i < presetButtons.size(); i++) {
            Component label = i == selected
                    ? Component.literal("➤ " + PRESETS[i].name()).withStyle(ChatFormatting.YELLOW)
                    : Component.literal(PRESETS[i].name());
            presetButtons.get(i).setMessage(label);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(this.font, this.title, this.width / 2, 14, 0xFFFFFF);
        g.centeredText(this.font, Component.literal(
                        "Choose how intense the blood effects should be — reopen anytime with /bloodsetup")
                .withStyle(ChatFormatting.GRAY), this.width / 2, 28, 0xAAAAAA);
        renderPreviewPanel(g);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Right-hand card: the preset's name, which effects it enables (icon grid) and a full description. */
    private void renderPreviewPanel(GuiGraphicsExtractor g) {
        // The card shows the saved config until a preset is picked.
        PresetEntry entry = selected >= 0 ? PRESETS[selected] : currentEntry;
        int px = this.width / 2 - 12;
        int py = 48;
        int pw = 178;
        int rows = 4;                                  // icon grid rows (two columns)
        // With py = 48 this gives gridBottom = 48 + 16 + 96 = 160.
        int gridBottom = py + 16 + rows * 24;          // py + name(16) + grid rows
        List<FormattedCharSequence> lines =
                this.font.split(Component.literal(entry.description()).withStyle(ChatFormatting.GRAY), pw - 10);
        // The card height covers the grid, an 8 px gap, 10 px per description line and 6 px of
        // padding. For example, 5 lines give 112 + 8 + 50 + 6 = 176.
        int ph = (gridBottom - py) + 8 + lines.size() * 10 + 6;

        // An ARGB fill whose 0xB0 alpha leaves the background partly visible.
        g.fill(px - 4, py - 4, px + pw, py + ph, 0xB0101018);
        g.text(this.font, Component.literal(entry.name()).withStyle(ChatFormatting.BOLD), px + 2, py, 0xFFD7D7);

        // Mini effects grid: icon + on/off marker, two columns.
        for (int i = 0; i < PresetIcons.COUNT; i++) {
            int col = i % 2;
            int row = i / 2;
            // Lays the eight effects out in two columns 88 px apart. For example, i = 5 gives col
            // 1 and row 2, so the icon sits at px + 90, py + 64.
            int ix = px + 2 + col * 88;
            int iy = py + 16 + row * 24;
            boolean on = featureEnabled(entry.preset(), i);
            if (on) g.blit(RenderPipelines.GUI_TEXTURED, PresetIcons.get(i), ix, iy, 0.0F, 0.0F, 20, 20, 32, 32, 32, 32);
            String label = (on ? "✔ " : "✘ ") + SHORT_NAMES[i];
            g.text(this.font, label, ix + 24, iy + 6, on ? 0x7FE57F : 0x666666);
        }

        int ty = gridBottom + 8;
        for (FormattedCharSequence line : lines) {
            g.text(this.font, line, px + 2, ty, 0xAAAAAA);
            ty += 10;
        }
    }

    /** Whether {@code p} turns on the effect at the given PresetIcons index. */
    private static boolean featureEnabled(BloodPreset p, int feature) {
        // Index order matches PresetIcons and CustomPresetScreen's checkboxes. Any other index
        // reports the effect as off.
        return switch (feature) {
            case 0 -> p.dripParticles();
            case 1 -> p.vignette();
            case 2 -> p.screenSplats();
            case 3 -> p.groundPools();
            case 4 -> p.wallSplats();
            case 5 -> p.bloodyWeapons();
            case 6 -> p.overlayBlood();
            case 7 -> p.bloodTrails();
            default -> false;
        };
    }

    /** Persist the onboarding-complete flag. */
    static void markSetupDone() {
        // Callers close the screen whether or not the save succeeds.
        try {
            BloodConfig.CLIENT.setupDone.set(true);
            BloodConfig.CLIENT_SPEC.save();
        } catch (Exception ignored) {
            // Failures to save are ignored.
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
