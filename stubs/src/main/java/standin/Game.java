// Stand-in for the game itself: an integrated server and a client in one process, a small world,
// the tick loop and the console that drives them. It computes nothing that is the mod's.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runs the integrated server and the client on one thread, the server's tick and then the client's
 * each time, and copies entity state from server to client directly in sync(), where the real game
 * runs its integrated server on its own thread and updates client entities through packets.
 */
public final class Game {
    /** A console action: its words after the name. */
    public interface Action { void run(Game game, String[] args) throws Exception; }

    public static final Map<String, Action> ACTIONS = new LinkedHashMap<>();
    public static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("Dev".getBytes());
    public static final int FLOOR_Y = 63;
    /** The running game. */
    static Game current;

    public final Minecraft mc = Minecraft.getInstance();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel serverLevel = server.overworld();
    public final ClientLevel clientLevel = new ClientLevel();
    public final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    public ServerPlayer serverPlayer;
    /** False: the server is one without the mod, so none of its packets reach the client. */
    public boolean serverMod = true;
    private Screen shownScreen;
    private boolean quit;

    public static void run(BufferedReader console) throws Exception {
        Game game = current = new Game();
        game.start();
        for (String line; !game.quit && game.mc.running && (line = console.readLine()) != null; ) game.handle(line.trim());
        AutoSupport.finish(game);
    }

