/*
 * Edits the mod's client settings, and the server's world rules when a singleplayer world is
 * running, on a screen with seven tabs. Each time the screen is built, init adds the tab row, then
 * only the active tab's widgets, then the Done button; switching tabs saves, clears the status
 * line and rebuilds everything through init. Checkboxes, sliders and the texture box write
 * straight into the in-memory config values as the user edits them. Files are written when
 * switching tabs, applying or importing a preset, resetting, dropping a PNG and closing. Rendering
 * adds per-tab captions, icons for disabled effects and a status line above Done.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class BloodSettingsScreen extends Screen {

    /**
     * The array order decides tab indexes: init's switch, the render checks for 0, 1, 5 and 6, and
     * onFilesDrop's jump to 5 all depend on it, so reordering means updating those numbers too.
     */
    private static final String[] TABS = {"Presets", "Effects", "Tuning", "Physics", "Limbs", "Textures", "World"};
    /**
     * Vertical step between checkbox rows on the Effects tab; the slider tabs use a literal 22
     * instead.
     */
    private static final int ROW_H = 21;

    private final Screen parent;
    /**
     * Kept as a field so that it survives rebuildWidgets, which reruns init and reads it to decide
     * which tab's widgets to build.
     */
    private int activeTab = 0;
    /**
     * Message drawn above the Done button; set by actions on the tabs and cleared only by
     * switchTab, so a rebuild inside a reset keeps it.
     */
    private Component status = Component.empty();
    /** Effects-tab toggles carrying a mini-icon (drawn only when their checkbox is off). */
    private record IconMark(Identifier icon, int x, int y, BooleanSupplier on) {}
    /**
     * Refilled by buildEffects each time the Effects tab is built and cleared first, so rebuilds
     * don't stack duplicate icons; read only while the Effects tab is active.
     */
    private final List<IconMark> effectIcons = new ArrayList<>();

    /**
     * Assigned only by buildTextures, so it stays null until the Textures tab has been built at
     * least once; onFilesDrop checks for that.
     */
    private EditBox holeTexBox;

    public BloodSettingsScreen(Screen parent) { this(parent, 0); }

    /** Opens straight on the requested tab. */
    public BloodSettingsScreen(Screen parent, int tab) {
        super(Component.literal("BetterBloodOverlay — Setup"));
        this.parent = parent;
        // Clamps the requested tab into the valid range, e.g. 9 becomes 6 and -1 becomes 0, so
        // init's switch always matches a case.
        this.activeTab = Math.max(0, Math.min(TABS.length - 1, tab));
    }

    @Override
    protected void init() {
        // The very first open IS the setup wizard; any other open just edits.
        if (!BloodConfig.CLIENT.setupDone.get()) {
            BloodConfig.CLIENT.setupDone.set(true);
            BloodConfig.CLIENT_SPEC.save();
        }

        int gap = 2;
        // Tabs share the width minus a 16-pixel margin, clamped to 44–84 pixels. At width 480 this
        // is 464 / 7 - 2 = 64; at width 320 it is 41, raised to 44, giving a 320-pixel row.
        int tabW = Math.max(44, Math.min(84, (width - 16) / TABS.length - gap));
        int total = TABS.length * tabW + (TABS.length - 1) * gap;
        // Centres the whole row, gaps included, on the screen.
        int startX = width / 2 - total / 2;
        for (int i = 0; i < TABS.length; i++) {
            // The lambda below needs an effectively final copy of the loop index.
            final int idx = i;
            Component label = (i == activeTab)
                    ? Component.literal("▶ " + TABS[i]).withStyle(ChatFormatting.YELLOW)
                    : Component.literal(TABS[i]);
            addRenderableWidget(Button.builder(label, b -> switchTab(idx))
                    .bounds(startX + i * (tabW + gap), 28, tabW, 20).build());
        }

        // The constructor clamps activeTab to 0–6, so no default branch is reached.
        switch (activeTab) {
            case 0 -> buildPresets();
            case 1 -> buildEffects();
            case 2 -> buildTuning();
            case 3 -> buildPhysics();
            case 4 -> buildLimbs();
            case 5 -> buildTextures();
            case 6 -> buildWorld();
        }

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 75, height - 27, 150, 20).build());
    }

    private void switchTab(int idx) {
        // Writes the current tab's edits to disk before the widgets that hold them are discarded
        // by the rebuild.
        save();
        activeTab = idx;
        status = Component.empty();
        rebuildWidgets();
    }

    // ── Presets ──────────────────────────────────────────────────────────

    private void buildPresets() {
        // Parallel to presets: a button's label and the preset it applies share an index.
        String[] names = {"Realistic", "RPG", "Cinematic", "Soft", "Minimal"};
        BloodPreset[] presets = {BloodPreset.REALISTIC, BloodPreset.RPG, BloodPreset.CINEMATIC,
                BloodPreset.SOFT, BloodPreset.MINIMAL};
        int x = width / 2 - 155, y = 60;
        for (int i = 0; i < names.length; i++) {
            final BloodPreset p = presets[i];
            final String n = names[i];
            addRenderableWidget(Button.builder(Component.literal(n), b -> {
                // Applying writes into the config values and save persists them at once; this tab
                // shows no sliders, so nothing needs rebuilding.
                p.applyToConfig();
                save();
                status = Component.literal("Applied preset: " + n).withStyle(ChatFormatting.GREEN);
            }).bounds(x, y + i * 22, 150, 20).build());
        }

        // Import / share
        int rx = width / 2 + 5;
        // Local to this build; both lambdas below capture it, and a tab switch replaces it with a
        // fresh empty box.
        EditBox codeBox = new EditBox(font, rx, 60, 150, 18, Component.literal("Preset code"));
        codeBox.setMaxLength(48);
        addRenderableWidget(codeBox);
        addRenderableWidget(Button.builder(Component.literal("Import"), b -> {
            // A null result means the text could not be decoded; the config is left untouched and
            // a red hint is shown instead.
            BloodPreset p = BloodPreset.decode(codeBox.getValue());
            if (p == null) {
                status = Component.literal("Invalid code (e.g. BBO1:127:45:100:55)").withStyle(ChatFormatting.RED);
            } else {
                p.applyToConfig();
                save();
                status = Component.literal("Preset imported & applied").withStyle(ChatFormatting.GREEN);
            }
        }).bounds(rx, 82, 73, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Copy mine"), b -> {
            // Encodes the current config, then puts the code both on the system clipboard and in
            // the box, so the user can see what was copied.
            String code = BloodPreset.fromConfig().encode();
            minecraft.keyboardHandler.setClipboard(code);
            codeBox.setValue(code);
            status = Component.literal("Copied \"" + code + "\"").withStyle(ChatFormatting.GREEN);
        }).bounds(rx + 77, 82, 73, 20).build());
    }

    // ── Effects ──────────────────────────────────────────────────────────

    private record Toggle(String label, BooleanSupplier get, Consumer<Boolean> set) {}

    /**
     * Each Toggle pairs a label with a getter and setter on one client config flag; the label also
     * selects the icon in iconFor.
     */
    private void buildEffects() {
        BloodConfig.Client C = BloodConfig.CLIENT;
        Toggle[] toggles = {
                new Toggle("Drip particles", () -> C.dripParticles.get(), C.dripParticles::set),
                new Toggle("Damage vignette", () -> C.vignette.get(), C.vignette::set),
                new Toggle("Hit screen splats", () -> C.screenSplats.get(), C.screenSplats::set),
                new Toggle("Blood on screen", () -> C.bloodScreen.get(), C.bloodScreen::set),
                new Toggle("Blood writing", () -> C.bloodWriting.get(), C.bloodWriting::set),
                new Toggle("Ground pools", () -> C.groundPools.get(), C.groundPools::set),
                new Toggle("Wall splatter", () -> C.wallSplats.get(), C.wallSplats::set),
                new Toggle("Bloody weapons", () -> C.bloodyWeapons.get(), C.bloodyWeapons::set),
                new Toggle("Blood on skin overlay", () -> C.overlayLayerBlood.get(), C.overlayLayerBlood::set),
                new Toggle("Blood trails", () -> C.bloodTrails.get(), C.bloodTrails::set),
                new Toggle("Bullet holes", () -> C.bulletHoles.get(), C.bulletHoles::set),
                new Toggle("Heal mist", () -> C.healSmoke.get(), C.healSmoke::set),
                new Toggle("Epic Fight wounds", () -> C.epicFightWounds.get(), C.epicFightWounds::set),
        };
        int leftX = width / 2 - 155, rightX = width / 2 + 5;
        // Splits the toggles into two columns with the left one taking the odd extra: 13 toggles
        // give (13 + 1) / 2 = 7 rows on the left and 6 on the right.
        int perCol = (toggles.length + 1) / 2;
        effectIcons.clear();
        for (int i = 0; i < toggles.length; i++) {
            Toggle t = toggles[i];
            // For example i = 9 gives col 1, row 2, so that checkbox sits in the right column at y
            // = 60 + 2 * 21 = 102.
            int col = i / perCol, row = i % perCol;
            int x = col == 0 ? leftX : rightX;
            int y = 60 + row * ROW_H;
            // The checkbox starts 22 pixels right of the column edge, leaving space for the
            // 18-pixel icon drawn at x.
            addRenderableWidget(configCheckbox(x + 22, y, 128, 20, Component.literal(t.label()),
                    t.get().getAsBoolean(), t.set()));
            Identifier icon = iconFor(t.label());
            // The mark keeps the live getter, not a snapshot, so rendering reflects each click
            // immediately.
            if (icon != null) effectIcons.add(new IconMark(icon, x, y, t.get()));
        }
    }

    /** Mini-icon of an effect toggle; null if it has none. */
    private static Identifier iconFor(String label) {
        // Matches on exact label text, so renaming a Toggle label without renaming its case here
        // silently drops that effect's icon.
        return switch (label) {
            case "Drip particles" -> PresetIcons.get(0);
            case "Damage vignette" -> PresetIcons.get(1);
            case "Hit screen splats" -> PresetIcons.get(2);
            case "Ground pools" -> PresetIcons.get(3);
            case "Wall splatter" -> PresetIcons.get(4);
            case "Bloody weapons" -> PresetIcons.get(5);
            case "Blood on skin overlay" -> PresetIcons.get(6);
            case "Blood trails" -> PresetIcons.get(7);
            case "Blood on screen" -> PresetIcons.getExtra(0);
            case "Blood writing" -> PresetIcons.getExtra(1);
            case "Bullet holes" -> PresetIcons.getExtra(2);
            case "Heal mist" -> PresetIcons.getExtra(3);
            case "Melee kill feedback" -> PresetIcons.getExtra(4);
            case "Epic Fight wounds" -> PresetIcons.getExtra(5);
            default -> null;
        };
    }

    /** Checkbox bound to a config value: each click updates the value. */
    private Checkbox configCheckbox(int x, int y, int w, int h, Component msg, boolean sel, Consumer<Boolean> onChange) {
        // Each click passes the new state to onChange, which changes the in-memory config value;
        // the disk write waits for save.
        return Checkbox.builder(msg, font).pos(x, y).maxWidth(w).selected(sel)
                .onValueChange((cb, v) -> onChange.accept(v)).build();
    }

    // ── Tuning sliders ───────────────────────────────────────────────────

    private record SliderDef(String label, double min, double max, DoubleSupplier get, DoubleConsumer set, DoubleFunction<String> fmt) {}

    /**
     * pct shows a fraction as a rounded percent, e.g. 1.25 becomes "125%"; ints rounds and appends
     * a suffix, e.g. 31.6 with " blk" becomes "32 blk".
     */
    private static DoubleFunction<String> pct() { return v -> Math.round(v * 100) + "%"; }
    private static DoubleFunction<String> ints(String suffix) { return v -> Math.round(v) + suffix; }

    private void buildTuning() {
        BloodConfig.Client C = BloodConfig.CLIENT;
        // min and max are the slider's ends; the slider's initial position is clamped into them.
        SliderDef[] defs = {
                new SliderDef("Blood amount", 0.0, 3.0, () -> C.bloodAmount.get(), C.bloodAmount::set, pct()),
                new SliderDef("Blood lifetime", 0.1, 4.0, () -> C.bloodLifetime.get(), C.bloodLifetime::set, pct()),
                new SliderDef("Wound intensity", 0.1, 2.0, () -> C.bloodIntensity.get(), C.bloodIntensity::set, pct()),
                new SliderDef("Vignette max", 0.0, 1.0, () -> C.vignetteMaxAlpha.get(), C.vignetteMaxAlpha::set, pct()),
                new SliderDef("Render distance", 8, 64, () -> C.woundRenderDistance.get(), v -> C.woundRenderDistance.set((int) Math.round(v)), ints(" blk")),
                new SliderDef("Max bullet holes", 0, 1024, () -> C.maxWallSplats.get(), v -> C.maxWallSplats.set((int) Math.round(v)), ints("")),
        };
        int x = width / 2 - 100;
        for (int i = 0; i < defs.length; i++) {
            // Sliders are 200 pixels wide, centred, and stacked 22 pixels apart from y = 60.
            addRenderableWidget(new ConfigSlider(x, 60 + i * 22, 200, 20, defs[i]));
        }
    }

    // ── Blood physics tuning ─────────────────────────────────────────────

    private static DoubleFunction<String> secs() {
        // From two minutes on, show whole minutes instead of seconds.
        return v -> v >= 120 ? Math.round(v / 60) + " min" : Math.round(v) + " s";
    }

    private void buildPhysics() {
        BloodConfig.Client C = BloodConfig.CLIENT;
        // 3 columns: stain realism | spatter | motion flags. Column width adapts
        // to the screen width.
        SliderDef[] left = {
                new SliderDef("Clotting", 3, 900, () -> C.clotSeconds.get(), C.clotSeconds::set, secs()),
                new SliderDef("Oxidation", 10, 7200, () -> C.oxidizeSeconds.get(), C.oxidizeSeconds::set, secs()),
                new SliderDef("Lifetime", 30, 36000, () -> C.stainLifetimeSeconds.get(), C.stainLifetimeSeconds::set, secs()),
                new SliderDef("Viscosity", 0.2, 5.0, () -> C.viscosity.get(), C.viscosity::set, v -> String.format("%.1f×", v)),
                new SliderDef("Stained faces", 64, 4096, () -> C.maxStainedFaces.get(), v -> C.maxStainedFaces.set((int) Math.round(v)), ints("")),
        };
        SliderDef[] right = {
                new SliderDef("Spatter speed", 0.2, 3.0, () -> C.spatterVelocity.get(), C.spatterVelocity::set, pct()),
                new SliderDef("Droplets", 0.1, 4.0, () -> C.dropletCount.get(), C.dropletCount::set, pct()),
                new SliderDef("Gravity", 0.2, 3.0, () -> C.gravity.get(), C.gravity::set, pct()),
                new SliderDef("Flying drops", 50, 4000, () -> C.maxFlyingDrops.get(), v -> C.maxFlyingDrops.set((int) Math.round(v)), ints("")),
        };
        // Three columns up to 140 pixels wide with 4-pixel gaps. At width 360: (360 - 24) / 3 - 4
        // = 108, so x0 = 180 - 332 / 2 = 14, x1 = 126, x2 = 238.
        int cw = Math.min(140, (width - 24) / 3 - 4);
        int x0 = width / 2 - (cw * 3 + 8) / 2, x1 = x0 + cw + 4, x2 = x1 + cw + 4;
        for (int i = 0; i < left.length; i++)
            addRenderableWidget(new ConfigSlider(x0, 58 + i * 22, cw, 20, left[i]));
        for (int i = 0; i < right.length; i++)
            addRenderableWidget(new ConfigSlider(x1, 58 + i * 22, cw, 20, right[i]));
        // Pairs of label and boolean config value; the loop below casts the second element to
        // ModConfigSpec.BooleanValue, so each entry must hold one.
        Object[][] toggles = {
                {"Surface flow", C.surfaceFlow},
                {"Arterial spurts", C.arterialSpurts},
                {"Cast-off arcs", C.castOff},
                {"Blood loss/shock", C.shockEffects},
                {"Blood hits view", C.selfSpatter},
        };
        for (int i = 0; i < toggles.length; i++) {
            var v = (ModConfigSpec.BooleanValue) toggles[i][1];
            addRenderableWidget(configCheckbox(x2, 58 + i * 22, cw, 20, Component.literal((String) toggles[i][0]),
                    v.get(), v::set));
        }
        // Resets every physics value shown on this tab, sliders and checkboxes alike, to its spec
        // default.
        addRenderableWidget(Button.builder(Component.literal("Reset to defaults"), b -> {
            C.clotSeconds.set(C.clotSeconds.getDefault());
            C.oxidizeSeconds.set(C.oxidizeSeconds.getDefault());
            C.stainLifetimeSeconds.set(C.stainLifetimeSeconds.getDefault());
            C.viscosity.set(C.viscosity.getDefault());
            C.spatterVelocity.set(C.spatterVelocity.getDefault());
            C.dropletCount.set(C.dropletCount.getDefault());
            C.gravity.set(C.gravity.getDefault());
            C.maxStainedFaces.set(C.maxStainedFaces.getDefault());
            C.maxFlyingDrops.set(C.maxFlyingDrops.getDefault());
            C.surfaceFlow.set(C.surfaceFlow.getDefault());
            C.arterialSpurts.set(C.arterialSpurts.getDefault());
            C.castOff.set(C.castOff.getDefault());
            C.shockEffects.set(C.shockEffects.getDefault());
            C.selfSpatter.set(C.selfSpatter.getDefault());
            save();
            // Rebuilding is needed because each slider and checkbox took its position from the
            // config when it was built; status is not cleared by the rebuild, so the message
            // survives.
            rebuildWidgets();
            status = Component.literal("Physics reset to realistic defaults").withStyle(ChatFormatting.GREEN);
        }).bounds(x0, 58 + left.length * 22, cw, 20).build());
    }

    // ── Limb weights ─────────────────────────────────────────────────────

    private void buildLimbs() {
        BloodConfig.Client C = BloodConfig.CLIENT;
        // Each limb slider runs 0–100 and shows its rounded value with a percent sign.
        SliderDef[] defs = {
                new SliderDef("Head", 0, 100, () -> C.limbHead.get(), C.limbHead::set, ints("%")),
                new SliderDef("Torso", 0, 100, () -> C.limbTorso.get(), C.limbTorso::set, ints("%")),
                new SliderDef("Left arm", 0, 100, () -> C.limbLeftArm.get(), C.limbLeftArm::set, ints("%")),
                new SliderDef("Right arm", 0, 100, () -> C.limbRightArm.get(), C.limbRightArm::set, ints("%")),
                new SliderDef("Left leg", 0, 100, () -> C.limbLeftLeg.get(), C.limbLeftLeg::set, ints("%")),
                new SliderDef("Right leg", 0, 100, () -> C.limbRightLeg.get(), C.limbRightLeg::set, ints("%")),
        };
        int x = width / 2 - 100;
        for (int i = 0; i < defs.length; i++) {
            addRenderableWidget(new ConfigSlider(x, 60 + i * 22, 200, 20, defs[i]));
        }
    }

    /** Slider backed by a config value: moving it updates the value. */
    private static class ConfigSlider extends AbstractSliderButton {
        private final String label;
        private final double min, max;
        private final DoubleConsumer set;
        private final DoubleFunction<String> fmt;

        ConfigSlider(int x, int y, int w, int h, SliderDef d) {
            // Normalizes the current config value into 0–1 and clamps it; e.g. Clotting at 450 on
            // 3–900 starts at (450 - 3) / 897 ≈ 0.498, and a stored value beyond max pins to the
            // right end.
            super(x, y, w, h, Component.empty(), Math.max(0, Math.min(1, (d.get().getAsDouble() - d.min()) / (d.max() - d.min()))));
            this.label = d.label();
            this.min = d.min();
            this.max = d.max();
            this.set = d.set();
            this.fmt = d.fmt();
            // The superclass was handed an empty message, so the label must be built once here
            // before the first frame.
            updateMessage();
        }

        private double real() {
            // Maps the normalized position back to the config range, e.g. 0.5 on Render distance
            // 8–64 gives 36.
            return min + value * (max - min);
        }

        @Override
        protected void updateMessage() {
            // Called again by the base slider whenever the value moves, so the text follows the
            // drag.
            setMessage(Component.literal(label + ": " + fmt.apply(real())));
        }

        @Override
        protected void applyValue() {
            // Writes the mapped value through the SliderDef setter, which rounds when the config
            // value is an integer.
            set.accept(real());
        }
    }

    // ── World rules (the server's config; edits only in singleplayer) ────

    private void buildWorld() {
        // Without a running singleplayer server with its spec loaded, no widgets are added;
        // extractRenderState then draws the explanation text instead.
        boolean sp = minecraft != null && minecraft.hasSingleplayerServer() && BloodConfig.SERVER_SPEC.isLoaded();
        if (!sp) return;
        BloodConfig.Server S = BloodConfig.SERVER;
        SliderDef[] left = {
                new SliderDef("Wounds/player", 1, 200, () -> S.maxWoundsPlayer.get(), v -> S.maxWoundsPlayer.set((int) Math.round(v)), ints("")),
                new SliderDef("Wounds/mob", 1, 100, () -> S.maxWoundsMob.get(), v -> S.maxWoundsMob.set((int) Math.round(v)), ints("")),
                new SliderDef("Skin dries", 1, 600, () -> S.dryTimeSeconds.get(), v -> S.dryTimeSeconds.set((int) Math.round(v)), secs()),
        };
        SliderDef[] mid = {
                new SliderDef("Scab after", 30, 3600, () -> S.naturalDrySeconds.get(), v -> S.naturalDrySeconds.set((int) Math.round(v)), secs()),
                new SliderDef("Bruise ageing", 1, 1200, () -> S.bruiseAgeSeconds.get(), v -> S.bruiseAgeSeconds.set((int) Math.round(v)), secs()),
                new SliderDef("Burn marks", 5, 400, () -> S.fireBurnIntervalTicks.get(), v -> S.fireBurnIntervalTicks.set((int) Math.round(v)),
                        v -> String.format("every %.1f s", v / 20.0)),
        };
        int cw = Math.min(140, (width - 24) / 3 - 4);
        int x0 = width / 2 - (cw * 3 + 8) / 2, x1 = x0 + cw + 4, x2 = x1 + cw + 4;
        for (int i = 0; i < left.length; i++)
            addRenderableWidget(new ConfigSlider(x0, 58 + i * 22, cw, 20, left[i]));
        for (int i = 0; i < mid.length; i++)
            addRenderableWidget(new ConfigSlider(x1, 58 + i * 22, cw, 20, mid[i]));
        Object[][] toggles = {
                {"Mob wounds", S.mobWounds},
                {"All mobs bleed", S.universalMobBlood},
                {"Bruises", S.bruises},
                {"Death blood", S.deathBlood},
                {"Weapon shapes", S.weaponSpecificWounds},
        };
        for (int i = 0; i < toggles.length; i++) {
            var v = (ModConfigSpec.BooleanValue) toggles[i][1];
            addRenderableWidget(configCheckbox(x2, 58 + i * 22, cw, 20, Component.literal((String) toggles[i][0]),
                    v.get(), v::set));
        }
        addRenderableWidget(Button.builder(Component.literal("Reset to defaults"), b -> {
            // The values have different types, so each goes through the generic resetValue, which
            // lets set(getDefault()) type-check.
            for (var v : new ModConfigSpec.ConfigValue<?>[]{
                    S.maxWoundsPlayer, S.maxWoundsMob, S.dryTimeSeconds, S.naturalDrySeconds,
                    S.bruiseAgeSeconds, S.fireBurnIntervalTicks, S.mobWounds, S.universalMobBlood,
                    S.bruises, S.deathBlood, S.weaponSpecificWounds}) {
                resetValue(v);
            }
            // save also writes the server spec, because this tab only has widgets in singleplayer
            // with that spec loaded.
            save();
            rebuildWidgets();
            status = Component.literal("World rules reset to defaults").withStyle(ChatFormatting.GREEN);
        }).bounds(x0, 58 + left.length * 22, cw, 20).build());
    }

    private static <T> void resetValue(ModConfigSpec.ConfigValue<T> v) {
        // Binding T ties the default's type to the value's own type.
        v.set(v.getDefault());
    }

    // ── Textures ─────────────────────────────────────────────────────────

    private void buildTextures() {
        int x = width / 2 - 150;
        // Rebuilt each time the tab opens and filled from the current config value.
        holeTexBox = new EditBox(font, x, 78, 300, 18, Component.literal("Bullet hole texture"));
        holeTexBox.setMaxLength(256);
        holeTexBox.setValue(BloodConfig.CLIENT.bulletHoleTexture.get());
        // Every edit stores the trimmed text immediately, so surrounding spaces never reach the
        // config.
        holeTexBox.setResponder(s -> BloodConfig.CLIENT.bulletHoleTexture.set(s.trim()));
        addRenderableWidget(holeTexBox);
        addRenderableWidget(Button.builder(Component.literal("Reset to built-in"), b -> {
            // An empty value selects the built-in texture, as the caption drawn on this tab says.
            BloodConfig.CLIENT.bulletHoleTexture.set("");
            holeTexBox.setValue("");
            save();
            status = Component.literal("Using the built-in bullet-hole texture").withStyle(ChatFormatting.GREEN);
        }).bounds(x, 104, 150, 20).build());
    }

    /** External files dropped onto the window while this screen is open; the
     *  first .png among them is imported as the bullet-hole texture. */
    public void onFilesDrop(List<Path> files) {
        // Switching saves and rebuilds, which also creates holeTexBox for the Textures tab.
        if (activeTab != 5) switchTab(5);  // Textures tab
        for (Path p : files) {
            // The extension is compared in lower case, so ".PNG" is accepted as well.
            if (p.getFileName().toString().toLowerCase().endsWith(".png")) {
                // A non-null result is a size description used in the status; null reports
                // failure.
                String size = BulletHoleTextures.importFromFile(p);
                if (size != null) {
                    // Refreshes the box from the config value so the text field shows the imported
                    // texture's id.
                    if (holeTexBox != null) holeTexBox.setValue(BloodConfig.CLIENT.bulletHoleTexture.get());
                    save();
                    status = Component.literal("Imported bullet-hole texture (" + size + ")")
                            .withStyle(ChatFormatting.GREEN);
                } else {
                    status = Component.literal("Could not read that file as a PNG")
                            .withStyle(ChatFormatting.RED);
                }
                // Only the first .png in the drop is handled, whether or not it imports; any later
                // files are ignored.
                return;
            }
        }
        // Reached only when the drop contains no .png, including an empty list.
        status = Component.literal("Drop a .png image file").withStyle(ChatFormatting.RED);
    }

    @Override
    public void tick() {
    }

    // ── Rendering & lifecycle ────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(font, title, width / 2, 12, 0xFFFFFF);

        // Effects tab: each effect's icon is drawn beside its toggle while it is off.
        if (activeTab == 1) {
            for (var m : effectIcons) {
                // An icon is drawn only while its toggle is off, with the whole 32×32 texture
                // scaled into an 18-pixel square just left of the checkbox.
                if (!m.on().getAsBoolean())
                    g.blit(RenderPipelines.GUI_TEXTURED, m.icon(),
                            m.x(), m.y() + 1, 0, 0, 18, 18, 32, 32, 32, 32);
            }
        }

        if (activeTab == 5) {
            g.text(font, Component.literal("Bullet hole texture (resource id, e.g. mypack:textures/misc/hole.png):")
                    .withStyle(ChatFormatting.GRAY), width / 2 - 150, 66, 0xAAAAAA);
            g.text(font, Component.literal("Leave empty for the built-in look.")
                    .withStyle(ChatFormatting.DARK_GRAY), width / 2 - 150, 130, 0x888888);
            g.text(font, Component.literal("Or drag a .png file onto this window to import it directly.")
                    .withStyle(ChatFormatting.AQUA), width / 2 - 150, 146, 0x66CCFF);
        } else if (activeTab == 6) {
            // Uses the same singleplayer test as buildWorld, so the tab shows either its widgets
            // or this explanation, never both.
            boolean sp = minecraft != null && minecraft.hasSingleplayerServer() && BloodConfig.SERVER_SPEC.isLoaded();
            if (!sp) {
                g.centeredText(font, Component.literal("World rules belong to the server.").withStyle(ChatFormatting.GRAY),
                        width / 2, 80, 0xAAAAAA);
                g.centeredText(font, Component.literal("Open a singleplayer world to edit them here, or ask the")
                        .withStyle(ChatFormatting.DARK_GRAY), width / 2, 96, 0x888888);
                g.centeredText(font, Component.literal("server admin (config/betterbloodoverlay_1_20_1-server.json).")
                        .withStyle(ChatFormatting.DARK_GRAY), width / 2, 108, 0x888888);
            } else {
                g.centeredText(font, Component.literal("Rules of this world (saved with it).").withStyle(ChatFormatting.DARK_GRAY),
                        width / 2, 174, 0x888888);
                g.centeredText(font, Component.literal("Mob lists (blacklist / extra mobs): server config file.")
                        .withStyle(ChatFormatting.DARK_GRAY), width / 2, 186, 0x888888);
            }
        } else if (activeTab == 0) {
            g.text(font, Component.literal("Presets").withStyle(ChatFormatting.BOLD), width / 2 - 155, 48, 0xFFD7D7);
            g.text(font, Component.literal("Share & import").withStyle(ChatFormatting.BOLD), width / 2 + 5, 48, 0xFFD7D7);
        }

        // Draws the widgets after the captions above.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // The status line sits 15 pixels above the Done button.
        if (status != Component.empty()) {
            g.centeredText(font, status, width / 2, height - 42, 0xFFFFFF);
        }
    }

    private void save() {
        // Any exception from writing either spec is swallowed, so the screen carries on and the
        // edits stay in memory.
        try {
            BloodConfig.CLIENT_SPEC.save();
            // Server values are only written back in singleplayer.
            if (minecraft != null && minecraft.hasSingleplayerServer() && BloodConfig.SERVER_SPEC.isLoaded())
                BloodConfig.SERVER_SPEC.save();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClose() {
        // Persists the edits before handing control back to the screen that opened this one.
        save();
        minecraft.gui.setScreen(parent);
    }
}
