// Stand-in for the Fabric loader's FabricLoader: the config folder, the side and the loaded mods,
// as the stand-in launcher sets them on start.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private EnvType envType = EnvType.CLIENT;
    private final Set<String> mods = new LinkedHashSet<>();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public EnvType getEnvironmentType() { return envType; }
    public boolean isModLoaded(String id) { return mods.contains(id); }

    /** Set by the launcher on start. */
    public void setup(Path gameDir, EnvType envType, Set<String> modIds) {
        this.gameDir = gameDir;
        this.envType = envType;
        mods.clear();
        mods.addAll(modIds);
    }
}
