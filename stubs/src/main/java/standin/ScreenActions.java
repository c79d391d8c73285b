// Stand-in host: screen and widget console actions. After each action that works the screen, the
// config values it changed (read by reflection, for printing) and the screen's new texts are printed.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.MouseButtonInfo;

final class ScreenActions {
    private ScreenActions() {}

    /** Works the screen; returns what to print first (or null). */
    interface Step { String run() throws Exception; }

    static void register() {
        put("open", (g, a) -> act(g, () -> { g.mc.gui.setScreen(a[0].equals("options") ? new OptionsScreen(g.mc.gui.screen()) : new TitleScreen()); return null; }));
        put("widgets", (g, a) -> {
            Screen s = screen(g);
            System.out.println("[widgets] " + s.getClass().getSimpleName() + " " + s.width + "x" + s.height);
            for (AbstractWidget w : s.children()) System.out.println("  " + w);
        });
        put("click", (g, a) -> {
            AbstractWidget w = widget(g, String.join(" ", a));
            // Presses the widget directly, so the active, visible and mouse-button checks and the
            // click sound that a real click goes through in Minecraft never run.
            act(g, () -> { w.onPress(new MouseButtonInfo(0, 0)); return "[click] " + w; });
        });
        put("slider", (g, a) -> {
            AbstractSliderButton w = (AbstractSliderButton) widget(g, label(a));
            act(g, () -> { w.setValue(Double.parseDouble(a[a.length - 1])); return "[slider] " + w; });
        });
        put("type", (g, a) -> {
            EditBox w = (EditBox) widget(g, label(a));
            String text = a[a.length - 1].equals("\"\"") ? "" : a[a.length - 1];
            act(g, () -> { w.setValue(text); return "[type] " + w; });
        });
        put("drop", (g, a) -> {
            List<Path> files = new ArrayList<>();
            for (String f : a) files.add(Path.of(f).toAbsolutePath());
            act(g, () -> { screen(g).onFilesDrop(files); return "[drop] " + files; });
        });
        put("render", (g, a) -> {
            Screen s = screen(g);
            List<GuiGraphicsExtractor.Op> ops = draw(s, null);
            System.out.println("[render] " + s.getClass().getSimpleName() + ": " + ops.size() + " op(s)");
            for (GuiGraphicsExtractor.Op o : ops)
                System.out.printf("  %s %d,%d %d,%d #%08x%s%n", o.kind(), o.x0(), o.y0(), o.x1(), o.y1(), o.color(), o.what() == null ? "" : " '" + o.what() + "'");
        });
        put("clipboard", (g, a) -> System.out.println("[clipboard] " + g.mc.keyboardHandler.clipboard));
        put("config", (g, a) -> {
            Map<String, String> v = config();
            v.forEach((k, x) -> {
                if (!k.startsWith("file ") && k.contains(a.length > 0 ? a[0] : ""))
                    System.out.println("[config] " + k + " = " + x + (x.equals(v.get("file " + k)) ? "" : " (file: " + v.get("file " + k) + ")"));
            });
        });
    }

    private static void put(String name, Game.Action action) {
        Game.ACTIONS.put(name, (g, a) -> {
            try {
                action.run(g, a);
            } catch (IllegalArgumentException | IllegalStateException | ClassCastException | IndexOutOfBoundsException e) {
                System.out.println("[error] " + e.getMessage());
            }
        });
    }

    private static Screen screen(Game g) {
        if (g.mc.gui.screen() == null) throw new IllegalStateException("no screen open");
        return g.mc.gui.screen();
    }

    /** All words but the last (the value). */
    private static String label(String[] a) { return String.join(" ", List.of(a).subList(0, a.length - 1)); }

    /** The open screen's widget whose label is {@code label}, else the first whose label holds it. */
    private static AbstractWidget widget(Game g, String label) {
        List<AbstractWidget> ws = screen(g).children();
        for (AbstractWidget w : ws) if (w.getMessage().getString().equals(label)) return w;
        for (AbstractWidget w : ws) if (w.getMessage().getString().contains(label)) return w;
        throw new IllegalArgumentException("no widget '" + label + "' on " + screen(g).getClass().getSimpleName());
    }

    /** What the screen (or one widget) draws in one frame. */
    private static List<GuiGraphicsExtractor.Op> draw(Screen s, AbstractWidget w) {
        GuiGraphicsExtractor x = new GuiGraphicsExtractor(s.width, s.height);
        // A pointer at -1,-1 is outside every widget placed on the screen, so nothing draws as
        // hovered, unlike a real frame, where Minecraft passes the mouse position.
        if (w == null) s.extractRenderState(x, -1, -1, 0); else w.extractRenderState(x, -1, -1, 0);
        return x.ops;
    }

    /** The texts the open screen draws itself, not through its widgets. */
    private static Set<String> texts(Game g) {
        Set<String> t = new LinkedHashSet<>();
        Screen s = g.mc.gui.screen();
        if (s == null) return t;
        for (GuiGraphicsExtractor.Op o : draw(s, null)) if (o.what() != null && o.kind().equals("text")) t.add(o.what());
        for (AbstractWidget w : s.children()) for (GuiGraphicsExtractor.Op o : draw(s, w)) t.remove(o.what());
        return t;
    }

    /** Runs a step on the screen, then prints the config values it changed (", saved" when the file has them too) and the screen's new texts. */
    private static void act(Game g, Step step) throws Exception {
        Map<String, String> before = config();
        Set<String> shown = texts(g);
        String done = step.run();
        if (done != null) System.out.println(done);
        Map<String, String> after = config();
        after.forEach((k, v) -> {
            if (v.equals(before.get(k))) return;
            if (!k.startsWith("file ")) System.out.println("[config] " + k + ": " + before.get(k) + " -> " + v + (v.equals(after.get("file " + k)) ? ", saved" : ""));
            else if (after.get(k.substring(5)).equals(before.get(k.substring(5)))) System.out.println("[saved] " + k.substring(5) + " = " + v);
        });
        for (String t : texts(g)) if (!shown.contains(t)) System.out.println("[shows] " + t);
    }

    /** The mod's client and server config values ("client key"), and the values in their files ("file client key"). */
    private static Map<String, String> config() throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        Gson gson = new Gson();
        for (String side : new String[] {"client", "server"}) {
            Object spec = Inspect.stat("BloodConfig", side.toUpperCase() + "_SPEC");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) Inspect.field(spec, "values")).entrySet())
                m.put(side + " " + e.getKey(), str(gson.toJsonTree(((Supplier<?>) e.getValue()).get())));
            Path f = FabricLoader.getInstance().getConfigDir().resolve("betterbloodoverlay_1_20_1-" + side + ".json");
            if (Files.exists(f)) try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet())
                    m.put("file " + side + " " + e.getKey(), str(e.getValue()));
            } catch (JsonParseException | IllegalStateException unreadable) {
                // A file the mod could not read holds no values.
            }
        }
        return m;
    }

    private static String str(JsonElement e) { return e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
}
