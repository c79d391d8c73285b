/*
 * Builds a screen whose eight effect checkboxes and six sliders are seeded from a starting preset.
 * Copy, Import and Apply all read the widgets back through current(). Import decodes the text
 * field and pushes the values into the widgets, and Copy encodes the snapshot into both the
 * clipboard and the field. Apply stores the lifetime slider separately, writes the snapshot to the
 * config, marks setup done and leaves for the parent, skipping over a setup-screen parent to that
 * screen's own parent. Status messages set by Copy and Import are drawn below the share buttons.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * "Create your own" screen. Combines effect checkboxes with tuning sliders, plus a preset code:
 * Copy shares the current combination, Import loads a pasted code back into the checkboxes/sliders.
 * Applying writes the values into the config.
 */
public class CustomPresetScreen extends Screen {

    private static final int ROW_H = 21;

    private final Screen parent;
    private final BloodPreset initial;

    /**
     * Index i must name the same effect here, in init's states array, in importCode's want array
     * and in current()'s arguments; those arrays hold eight entries, so PresetIcons.COUNT has to
     * stay equal to that length.
     */
    private final Checkbox[] boxes = new Checkbox[PresetIcons.COUNT]; // in PresetIcons order
    private PercentSlider vignetteSlider, intensitySlider, amountSlider, lifetimeSlider, particleSlider;
    private DistanceSlider distanceSlider;
    private EditBox codeBox;

    /**
     * Set in init and reused by extractRenderState for the headers and icons, so drawing relies on
     * init having run first.
     */
    private int leftX, rightX, effectsTop;
    /**
     * Copy and Import replace this, and init never resets it, so a message stays visible after the
     * widgets are rebuilt.
     */
    private Component status = Component.empty();

    public CustomPresetScreen(Screen parent, BloodPreset startFrom) {
        super(Component.literal("Create your own preset"));
        this.parent = parent;
        // A null start falls back to the saved config. Each init rebuilds the widgets from
        // initial, so edits made before a re-init are not kept.
        this.initial = startFrom != null ? startFrom : BloodPreset.fromConfig();
    }

