// Stand-in for the Fabric loader's launcher: reads fabric.mod.json, applies the mod's mixins with
// sponge-mixin, calls the main and client entry points, then hands the console to the game host.
package standin.launch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Parses --gameDir, --mods and --script, applies the class-path mod's mixin configs, sets up the
 * loader by reflection, runs the main then client entry points, and hands a console or script
 * reader to standin.Game.run before exiting.
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        Path script = null;
        Set<String> mods = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--mods" -> { for (String id : args[++i].split(",")) if (!id.isBlank()) mods.add(id.trim()); }
                case "--script" -> script = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]
                        + " (use --gameDir DIR, --mods id1,id2, --script FILE)");
            }
        }
        // Only the one fabric.mod.json on the class path is read, unlike Fabric, which discovers
        // each mod's metadata itself; ids given by --mods are only names.
        JsonObject mod = readModJson();
        mods.add(mod.get("id").getAsString());
        GameClassLoader.MODS.addAll(mods);
        Files.createDirectories(gameDir.resolve("config"));

        MixinBootstrap.init();
        for (String config : names(mod.get("mixins"), "config")) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Mixin's phase switch is not public: move to DEFAULT, where the configs are selected and applied.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader loader = MixinServiceStandin.LOADER;
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> envType = loader.loadClass("net.fabricmc.api.EnvType");
        Class<?> fabricLoader = loader.loadClass("net.fabricmc.loader.api.FabricLoader");
        fabricLoader.getMethod("setup", Path.class, envType, Set.class).invoke(
                fabricLoader.getMethod("getInstance").invoke(null),
                gameDir, envType.getField("CLIENT").get(null), mods);

        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        call(loader, names(entrypoints.get("main"), "value"), "onInitialize");
        call(loader, names(entrypoints.get("client"), "value"), "onInitializeClient");

        BufferedReader console = new BufferedReader(script == null
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(script, StandardCharsets.UTF_8));
        try {
            loader.loadClass("standin.Game").getMethod("run", BufferedReader.class).invoke(null, console);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        }
        System.exit(0); // the game's own threads must not keep the process alive after quit
    }

    private static JsonObject readModJson() throws Exception {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The strings of a fabric.mod.json list whose items are plain strings or objects holding {@code key}. */
    private static List<String> names(JsonElement list, String key) {
        List<String> out = new ArrayList<>();
        if (list != null) for (JsonElement e : list.getAsJsonArray())
            out.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
        return out;
    }

    private static void call(ClassLoader loader, List<String> classes, String method) throws Exception {
        for (String name : classes) {
            // Each entry is built with its no-argument constructor, and any adapter field or
            // Fabric's Class::member form is not handled.
            Object entry = loader.loadClass(name).getDeclaredConstructor().newInstance();
            try {
                entry.getClass().getMethod(method).invoke(entry);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            }
        }
    }

    private static Exception rethrow(Throwable t) {
        if (t instanceof Error err) throw err;
        return (Exception) t;
    }
}