    /** Title screen first, then the world loads and the player joins. */
    void start() {
        mc.gameDirectory = FabricLoader.getInstance().getGameDir().toFile();
        mc.entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
        mc.entityRenderDispatcher.onResourceManagerReload();
        // The client command callback gets null for its registry access here, where Fabric passes
        // the game's command build context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
        server.getCommands();
        mc.gui.setScreen(new TitleScreen());
        settle();
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) setBlock(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState());
        mc.level = clientLevel;
        join();
        mc.gui.setScreen(null);
        settle();
        System.out.println("[game] world loaded; player Dev joined at 0.5 " + (FLOOR_Y + 1) + " 0.5");
    }

    /** The integrated server is up, the player's server and client copies join; the join event fires. */
    public void join() {
        mc.singleplayerServer = server;
        place();
        // The join event gets null for its packet sender here, where Fabric passes a sender for
        // the joining player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverPlayer.connection, null, server);
    }

    /** A new player (server and client copies, and the connection between them) at the spawn point. */
    public void place() {
        serverPlayer = new ServerPlayer(serverLevel, PLAYER_ID, "Dev");
        serverPlayer.setPos(0.5, FLOOR_Y + 1, 0.5);
        serverLevel.addFreshEntity(serverPlayer);
        LocalPlayer lp = new LocalPlayer(clientLevel, PLAYER_ID, "Dev");
        clientLevel.addFreshEntity(lp);
        mc.player = lp;
        sync();
        new ServerGamePacketListenerImpl(serverPlayer, buf -> { if (serverMod) ClientPlayNetworking.receive(buf); });
    }

    public void setBlock(BlockPos pos, BlockState state) {
        serverLevel.setBlock(pos, state);
        clientLevel.setBlock(pos, state);
    }

    /** Runs what is queued on both sides, and prints the screen when it changed. */
    public void settle() {
        server.runTasks();
        showScreen();
        mc.runTasks();
        showScreen();
    }

    private void showScreen() {
        Screen s = mc.gui.screen();
        if (s != shownScreen) {
            shownScreen = s;
            System.out.println("[screen] " + (s == null ? "none" : s.getClass().getSimpleName()));
        }
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.runTasks();
        serverLevel.gameTime++;
        for (Entity e : new ArrayList<>(serverLevel.entities)) if (!e.removed) e.tick();
        ServerActions.tick(this);
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(serverLevel);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        for (Entity e : new ArrayList<>(serverLevel.entities)) if (e.removed) remove(e);
        clientLevel.gameTime = serverLevel.gameTime;
        clientLevel.raining = serverLevel.raining;
        sync();
        follow();
        mc.runTasks();
        AutoSupport.input(this);
        if (mc.gui.screen() != null) mc.gui.screen().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        settle();
    }

    /** The camera sits at the player's eyes, and the crosshair hit follows the player's look. */
    public void follow() {
        if (mc.player == null) return;
        Camera c = mc.gameRenderer.mainCamera;
        c.position = mc.player.getEyePosition(); c.yRot = mc.player.yRot; c.xRot = mc.player.xRot;
        mc.hitResult = mc.player.pick(4.5, 1f, false);
    }

    /** Takes an entity out of the server level, and its client copy out of the client level. */
    public void remove(Entity e) {
        serverLevel.entities.remove(e);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, serverLevel);
        Entity c = clientCopy(e.getUUID());
        if (c != null) {
            clientLevel.entities.remove(c);
            ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(c, clientLevel);
        }
    }

    public Entity clientCopy(UUID id) { return clientLevel.getEntity(id); }
    public Entity serverCopy(UUID id) { return serverLevel.getEntity(id); }

    /** Keeps each server entity's client copy (same UUID) in step. */
    public void sync() {
        for (Entity s : serverLevel.entities) {
            Entity c = clientCopy(s.getUUID());
            if (c == null) {
                c = s.getType().create(clientLevel);
                if (c == null) continue;
                c.setUUID(s.getUUID());
                c.recreateFromPacket(s);
                c.setPos(s.getX(), s.getY(), s.getZ());
                clientLevel.addFreshEntity(c);
            }
            c.xo = c.xOld = c.getX(); c.yo = c.yOld = c.getY(); c.zo = c.zOld = c.getZ();
            c.setPos(s.getX(), s.getY(), s.getZ());
            c.setDeltaMovement(s.getDeltaMovement());
            c.yRot = s.yRot; c.xRot = s.xRot; c.yRotO = s.yRotO; c.xRotO = s.xRotO; c.tickCount = s.tickCount;
            c.remainingFireTicks = s.remainingFireTicks;
            c.onGround = s.onGround; c.inWater = s.inWater; c.underWater = s.underWater;
            c.shiftKeyDown = s.shiftKeyDown; c.invisible = s.invisible;
            c.entityTags().addAll(s.entityTags());
            if (s instanceof LivingEntity ls && c instanceof LivingEntity lc) {
                lc.yBodyRot = ls.yBodyRot; lc.yHeadRot = ls.yHeadRot; lc.yBodyRotO = ls.yBodyRotO; lc.yHeadRotO = ls.yHeadRotO;
                lc.setHealth(ls.getHealth());
                lc.swinging = ls.swinging; lc.swingTime = ls.swingTime; lc.useItem = ls.useItem;
                for (EquipmentSlot slot : EquipmentSlot.values()) lc.setItemSlot(slot, ls.getItemBySlot(slot));
                lc.activeEffects.clear(); lc.activeEffects.putAll(ls.activeEffects);
                lc.attributes.putAll(ls.attributes);
            }
        }
    }

    void handle(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) return;
        System.out.println("> " + line);
        if (line.startsWith("/")) {
            chat(line.substring(1));
        } else {
            String[] words = line.split("\\s+");
            Action a = ACTIONS.get(words[0]);
            if (a == null) System.out.println("[error] unknown console command: " + words[0] + " (known: " + String.join(", ", ACTIONS.keySet()) + ")");
            else try {
                a.run(this, java.util.Arrays.copyOfRange(words, 1, words.length));
            } catch (IllegalArgumentException e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
        settle();
    }

    /** A chat command: the client's commands first, then the server's, as the player. */
    public void chat(String command) {
        String first = command.split(" ", 2)[0];
        if (clientCommands.getRoot().children.containsKey(first)) {
            try {
                clientCommands.execute(command, new FabricClientCommandSource() {});
            } catch (CommandSyntaxException e) {
                System.out.println("[chat] " + e.getMessage());
            }
        } else {
            server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
        }
    }

    /** The server entity a console word names: @s (the player), a player name, an entity id or a type name (the nearest). */
    public Entity entity(String word) {
        if (word == null || word.equals("@s") || word.equals("Dev")) return serverPlayer;
        Entity best = null;
        for (Entity e : serverLevel.entities) {
            String type = String.valueOf(e.getType()).replace("minecraft:", "");
            if (word.equals(String.valueOf(e.getId())) || word.equals(type) && (best == null || e.distanceToSqr(serverPlayer) < best.distanceToSqr(serverPlayer))) best = e;
        }
        if (best == null) throw new IllegalArgumentException("no entity " + word);
        return best;
    }

    static {
        ServerActions.register();
        ClientActions.register();
        RenderActions.register();
        ScreenActions.register();
        CompatActions.register();
        AutoSupport.register();
        ACTIONS.put("tick", (g, a) -> { int n = a.length > 0 ? Integer.parseInt(a[0]) : 1; for (int i = 0; i < n && g.mc.running; i++) g.tick(); System.out.println("[game] time " + g.serverLevel.gameTime); });
        ACTIONS.put("quit", (g, a) -> g.quit = true);
        ACTIONS.put("screen", (g, a) -> System.out.println("[screen] " + (g.mc.gui.screen() == null ? "none" : g.mc.gui.screen().getClass().getSimpleName())));
        ACTIONS.put("wounds", (g, a) -> Inspect.wounds(g, g.entity(a.length > 0 ? a[0] : null)));
        ACTIONS.put("savetex", (g, a) -> {
            AbstractTexture t = g.mc.getTextureManager().getTexture(Identifier.parse(a[0]));
            if (!(t instanceof DynamicTexture dt) || dt.getPixels() == null) { System.out.println("[error] no texture " + a[0]); return; }
            NativeImage img = dt.getPixels();
            BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
            int opaque = 0;
            long[] sum = new long[3];
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) {
                    int p = img.getPixel(x, y);
                    out.setRGB(x, y, p);
                    if (p >>> 24 != 0) { opaque++; for (int i = 0; i < 3; i++) sum[i] += p >> 16 - 8 * i & 255; }
                }
            File f = Path.of(a[1]).toFile();
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            ImageIO.write(out, "png", f);
            System.out.println("[texture] " + a[0] + " " + img.getWidth() + "x" + img.getHeight() + ", " + opaque + " painted pixels" + (opaque == 0 ? "" : String.format(", mean colour #%02x%02x%02x", sum[0] / opaque, sum[1] / opaque, sum[2] / opaque)) + " -> " + f);
        });
    }
}