    @Override
    protected void init() {
        // The left column starts 168 px left of centre. The right column starts 14 px right of it,
        // and its 150 px widgets end 164 px right of centre, which keeps the layout symmetric.
        leftX = this.width / 2 - 168;
        rightX = this.width / 2 + 14;
        effectsTop = 52;

        boolean[] states = {
                initial.dripParticles(), initial.vignette(), initial.screenSplats(), initial.groundPools(),
                initial.wallSplats(), initial.bloodyWeapons(), initial.overlayBlood(), initial.bloodTrails()
        };
        for (int i = 0; i < boxes.length; i++) {
            // Row i sits at 52 + i * 21, so the last row (i = 7) is at 199. The +26 offset leaves
            // room for the 20 px icon that extractRenderState draws at leftX.
            boxes[i] = Checkbox.builder(Component.literal(PresetIcons.NAMES[i]), font)
                    .pos(leftX + 26, effectsTop + i * ROW_H).maxWidth(142).selected(states[i]).build();
            addRenderableWidget(boxes[i]);
        }

        int ty = effectsTop; // tuning column starts level with the checkboxes
        // Slider ranges are in percent. For example, Blood amount runs from 0 to 300, so
        // getFraction returns 0.0 to 3.0.
        vignetteSlider = new PercentSlider(rightX, ty, 150, 20, "Vignette intensity", 0, 100, initial.vignetteAlpha());
        amountSlider = new PercentSlider(rightX, ty + 22, 150, 20, "Blood amount", 0, 300, initial.bloodAmount());
        // Lifetime is seeded from BloodVisuals rather than from initial, because the preset does
        // not carry a lifetime.
        lifetimeSlider = new PercentSlider(rightX, ty + 44, 150, 20,
                "Blood lifetime", 10, 400, BloodVisuals.bloodLifetime());
        intensitySlider = new PercentSlider(rightX, ty + 66, 150, 20, "Wound intensity", 10, 200, initial.intensity());
        particleSlider = new PercentSlider(rightX, ty + 88, 150, 20, "Particle size", 50, 300, initial.particleScale());
        distanceSlider = new DistanceSlider(rightX, ty + 110, 150, 20, initial.renderDistance());
        addRenderableWidget(vignetteSlider);
        addRenderableWidget(amountSlider);
        addRenderableWidget(lifetimeSlider);
        addRenderableWidget(intensitySlider);
        addRenderableWidget(particleSlider);
        addRenderableWidget(distanceSlider);

        // With effectsTop 52 this gives sy = 198, which places the code box 14 px below the bottom
        // of the distance slider.
        int sy = ty + 110 + 22 + 14; // share section under the sliders
        codeBox = new EditBox(font, rightX, sy, 150, 18, Component.literal("Preset code"));
        codeBox.setMaxLength(48);
        addRenderableWidget(codeBox);
        addRenderableWidget(Button.builder(Component.literal("Import"), b -> importCode())
                .bounds(rightX, sy + 22, 73, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Copy code"), b -> copyCode())
                .bounds(rightX + 77, sy + 22, 73, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Apply & Continue"), b -> {
            // Lifetime is not part of the preset, so it is stored separately.
            BloodConfig.CLIENT.bloodLifetime.set((double) lifetimeSlider.getFraction());
            current().applyToConfig();
            PresetSetupScreen.markSetupDone();
            // When the screen was opened from the setup screen, that screen is skipped, because
            // setup has just been marked done.
            minecraft.gui.setScreen(parent instanceof PresetSetupScreen s ? s.parent : parent);
        }).bounds(this.width / 2 - 168, this.height - 27, 164, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(this.width / 2 + 4, this.height - 27, 164, 20).build());
    }

    /** Snapshot of the screen as a preset (percentages → real units; render distance in blocks). */
    private BloodPreset current() {
        // The numeric arguments follow the BloodPreset constructor order (vignette, intensity,
        // particle size, distance, amount), not the on-screen slider order. Each value is rounded
        // to a whole percent or a whole block.
        return new BloodPreset(
                boxes[0].selected(), boxes[1].selected(), boxes[2].selected(), boxes[3].selected(),
                boxes[4].selected(), boxes[5].selected(), boxes[6].selected(), boxes[7].selected(),
                vignetteSlider.getFraction(),
                intensitySlider.getFraction(), particleSlider.getFraction(), distanceSlider.blocks(),
                amountSlider.getFraction());
    }

    private void copyCode() {
        // The same string goes into the clipboard and the text box, so Import can immediately
        // re-read it.
        String code = current().encode();
        minecraft.keyboardHandler.setClipboard(code);
        codeBox.setValue(code);
        status = Component.literal("Copied \"" + code + "\" — share it with friends or paste it into the server config (sharedPreset).")
                .withStyle(ChatFormatting.GREEN);
    }

    private void importCode() {
        // decode signals an unreadable code by returning null. In that case the widgets are left
        // untouched and only the status changes.
        BloodPreset p = BloodPreset.decode(codeBox.getValue());
        if (p == null) {
            status = Component.literal("Invalid code — expected something like BBO1:127:45:100:55")
                    .withStyle(ChatFormatting.RED);
            return;
        }
        boolean[] want = {p.dripParticles(), p.vignette(), p.screenSplats(), p.groundPools(),
                p.wallSplats(), p.bloodyWeapons(), p.overlayBlood(), p.bloodTrails()};
        for (int i = 0; i < boxes.length; i++) {
            // onPress flips the state, so only boxes that differ from the code are pressed;
            // pressing every box would invert the matching ones.
            if (boxes[i].selected() != want[i]) {
                boxes[i].onPress(new MouseButtonInfo(0, 0)); // toggle like a click
            }
        }
        // setFraction clamps to each slider's range. For example, an intensity of 0.05 shows as
        // 10%, the slider's minimum.
        vignetteSlider.setFraction(p.vignetteAlpha());
        amountSlider.setFraction(p.bloodAmount());
        intensitySlider.setFraction(p.intensity());
        particleSlider.setFraction(p.particleScale());
        // The lifetime slider is not touched, because a preset code has no lifetime value.
        distanceSlider.setBlocks(p.renderDistance());
        status = Component.literal("Preset imported — review it and hit Apply.")
                .withStyle(ChatFormatting.GREEN);
    }

    /**
     * An empty override, so the screen runs no per-tick work of its own.
     */
    @Override
    public void tick() {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        g.centeredText(this.font, Component.literal("Wounds on bodies are always on — this tunes the extra effects")
                .withStyle(ChatFormatting.GRAY), this.width / 2, 26, 0xAAAAAA);
        g.text(this.font, Component.literal("Effects").withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), leftX, 42, 0xFFD7D7);
        g.text(this.font, Component.literal("Tuning").withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), rightX, 42, 0xFFD7D7);

