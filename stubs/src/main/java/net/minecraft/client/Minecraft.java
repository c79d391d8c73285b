// Stand-in for Minecraft's client: the one game instance, what it holds and its task queue.
package net.minecraft.client;

import java.io.File;
import java.net.URL;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public MinecraftServer singleplayerServer;
    public EntityRenderDispatcher entityRenderDispatcher;
    public final TextureManager textureManager = new TextureManager();
    public final Options options = new Options();
    public final Window window = new Window();
    public final GameRenderer gameRenderer = new GameRenderer(window);
    public final DeltaTracker deltaTracker = new DeltaTracker();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Gui gui = new Gui(this);
    public final ResourceManager resourceManager = new ResourceManager();
    public File gameDirectory = new File(".");
    public boolean pause;
    public volatile boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Queues a task for the client thread; {@link #runTasks} runs the queue. */
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { for (Runnable r; (r = tasks.poll()) != null; ) r.run(); }

    public void stop() { running = false; }
    public boolean isPaused() { return pause; }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    /**
     * Always the local player in this stub, while the game returns its own camera entity, which
     * can differ, as when spectating another entity.
     */
    public Entity getCameraEntity() { return player; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public Window getWindow() { return window; }

    /** Resources are the class path's {@code assets/<namespace>/<path>} files. */
    public static class ResourceManager {
        /**
         * Gives a class path URL, where the game's resource manager gives a Resource found through
         * the loaded resource packs.
         */
        public Optional<URL> getResource(Identifier id) {
            return Optional.ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath()));
        }
    }
}