        // Feature icon beside each enabled effect.
        for (int i = 0; i < PresetIcons.COUNT; i++) {
            boolean on = boxes[i].selected();
            if (on) {
                // Draws the full 32x32 texture scaled into a 20x20 square at the row of the
                // matching checkbox. Unchecked effects show no icon.
                g.blit(RenderPipelines.GUI_TEXTURED, PresetIcons.get(i),
                        leftX, effectsTop + i * ROW_H, 0.0F, 0.0F, 20, 20, 32, 32, 32, 32);
            }
        }

        // Places the header 12 px above the code box, in the 14 px gap left under the sliders.
        int shareHeaderY = codeBox.getY() - 12;
        g.text(this.font, Component.literal("Share & import").withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE),
                rightX, shareHeaderY, 0xFFD7D7);

        // widgets draw on top
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        if (status != Component.empty()) {
            // The status text starts 46 px below the code box, just under the Import and Copy
            // buttons (sy + 22 to sy + 42). It wraps at 164 px with 10 px per line.
            int ty = codeBox.getY() + 46;
            for (FormattedCharSequence line : this.font.split(status, 164)) {
                g.text(this.font, line, rightX, ty, 0xFFFFFF);
                ty += 10;
            }
        }
    }

    @Override
    public void onClose() {
        // Back discards every edit, because nothing is written to the config on this path.
        minecraft.gui.setScreen(parent);
    }

    // --- sliders ---

    /** Slider showing a percentage between minPct and maxPct; getFraction returns it divided by 100. */
    private static class PercentSlider extends AbstractSliderButton {
        private final String label;
        private final int minPct, maxPct;

        PercentSlider(int x, int y, int w, int h, String label, int minPct, int maxPct, float initialFraction) {
            // Maps a fraction to a slider position clamped to 0..1. For example, an amount of 1.5
            // on a 0–300 range gives (150 - 0) / 300 = 0.5.
            super(x, y, w, h, Component.empty(), Math.max(0, Math.min(1, (initialFraction * 100.0 - minPct) / (maxPct - minPct))));
            this.label = label;
            this.minPct = minPct;
            this.maxPct = maxPct;
            updateMessage();
        }

        private int pct() {
            // Maps the 0..1 position back to a whole percent. For example, 0.5 on a 10–400 range
            // gives round(10 + 195) = 205.
            return (int) Math.round(minPct + this.value * (maxPct - minPct));
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(label + ": " + pct() + "%"));
        }

        @Override
        protected void applyValue() {}

        float getFraction() {
            return pct() / 100f;
        }

        void setFraction(float v) {
            this.value = Math.max(0, Math.min(1, (v * 100.0 - minPct) / (maxPct - minPct)));
            updateMessage();
        }
    }

    /** Render-distance slider in blocks, from 8 to 64. */
    private static class DistanceSlider extends AbstractSliderButton {
        private static final int MIN = 8, MAX = 64;

        DistanceSlider(int x, int y, int w, int h, int initialBlocks) {
            // For example, 36 blocks maps to (36 - 8) / 56 = 0.5. Values below 8 or above 64 are
            // pinned to the ends.
            super(x, y, w, h, Component.empty(), Math.max(0, Math.min(1, (initialBlocks - MIN) / (double) (MAX - MIN))));
            updateMessage();
        }

        int blocks() {
            // Rounds to a whole block, so the value reported matches the one shown in the label.
            return (int) Math.round(MIN + this.value * (MAX - MIN));
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal("Render distance: " + blocks() + " blocks"));
        }

        @Override
        protected void applyValue() {}

        void setBlocks(int b) {
            this.value = Math.max(0, Math.min(1, (b - MIN) / (double) (MAX - MIN)));
            updateMessage();
        }
    }
}
