/*
 * Runs a scripted test inside a single-player world, driven by a client-tick callback. Once the
 * world and its integrated server are up and 59 more in-world ticks have passed, the scenario
 * named by the system property is built into a list of timed steps, and the steps are sorted by
 * tick. On each later tick, every step whose tick has come runs in list order. Scenarios are
 * assembled with the Script builder: a tick cursor moves forward with wait, and each run, cmd,
 * shot, log or dump call adds a step at the current cursor. Server commands are queued onto the
 * integrated server's thread, while the other actions run directly on the client tick. The game is
 * stopped when the last step has run, or after 12,000 callback ticks, whichever comes first.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/**
 * Development harness: with {@code -Dbbo.autotest=<scenario>} the client builds a
 * test arena in the single-player world, runs a timed script of server commands
 * and client actions, logs wound and blood state, writes in-game screenshots and
 * stops the game.
 */
public final class AutoTest {

    /** Active scenario from {@code -Dbbo.autotest=<name>}; null leaves the harness off. */
    private static final String SCENARIO = System.getProperty("bbo.autotest");

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Has only static members, so the private constructor blocks instances.
     */
    private AutoTest() {}

    /**
     * One scripted action; atTick counts ticks from the scenario start, which is the tick the step
     * list is built, not from world load.
     */
    private record Step(int atTick, Consumer<Minecraft> action) {}

    /**
     * Stays null until the ready delay has passed; built once and sorted in place.
     */
    private static List<Step> steps;
    /**
     * A value of -1 means the scenario has not started yet. From 0 it counts scenario ticks, and
     * steps with atTick up to this value are due.
     */
    private static int tick = -1;
    /**
     * Index of the first step not yet run; only moves forward, so each step runs at most once.
     */
    private static int next = 0;
    /**
     * Counts in-world ticks with the server present before the scenario starts.
     */
    private static int readyDelay = 0;
    /** Keeps an open screen from being closed while in the world; set by the
     *  scenarios whose screen is under test. */
    private static boolean allowScreen = false;

    /**
     * Read from a static final field, so the answer is fixed when the class loads and does not
     * change afterwards.
     */
    public static boolean active() {
        return SCENARIO != null;
    }

    /**
     * Called once per client tick. The checks run in order, and a failed check returns early: the
     * timeout, then prompts shown before the world loads, then the world and server are present,
     * then any stray screen is closed. Only after all of these does step execution run.
     */
    public static void onClientTick(Object event) {
        if (SCENARIO == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Move the window to the leftmost monitor once.
        moveToLeftMonitor(mc);
        // totalTicks is incremented before the comparison and counts every callback tick,
        // including ticks before the world exists. The stop therefore fires on the 12,001st call,
        // which is about ten minutes at 20 ticks per second.
        if (++totalTicks > 12_000) { // ~10 min hard stop
            LOG.error("[BBO-AUTOTEST] TIMEOUT — stopping");
            mc.stop();
            return;
        }
        // Screens shown before the world loads: press their proceed button.
        if (mc.level == null && mc.gui.screen() != null) {
            // Only reached while no level is loaded and a screen is open, which covers
            // confirmation dialogs shown while a world is loading.
            proceedPastPrompt(mc);
        }
        // Until both the level and the local player exist, no step can run. Returning here also
        // keeps tick and readyDelay frozen.
        if (mc.level == null || mc.player == null) return;
        // Wait for the integrated server too — commands need it.
        if (mc.getSingleplayerServer() == null) return;
        // In the world, any open screen is closed unless a scenario allows it.
        if (mc.gui.screen() != null && !allowScreen) {
            // Runs on every in-world tick, so a screen opened by a step is closed on the next tick
            // unless the scenario has set allowScreen first.
            mc.gui.setScreen(null);
        }

        // One-time setup on the first tick that passes all earlier checks.
        if (tick < 0) {
            // readyDelay counts only ticks that got past the world and server checks. The scenario
            // is built on the 60th such tick.
            if (++readyDelay < 60) return; // let the world settle
            steps = build(SCENARIO);
            // Sorting is required because some scenarios move the Script cursor backwards, which
            // appends steps out of tick order. List.sort is stable, so steps sharing a tick keep
            // the order they were added in.
            steps.sort(Comparator.comparingInt(Step::atTick));
            LOG.info("[BBO-AUTOTEST] start scenario '{}' ({} steps)", SCENARIO, steps.size());
            // Setup falls through instead of returning, so steps at tick 0 (the arena commands)
            // run on this same tick.
            tick = 0;
        }
        // Runs every due step, so several steps on one tick run back to back. For example, with
        // steps at 0, 0 and 20, the first two run on the setup tick and the third runs 20 ticks
        // later.
        while (next < steps.size() && steps.get(next).atTick() <= tick) {
            try {
                steps.get(next).action().accept(mc);
            } catch (Throwable t) {
                // A throwing step is logged and skipped, and next still advances, so one failure
                // cannot stall or end the script.
                LOG.error("[BBO-AUTOTEST] step {} failed", next, t);
            }
            next++;
        }
        // Checked right after the last step runs, so the game stops on the last step's own tick.
        // The final wait in build adds no step, so it does not delay the stop.
        if (next >= steps.size()) {
            LOG.info("[BBO-AUTOTEST] DONE '{}'", SCENARIO);
            mc.stop();
            return;
        }
        // Incremented only after a tick's steps have run, so a step at atTick N runs N ticks after
        // the setup tick.
        tick++;
    }

    /** Ticks since the autotest started; drives the timeout and the prompt cadence. */
    private static int totalTicks = 0;
    /**
     * Class name of the last screen logged before world load, so a prompt is logged once when it
     * appears instead of on every tick.
     */
    private static String lastPrompt = "";

    /** Press the proceed button on any "do you want to play with old data" class
     * of screen by label — searched, not positional. */
    private static void proceedPastPrompt(Minecraft mc) {
        net.minecraft.client.gui.screens.Screen scr = mc.gui.screen();
        // The simple class name is used only for logging; it never affects which button is chosen.
        String name = scr.getClass().getSimpleName();
        if (!name.equals(lastPrompt)) {
            LOG.info("[BBO-AUTOTEST] screen before world: {}", name);
            lastPrompt = name;
        }
        // Try once every 20 ticks.
        if (totalTicks % 20 != 0) return;
        // Matched as substrings of the lowercased label, in English and German. Order matters only
        // inside one label: the first entry that matches decides, but any match leads to the same
        // press.
        String[] proceed = {"without backup", "ohne sicherung", "continue", "proceed",
                "yes", "ja", "load", "laden", "i know what", "fortfahren", "weiter"};
        for (net.minecraft.client.gui.components.events.GuiEventListener child
                : scr.children()) {
            // Children that are not buttons, and buttons that are disabled, are skipped.
            if (!(child instanceof net.minecraft.client.gui.components.Button b) || !b.active)
                continue;
            String label = b.getMessage().getString().toLowerCase(java.util.Locale.ROOT);
            for (String p : proceed) {
                // Exclusions win over matches. For example, a label reading "back up and load"
                // contains "load" but is skipped, so the prompt is passed without the backup path.
                if (label.contains(p) && !label.contains("cancel")
                        && !label.contains("abbrechen")
                        && !label.contains("back up and")) {
                    LOG.info("[BBO-AUTOTEST] pressing '{}' on {}", label, name);
                    // Only the first qualifying button in children() order is pressed, then the
                    // method returns, so each attempt presses at most one button.
                    b.onPress(new net.minecraft.client.input.MouseButtonInfo(0, 0));
                    return;
                }
            }
        }
    }

    // === window placement ====================================================
    // Centre the window once on the display with the smallest x.
    private static boolean placed = false;
    // Arena origin in world coordinates.
    private static final int AX = 0, AY = 200, AZ = 0;

    /**
     * Centres the game window on the display with the smallest x coordinate. It uses the SDL video
     * functions from LWJGL and the window's native handle.
     */
    private static void moveToLeftMonitor(Minecraft mc) {
        if (placed) return;
        // The flag is set before any work, so a failure later in the method is not retried on the
        // next tick.
        placed = true;
        try {
            java.nio.IntBuffer ids = org.lwjgl.sdl.SDLVideo.SDL_GetDisplays();
            // No displays reported: the window stays where it is.
            if (ids == null || ids.limit() == 0) return;
            // bx starts at Integer.MAX_VALUE as a sentinel, so the first display whose bounds are
            // read always replaces it.
            int bx = Integer.MAX_VALUE, by = 0, bw = 0, bh = 0;
            // The rect is allocated off-heap and freed when the try block ends; the same rect is
            // reused for each display.
            try (org.lwjgl.sdl.SDL_Rect r = org.lwjgl.sdl.SDL_Rect.malloc()) {
                for (int i = 0; i < ids.limit(); i++) {
                    // A strict less-than keeps the first display when two share the same smallest
                    // x. Displays whose bounds query fails are ignored.
                    if (org.lwjgl.sdl.SDLVideo.SDL_GetDisplayBounds(ids.get(i), r)
                            && r.x() < bx) { bx = r.x(); by = r.y(); bw = r.w(); bh = r.h(); }
                }
            }
            // The sentinel is still in place, so no display's bounds could be read.
            if (bx == Integer.MAX_VALUE) return;
            long win = mc.getWindow().handle(); // already an SDLWindow handle
            // The stack frame holds the two one-int size buffers and is popped when the block
            // exits.
            try (org.lwjgl.system.MemoryStack st = org.lwjgl.system.MemoryStack.stackPush()) {
                java.nio.IntBuffer w = st.mallocInt(1), h = st.mallocInt(1);
                org.lwjgl.sdl.SDLVideo.SDL_GetWindowSize(win, w, h);
                // x is centred but clamped to the display's left edge, and y is kept at least 30
                // pixels below the display's top. Example: a display at x = -1920 with width 1920
                // and an 854-pixel-wide window gives x = -1920 + (1920 - 854) / 2 = -1387.
                org.lwjgl.sdl.SDLVideo.SDL_SetWindowPosition(win,
                        bx + Math.max(0, (bw - w.get(0)) / 2),
                        by + Math.max(30, (bh - h.get(0)) / 2));
            }
            LOG.info("[BBO-AUTOTEST] window moved to left monitor at x={}", bx);
        } catch (Throwable t) {
            LOG.warn("[BBO-AUTOTEST] could not move window: {}", t.toString());
        }
    }

    // === scenario construction ===============================================

    private static final class Script {
        /**
         * Steps in the order they were added. onClientTick sorts them by tick later.
         */
        final List<Step> list = new ArrayList<>();
        /**
         * Tick cursor for the next added step. Scenarios also change it directly to place steps
         * earlier than the end of what is already scheduled.
         */
        int t = 0;
        /**
         * Only moves the cursor; it adds no step, so a trailing wait has no effect on the run.
         */
        Script wait(int ticks) { t += ticks; return this; }
        /**
         * Adds a step at the current cursor without moving it, so chained run/cmd/shot calls with
         * no wait in between share one tick and run in the order they were written.
         */
        Script run(Consumer<Minecraft> a) { list.add(new Step(t, a)); return this; }
        /** Server commands, run as the player with owner permissions and no output. */
        Script cmd(String... commands) {
            // The step itself runs on the client thread and only queues the work. The commands run
            // when the server next processes its task queue, so their effect may land slightly
            // after the step's tick.
            return run(mc -> {
                var srv = mc.getSingleplayerServer();
                srv.execute(() -> {
                    // The server-side player is looked up by the client player's UUID, so @p and
                    // "by @p" resolve relative to the player. If no server player is found, the
                    // server's own command source is used.
                    var sp = srv.getPlayerList().getPlayer(mc.player.getUUID());
                    // Owner permission lets gamerule, fill, summon and damage run, and suppressed
                    // output keeps the chat clear for screenshots.
                    var src = (sp != null ? sp.createCommandSourceStack()
                            : srv.createCommandSourceStack())
                            .withPermission(net.minecraft.server.permissions.LevelBasedPermissionSet.OWNER)
                            .withSuppressedOutput();
                    // All commands of one cmd call run in the given order inside a single server
                    // task.
                    for (String c : commands) {
                        srv.getCommands().performPrefixedCommand(src, c);
                    }
                });
            });
        }
        Script shot(String name) {
            return run(mc -> {
                // Example: the shot "before" in scenario smoke becomes bbo_smoke_before.png.
                String file = "bbo_" + SCENARIO + "_" + name + ".png";
                // The render target is captured at the moment the step runs, so a camera teleport
                // needs a wait of a few ticks before the shot for the new view to be drawn. The
                // completion callback ignores its message.
                net.minecraft.client.Screenshot.grab(mc.gameDirectory, file,
                        mc.gameRenderer.mainRenderTarget(), 1, c -> {});
                LOG.info("[BBO-AUTOTEST] screenshot {}", file);
            });
        }
        Script hud(boolean show) { return this; }
        /**
         * Writes the message with the harness prefix at the step's tick.
         */
        Script log(String msg) { return run(mc -> LOG.info("[BBO-AUTOTEST] {}", msg)); }
        /**
         * Logs global flight, surface and pendant counters, then one line per rendered entity that
         * has wounds; entities with an empty wound list are skipped.
         */
        Script dump() {
            return run(mc -> {
                LOG.info("[BBO-AUTOTEST] flight: launched={} impacts={} airborne={} | faces={} pendants={} released={}",
                        BloodFlight.statLaunched, BloodFlight.statImpacts, BloodFlight.count(),
                        BloodSurfaces.faceCount(), BloodPendants.count(), BloodPendants.statReleased);
                for (Entity e : mc.level.entitiesForRendering()) {
                    var ws = WoundStore.getWounds(e.getUUID());
                    if (ws.isEmpty()) continue;
                    StringBuilder sb = new StringBuilder();
                    for (var w : ws) {
                        // Each wound becomes category/limb/f plus face index, then severity and
                        // the u and v positions, each with two decimals, separated by spaces.
                        sb.append(w.data.category()).append('/').append(w.data.limb())
                                .append("/f").append(w.data.faceIndex())
                                .append(String.format("/%.2f u%.2f v%.2f",
                                        w.data.severity(), w.data.normU(), w.data.normV()))
                                .append(' ');
                    }
                    // Entities are identified by their type's description id, not by tag, so two
                    // mobs of one type give two lines that look alike.
                    LOG.info("[BBO-AUTOTEST] wounds {} : {}", e.getType().getDescriptionId(), sb);
                }
            });
        }
    }

    /**
     * Builds the shared test room. Stone shell from local x and z -7..7 and y -1..7 (world y
     * 199..207); air inside for -6..6 and 0..6; then the top air layer at local 6 (world 206)
     * becomes a smooth-stone ceiling. The open room is therefore world y 200..205, with glowstone
     * set into the ceiling three blocks from the centre on each axis.
     */
    private static Script arena() {
        Script s = new Script();
        s.hud(false)
         .cmd("gamerule doDaylightCycle false",
                 "gamerule doWeatherCycle false",
                 // Keep fixtures deterministic.
                 "gamerule doMobSpawning false",
                 "gamerule sendCommandFeedback false",
                 "time set noon",
                 "weather clear",
                 "difficulty easy",
                 "kill @e[type=!player]",
                 // Closed stone room with a smooth-stone ceiling and four
                 // glowstone lights set into it.
                 fill(-7, -1, -7, 7, 7, 7, "minecraft:stone"),
                 fill(-6, 0, -6, 6, 6, 6, "minecraft:air"),
                 fill(-6, 6, -6, 6, 6, 6, "minecraft:smooth_stone"),
                 "setblock -3 206 0 minecraft:glowstone",
                 "setblock 3 206 0 minecraft:glowstone",
                 "setblock 0 206 3 minecraft:glowstone",
                 "setblock 0 206 -3 minecraft:glowstone",
                 "gamemode creative @p",
                 "clear @p",
                 "item replace entity @p weapon.mainhand with minecraft:iron_sword",
                 "effect give @p minecraft:night_vision 99999 0 true");
        // All commands above form one step at tick 0, so every scenario's own steps start at tick
        // 20.
        return s.wait(20);
    }

    /** {@code fill} command in arena-local coordinates. */
    static String fill(int x1, int y1, int z1, int x2, int y2, int z2, String block) {
        // Example: fill(-6, 0, -6, 6, 6, 6, "minecraft:air") gives "fill -6 200 -6 6 206 6
        // minecraft:air". Integer arguments keep the text free of decimals.
        return "fill " + (AX + x1) + " " + (AY + y1) + " " + (AZ + z1) + " "
                + (AX + x2) + " " + (AY + y2) + " " + (AZ + z2) + " " + block;
    }

    /** Logs the blood sums (liquid + soaked) near fixed points along the stairs,
     *  plus the face dump. */
    static void stairDbg(String tag) {
        // Collects one " [x,y]=sum" entry per sample point, in order.
        String o = "";
        // Seven sample points at z 2.5 that step down and outward in x, following the stair
        // surfaces from the top step toward the floor.
        for (double[] q : new double[][]{{0.25,3.0,2.5},{0.5,2.75,2.5},{0.75,2.5,2.5},
                {1.25,2.0,2.5},{1.75,1.5,2.5},{2.25,1.0,2.5},{2.75,0.5,2.5}}) {
            // Each point sums within a 0.3 radius; the two returned values are added into one
            // number.
            float[] r = BloodSurfaces.sumNear(new net.minecraft.world.phys.Vec3(
                    AX + q[0], AY + q[1], AZ + q[2]), 0.3);
            o += String.format(" [%.2f,%.2f]=%.1f", q[0], q[1], r[0] + r[1]);
        }
        LOG.info("[BBO-AUTOTEST] stairs {}:{} faces={}", tag, o,
                BloodSurfaces.dumpFaces());
    }

    /** Logs the liquid and soaked blood sums near the wall and near the floor pool. */
    static void measure(String tag) {
        // Wall sample around local (1, 1, 5), radius 1.6, which matches the wall at z = 5 used by
        // the rain and clean scenarios. Floor sample around local (1, 0, 2), radius 1.2, where
        // those scenarios pour their pool.
        float[] w = BloodSurfaces.sumNear(new net.minecraft.world.phys.Vec3(
                AX + 1, AY + 1, AZ + 5), 1.6);
        float[] f = BloodSurfaces.sumNear(new net.minecraft.world.phys.Vec3(
                AX + 1, AY, AZ + 2), 1.2);
        LOG.info("[BBO-AUTOTEST] clean {}: wall liquid={} soaked={} | floor liquid={} soaked={}",
                tag, String.format("%.1f", w[0]), String.format("%.1f", w[1]),
                String.format("%.1f", f[0]), String.format("%.1f", f[1]));
    }

    /** Arena-local coordinate → world coordinate. */
    static String at(double x, double y, double z) {
        // Doubles are concatenated as they are, so whole numbers keep a decimal part: at(0.5, 0,
        // 4) gives "0.5 200.0 4.0". Commands that need integers, such as setblock in scenario
        // real, strip the ".0".
        return (AX + x) + " " + (AY + y) + " " + (AZ + z);
    }

    /** Camera to an arena-local position (yaw 0 = looking +z). */
    static String cam(double x, double y, double z, float yaw, float pitch) {
        // Yaw and pitch follow the game's convention: yaw 90 looks toward -x, yaw 180 toward -z,
        // and a positive pitch looks down. Example: cam(0, 0, -1, 0, 10) gives "tp @p 0.0 200.0
        // -1.0 0.0 10.0".
        return "tp @p " + at(x, y, z) + " " + yaw + " " + pitch;
    }

    /** Summon an immobile tagged test mob facing the given arena-local yaw. */
    static String summon(String type, String tag, double x, double y, double z, float yaw) {
        // Yaw 180 makes the mob face -z, toward a camera placed at smaller z. NoAI and
        // PersistenceRequired keep it where it is, so camera positions worked out from its spawn
        // point stay valid.
        return "summon " + type + " " + at(x, y, z)
                + " {NoAI:1b,PersistenceRequired:1b,Silent:1b,Tags:[\"" + tag
                + "\"],Rotation:[" + yaw + "f,0f]}";
    }

    static String dmg(String tag, float amount, String type) {
        // Picks one entity with the tag and names the player as the attacker. The float prints
        // with a decimal part, for example "damage @e[tag=z,limit=1] 6.0 minecraft:player_attack
        // by @p".
        return "damage @e[tag=" + tag + ",limit=1] " + amount + " " + type + " by @p";
    }

    /** Damage without a source entity. */
    static String dmgNoSrc(String tag, float amount, String type) {
        // Without "by", no attacking entity is given.
        return "damage @e[tag=" + tag + ",limit=1] " + amount + " " + type;
    }

    // === reactive actions ====================================================

    /**
     * Attacks and swings at the first entity carrying the tag, or with {@code "any"}
     * the first living entity that is not the player, the way a left click does.
     */
    static void attack(Minecraft mc, String tag) {
        // Iteration follows the client's rendered-entity order, so with "any" the target is
        // whichever living non-player entity comes first in that order, not the nearest.
        for (Entity e : mc.level.entitiesForRendering()) {
            // A tag match is checked first, so a tagged entity is chosen even if it is not living.
            // "any" only ever matches living entities other than the player.
            if (e.entityTags().contains(tag)
                    || (e instanceof LivingEntity && e != mc.player && tag.equals("any"))) {
                // Uses the client's game-mode attack, the same call a left click makes, so the
                // attack travels to the server like a real hit.
                mc.gameMode.attack(mc.player, e);
                mc.player.swing(InteractionHand.MAIN_HAND,
                        net.minecraft.world.item.component.SwingAnimation.DEFAULT, true);
                return;
            }
        }
        // Reached only when nothing matched; no attack or swing happens.
        LOG.warn("[BBO-AUTOTEST] attack: no entity tagged {}", tag);
    }

    // === scenarios ===========================================================

    private static List<Step> build(String name) {
        // Each scenario extends the arena script, so its steps begin at tick 20.
        Script s = arena();
        switch (name) {
            // Tick layout: summon and camera at 20, shot "before" at 40, hits at 40 and 50, shot
            // "after" at 110.
            case "smoke" -> {
                // Zombie 4 m ahead, hit twice; shots before and after.
                s.cmd(summon("minecraft:zombie", "z", 0, 0, 3, 180),
                        // Looking slightly down.
                        cam(0, 0, -1, 0, 10))
                 .wait(20).shot("before")
                 .cmd(dmg("z", 6, "minecraft:player_attack"))
                 .wait(10)
                 .cmd(dmg("z", 6, "minecraft:player_attack"))
                 .wait(60).shot("after");
            }
            case "drops" -> {
                // Low ceiling over z 2..6 and a floating stone ledge.
                s.cmd(fill(-6, 2, 2, 6, 2, 6, "minecraft:smooth_stone"),
                        fill(2, 1, -1, 3, 1, 0, "minecraft:stone"),
                        cam(-1, 0, -0.5, 20, -10))
                 .wait(10)
                 .run(mc -> {
                     // Spatter and pour positions here are world coordinates and rely on AX and AZ
                     // being 0 and AY being 200.
                     var lvl = mc.level;
                     // Spray upward at the ceiling.
                     for (int k = 0; k < 4; k++)
                         BloodFlight.spatter(new net.minecraft.world.phys.Vec3(
                                 -1.5, 201.3, 4.0), new net.minecraft.world.phys.Vec3(0, 1, 0),
                                 0.9f, false, true, 2f, BloodDecalManager.RED_COLOR, 1234 + k);
                     // Two pours onto the ledge.
                     BloodSurfaces.pour(lvl, 2.5, 202.0, -0.93, 1600f,
                             BloodDecalManager.RED_COLOR);
                     BloodSurfaces.pour(lvl, 3.6, 202.0, -0.5, 400f,
                             BloodDecalManager.RED_COLOR);
                 })
                 .wait(14)
                 // Looking up at the ceiling.
                 .cmd(cam(-1.5, 0.1, 2.8, 0, -28)).wait(2).shot("ceiling_forming")
                 .wait(44).dump()
                 .cmd(cam(-1.5, 0.1, 2.8, 0, -28)).wait(4).shot("ceiling_3s")
                 .cmd(cam(1.0, 1.4, -3.2, -20, 28)).wait(4).shot("ledge_3s")
                 .wait(100).dump()
                 .cmd(cam(-1.5, 0.1, 2.8, 0, -28)).wait(4).shot("ceiling_8s")
                 .cmd(cam(1.0, 1.4, -3.2, -20, 28)).wait(4).shot("ledge_8s")
                 .cmd(cam(0.2, -0.1, -2.6, -35, -12)).wait(4).shot("ledge_under");
            }
            // The horse is hit twice from x 3.6 with yaws 102.7 and 75.5. Both are near 90, which
            // faces -x toward the horse's side, so the two hits come from slightly different
            // angles.
            case "aim" -> {
                // Horse hit on its side from two aim directions.
                s.cmd(summon("minecraft:horse", "h", 0.5, 0, 4, 180)).wait(15)
                 .cmd(cam(3.6, 0, 4, 102.7f, 9.3f)).wait(3)
                 .cmd(dmg("h", 0.6f, "minecraft:player_attack")).wait(10)
                 .cmd(cam(3.6, 0, 4, 75.5f, 11f)).wait(3)
                 .cmd(dmg("h", 0.6f, "minecraft:player_attack")).wait(40)
                 .cmd(cam(3.4, -0.3, 4, 90, 15)).wait(4).shot("horse_side")
                 .dump()
                 // Sheep: fresh and soaked wounds.
                 .cmd("kill @e[type=!player]")
                 .cmd(summon("minecraft:sheep", "s", 0.5, 0, 3, 180)).wait(15);
                // Two sheep hits, each preceded by a camera reset two ticks earlier.
                for (int k = 0; k < 2; k++) {
                    s.cmd(cam(0.5, 0, 0.8, 0, 20)).wait(2)
                     .cmd(dmg("s", 0.6f, "minecraft:player_attack")).wait(8);
                }
                // About 200 ticks (ten seconds) separate the "fresh" and "soaked" shots of the
                // same sheep.
                s.wait(10)
                 .cmd(cam(0.5, -0.3, 1.4, 0, 22)).wait(3).shot("sheep_fresh")
                 .wait(200)
                 .cmd(cam(0.5, -0.3, 1.4, 0, 22)).wait(3).shot("sheep_soaked")
                 // Zombie in iron armor, hit and shot from the front.
                 .cmd("kill @e[type=!player]")
                 .cmd("summon minecraft:zombie "
                     + at(0.5, 0, 3)
                     + " {NoAI:1b,Silent:1b,PersistenceRequired:1b,Rotation:[180f,0f],Tags:[\"z\"],"
                     + "equipment:{legs:{id:\"minecraft:iron_leggings\"},"
                     + "chest:{id:\"minecraft:iron_chestplate\"},"
                     + "head:{id:\"minecraft:iron_helmet\"}}}")
                 .wait(15);
                // Three hits of 3 on the armored zombie from just in front of it.
                for (int k = 0; k < 3; k++) {
                    s.cmd(cam(0.5, 0, 0.8, 0, 8)).wait(2)
                     .cmd(dmg("z", 3f, "minecraft:player_attack")).wait(10);
                }
                s.wait(10).cmd(cam(0.5, 0.1, 1.5, 0, 12)).wait(4).shot("armor_front")
                 .dump();
            }
            // After the room is cleared, the floor layer (world y 199) becomes smooth stone, with
            // magma at x 0..1 and packed ice at x 3..4, both over z 2..3.
            case "thermal" -> {
                // One pool each on stone, magma and packed ice.
                s.cmd("kill @e[type=!player]", "weather clear")
                 .cmd(fill(-8, 0, -8, 8, 6, 8, "minecraft:air"),
                      fill(-8, -1, -8, 8, -1, 8, "minecraft:smooth_stone"),
                      fill(0, -1, 2, 1, -1, 3, "minecraft:magma_block"),
                      fill(3, -1, 2, 4, -1, 3, "minecraft:packed_ice"))
                 .wait(5).run(mc -> {
                     // The three pools of 30 are poured at x -1.5 (stone), 1.0 (magma) and 4.0
                     // (ice), at z 3.0 on the floor surface, world y 200.
                     BloodSurfaces.pour(mc.level, -1.5, 200, 3.0, 30f, BloodDecalManager.RED_COLOR);
                     BloodSurfaces.pour(mc.level, 1.0, 200, 3.0, 30f, BloodDecalManager.RED_COLOR);
                     BloodSurfaces.pour(mc.level, 4.0, 200, 3.0, 30f, BloodDecalManager.RED_COLOR);
                 })
                 .wait(40).cmd(cam(1.2, 1.6, -0.5, 0, 45)).wait(3).shot("2s")
                 .wait(160).cmd(cam(1.2, 1.6, -0.5, 0, 45)).wait(3).shot("10s");
            }
            case "fparm" -> {
                // First-person view of the empty right arm with wounds on four
                // of its faces; shock effects off for the shots.
                s.cmd("kill @e[type=!player]", "weather clear", "time set noon",
                        "gamemode creative @p", "effect clear @p")
                 .cmd(fill(-6, 0, -6, 6, 40, 6, "minecraft:air"),
                      fill(-6, -1, -6, 6, -1, 6, "minecraft:smooth_stone"))
                 .cmd("item replace entity @p weapon.mainhand with minecraft:air")
                 .run(mc -> BloodConfig.CLIENT.shockEffects.set(false))
                 .cmd(cam(0.5, 0, 0.5, 0, 25)).wait(5).hud(true).wait(6).shot("before")
                 // Wounds created directly on the server player.
                 .run(mc -> mc.getSingleplayerServer().execute(() -> {
                     var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
                     // The same limb is used with face indices 0, 2, 1 and 3, giving one wound per
                     // face.
                     BloodHitHandler.createWound(sp, Limb.RIGHT_ARM, 0, 0.5f, 0.35f,
                             DamageCategory.BLOOD, 0.45f);
                     BloodHitHandler.createWound(sp, Limb.RIGHT_ARM, 2, 0.4f, 0.6f,
                             DamageCategory.BLOOD, 0.4f);
                     BloodHitHandler.createWound(sp, Limb.RIGHT_ARM, 1, 0.5f, 0.3f,
                             DamageCategory.BLOOD, 0.4f);
                     BloodHitHandler.createWound(sp, Limb.RIGHT_ARM, 3, 0.5f, 0.3f,
                             DamageCategory.BLOOD, 0.4f);
                 }))
                 .wait(60).shot("arm").hud(false)
                 // Restore the shock effects.
                 .run(mc -> BloodConfig.CLIENT.shockEffects.set(true));
            }
            // The player is in survival so damage applies. Before each hit the camera moves to the
            // attacker's x, so each hit comes from a zombie in front of the player.
            case "firstaid" -> {
                // The player in survival takes one hit from an adult zombie and
                // one from a baby zombie.
                s.cmd("kill @e[type=!player]", "weather clear", "gamemode survival @p",
                        "effect clear @p")
                 .cmd(fill(-6, 0, -6, 6, 6, 6, "minecraft:air"),
                      fill(-6, -1, -6, 6, -1, 6, "minecraft:smooth_stone"))
                 .cmd(summon("minecraft:zombie", "z", 0.5, 0, 1.4, 180),
                      summon("minecraft:zombie", "b", 3.5, 0, 1.4, 180))
                 .cmd("data merge entity @e[tag=b,limit=1] {IsBaby:1b}")
                 .wait(15)
                 .cmd(cam(0.5, 0, 0.5, 0, 0)).wait(3)
                 .cmd("damage @p 3 minecraft:mob_attack by @e[tag=z,limit=1]").wait(30)
                 .cmd(cam(3.5, 0, 0.5, 0, 0)).wait(3)
                 .cmd("damage @p 3 minecraft:mob_attack by @e[tag=b,limit=1]").wait(30)
                 .dump()
                 .cmd(cam(2.0, 0, 3.5, 180, 0)).wait(3)
                 .cmd("gamemode creative @p");
            }
            // Resistance at amplifier 4 with hidden particles. The wall sits at local z 4 and the
            // ceiling at local y 3 (world 203), both spanning x -4..5.
            case "combat" -> {
                // Real attack-key clicks on a zombie in front of a wall under a
                // ceiling, then swings at empty air.
                s.cmd("kill @e[type=!player]", "weather clear", "gamemode survival @p",
                        "effect give @p minecraft:resistance 9999 4 true")
                 .cmd(fill(-6, 0, -6, 6, 6, 6, "minecraft:air"),
                      fill(-6, -1, -6, 6, -1, 6, "minecraft:smooth_stone"),
                      // Wall at z=4 and a ceiling at y=3.
                      fill(-4, 0, 4, 5, 3, 4, "minecraft:smooth_stone"),
                      fill(-4, 3, -3, 5, 3, 4, "minecraft:smooth_stone"))
                 .cmd(summon("minecraft:zombie", "z", 0.5, 0, 1.9, 180)).wait(15)
                 .cmd("item replace entity @p weapon.mainhand with minecraft:iron_sword")
                 // Two attack-key clicks on the zombie.
                 .cmd(cam(0.5, 0, 0.4, 0, 15)).wait(5);
                for (int k = 0; k < 2; k++) {
                    // Resolves the key currently bound to attack and clicks it through KeyMapping,
                    // so the attack goes through normal input handling instead of a game-mode
                    // call.
                    s.run(mc -> net.minecraft.client.KeyMapping
                            .click(com.mojang.blaze3d.platform.InputConstants.getKey(
                                    mc.options.keyAttack.saveString())))
                     .wait(25);
                }
                // The zombie is removed before the swings, so those clicks hit nothing, and the
                // launched counter logged here is the baseline for the swing logs.
                s.cmd("kill @e[type=minecraft:zombie]").wait(10)
                 .run(mc -> LOG.info("[BBO-AUTOTEST] combat before swings: launched={}",
                         BloodFlight.statLaunched))
                 // Four swings at nothing, logging the launched drops 4 ticks
                 // after each.
                 .cmd(cam(0.5, 0, 0.4, 0, -5)).wait(5);
                // Each swing is followed by a log 4 ticks later, then 18 more ticks, so the rounds
                // are 22 ticks apart.
                for (int k = 0; k < 4; k++) {
                    s.run(mc -> net.minecraft.client.KeyMapping
                            .click(com.mojang.blaze3d.platform.InputConstants.getKey(
                                    mc.options.keyAttack.saveString()))).wait(4)
                     .run(mc -> LOG.info("[BBO-AUTOTEST] combat swing +4t: launched={}",
                             BloodFlight.statLaunched))
                     .wait(18);
                }
                s.wait(40)
                 .cmd(cam(0.5, 0.3, -1.5, 0, 10)).wait(4).shot("wall")
                 .cmd(cam(0.5, 0.2, 0, 0, -60)).wait(4).shot("ceiling");
            }
            // The bbo.zoo property gives an item id here. The zoo and ribbit scenarios read the
            // same property as a mob list and an entity id.
            case "guns" -> {
                // One zombie hit while holding the item from -Dbbo.zoo (a gun by
                // default), one while holding the sword.
                s.cmd("kill @e[type=!player]", "weather clear")
                 .cmd(fill(-8, 0, -8, 8, 6, 8, "minecraft:air"),
                      fill(-8, -1, -8, 8, -1, 8, "minecraft:smooth_stone"))
                 .cmd(summon("minecraft:zombie", "g", 0.5, 0, 3.5, 180),
                      summon("minecraft:zombie", "w", 2.5, 0, 3.5, 180)).wait(15)
                 .cmd("item replace entity @p weapon.mainhand with "
                         + System.getProperty("bbo.zoo", "pointblank:ak47"))
                 .cmd(cam(0.5, 0, 0.5, 0, 0)).wait(3)
                 .cmd(dmg("g", 9f, "minecraft:player_attack")).wait(10)
                 .cmd("item replace entity @p weapon.mainhand with minecraft:iron_sword")
                 .cmd(cam(2.5, 0, 0.5, 0, 0)).wait(3)
                 .cmd(dmg("w", 5f, "minecraft:player_attack")).wait(15)
                 .dump()
                 .cmd(cam(1.5, 0.2, 1.2, 0, 10)).wait(4).shot("front")
                 .cmd(cam(1.5, 0.2, 5.8, 180, 10)).wait(4).shot("back");
            }
            // The stairway fills rise in three columns: x 2 has one stair, x 1 has stone plus a
            // stair, and x 0 has two stone plus a stair. The top step surface is at local y 3
            // (world 203).
            case "stairs" -> {
                // Blood poured down a short stairway; sums logged after 1 s and 3 s.
                s.cmd("kill @e[type=!player]", "weather clear")
                 .cmd(fill(-8, 0, -8, 8, 6, 8, "minecraft:air"),
                      fill(-8, -1, -8, 8, -1, 8, "minecraft:smooth_stone"),
                      // Stairway rising toward -x.
                      fill(0, 0, 1, 0, 1, 3, "minecraft:stone"),
                      fill(0, 2, 1, 0, 2, 3, "minecraft:stone_stairs[facing=west]"),
                      fill(1, 0, 1, 1, 0, 3, "minecraft:stone"),
                      fill(1, 1, 1, 1, 1, 3, "minecraft:stone_stairs[facing=west]"),
                      fill(2, 0, 1, 2, 0, 3, "minecraft:stone_stairs[facing=west]"))
                 .wait(5)
                 // A large pour at the top and a small one further down.
                 .run(mc -> {
                     // The 600 pour lands on the top step at x 0.3. The 10 pour at (1.75, 201.6,
                     // 1.4) is given in world coordinates and lands near the middle step.
                     BloodSurfaces.pour(mc.level, 0.3, 203.0, 2.5, 600f, BloodDecalManager.RED_COLOR);
                     BloodSurfaces.pour(mc.level, 1.75, 201.6, 1.4, 10f, BloodDecalManager.RED_COLOR);
                 })
                 .wait(20).run(mc -> stairDbg("1s"))
                 .cmd(cam(4.6, 2.2, 2.5, 90, 28)).wait(3).shot("1s")
                 .wait(40).run(mc -> stairDbg("3s")).wait(120)
                 .cmd(cam(4.6, 2.2, 2.5, 90, 28)).wait(3).shot("7s")
                 // Side view.
                 .cmd(cam(1.5, 3.2, -0.8, 20, 40)).wait(3).shot("7s_side");
            }
            // The rain rows are measured after the wait that follows the weather change. Ticks
            // since rain started: 100 for the "rain 5s" row, and 100 + 3 + 300 = 403 for the "rain
            // 20s" row.
            case "rain" -> {
                // Blood on a wall and a floor pool, measured in dry weather and
                // after 5 s and 20 s of rain.
                s.cmd("kill @e[type=!player]", "weather clear")
                 .cmd(fill(-8, 0, -8, 8, 30, 8, "minecraft:air"),
                      fill(-8, -1, -8, 8, -1, 8, "minecraft:smooth_stone"),
                      // Wall at z=5.
                      fill(-1, 0, 5, 3, 2, 5, "minecraft:smooth_stone"))
                 .run(mc -> {
                     // Spray at the wall, pour a pool on the floor.
                     for (int k = 0; k < 4; k++)
                         BloodFlight.spatter(new net.minecraft.world.phys.Vec3(
                                 1.0, 201.0, 3.5), new net.minecraft.world.phys.Vec3(0, 0, 1),
                                 1.0f, false, false, 2f, BloodDecalManager.RED_COLOR, 77 + k);
                     // Pours 60 at world (1.0, 200, 2.0), the point the floor sample in measure is
                     // centred on.
                     BloodSurfaces.pour(mc.level, 1.0, 200, 2.0, 60f, BloodDecalManager.RED_COLOR);
                 })
                 .wait(50).run(mc -> measure("dry weather"))
                 .cmd(cam(1.0, 0.5, 0.2, 0, 22)).wait(3).shot("before")
                 .cmd("weather rain").wait(100).run(mc -> measure("rain 5s"))
                 .cmd(cam(1.0, 0.5, 0.2, 0, 22)).wait(3).shot("rain_5s")
                 .wait(300).run(mc -> measure("rain 20s"))
                 .cmd(cam(1.0, 0.5, 0.2, 0, 22)).wait(3).shot("rain_20s")
                 .cmd("weather clear");
            }
            // This pig keeps its AI so it runs after being hurt. The barrier fills enclose x -5..6
            // and z -1..9 so it stays near the camera.
            case "wobble" -> {
                // A pig with AI is wounded, then followed by the camera while it
                // runs.
                s.cmd("kill @e[type=!player]")
                 .cmd(fill(-15, 0, -15, 15, 5, 15, "minecraft:air"),
                      fill(-15, -1, -15, 15, -1, 15, "minecraft:smooth_stone"),
                      // Invisible barrier pen around the pig.
                      fill(-5, 0, -1, 6, 1, -1, "minecraft:barrier"),
                      fill(-5, 0, 9, 6, 1, 9, "minecraft:barrier"),
                      fill(-5, 0, -1, -5, 1, 9, "minecraft:barrier"),
                      fill(6, 0, -1, 6, 1, 9, "minecraft:barrier"))
                 .cmd("summon minecraft:pig "
                         + at(0.5, 0, 4)
                         + " {PersistenceRequired:1b,Silent:1b,Tags:[\"p\"],Rotation:[90f,0f]}")
                 .wait(15)
                 .cmd(cam(3.5, 0, 4, 90, 15)).wait(3)
                 .cmd(dmg("p", 3.5f, "minecraft:player_attack")).wait(4)
                 .cmd(cam(3.5, 0, 4, 90, 15)).wait(2)
                 .cmd(dmg("p", 3.0f, "minecraft:player_attack")).wait(4);
                // Camera placed next to the pig, facing it.
                String follow = "execute at @e[tag=p,limit=1] run tp @p ~1.1 ~0.3 ~0.9 facing entity @e[tag=p,limit=1]";
                // Two shots a tick apart per follow step.
                for (int k = 0; k < 8; k++) s.cmd(follow).wait(1).shot("run" + k + "a")
                        .wait(1).shot("run" + k + "b").wait(4);
                // Setting NoAI afterwards stops the pig, so the last shots show it standing still.
                s.cmd("data merge entity @e[tag=p,limit=1] {NoAI:1b}").wait(30)
                 .cmd(follow).wait(3).shot("stopped")
                 .cmd("execute at @e[tag=p,limit=1] run tp @p ~ ~2.2 ~2.2 facing entity @e[tag=p,limit=1] feet")
                 .wait(3).shot("trail");
            }
            // Blood is sprayed toward the wall at z = 5 and a pool is poured, then the two
            // cleaning items are used while sneak is held.
            case "clean" -> {
                // Blood on a wall and the floor, then a water bottle and a wet
                // sponge used on it while sneaking.
                s.cmd(fill(-1, 0, 5, 3, 2, 5, "minecraft:smooth_stone"))
                 .wait(5).run(mc -> {
                     for (int k = 0; k < 4; k++)
                         BloodFlight.spatter(new net.minecraft.world.phys.Vec3(
                                 1.0, 201.0, 3.5), new net.minecraft.world.phys.Vec3(0, 0, 1),
                                 1.0f, false, false, 2f, BloodDecalManager.RED_COLOR, 77 + k);
                     BloodSurfaces.pour(mc.level, 1.0, 200, 2.0, 60f, BloodDecalManager.RED_COLOR);
                 })
                 .wait(60).cmd(cam(1.0, 0, 1.0, 0, 15)).wait(3).shot("before")
                 // Water bottle used twice.
                 .cmd("item replace entity @p weapon.mainhand with minecraft:potion[potion_contents={potion:\"minecraft:water\"}]")
                 .cmd(cam(1.0, 0, 2.6, 0, 14.5f)).wait(3)
                 .run(mc -> mc.options.keyShift.setDown(true)).wait(2)
                 .run(mc -> mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND)).wait(4)
                 .run(mc -> mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND)).wait(6)
                 // Wet sponge used on the block in view.
                 .cmd("item replace entity @p weapon.mainhand with minecraft:wet_sponge")
                 .cmd(cam(1.0, 0, 0.5, 0, 47)).wait(3)
                 .run(mc -> {
                     // Casts a 5-block ray from the player's view, ignoring fluids, and uses the
                     // sponge on the block hit it returns.
                     var h = mc.player.pick(5, 0, false);
                     if (h instanceof net.minecraft.world.phys.BlockHitResult bh)
                         mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, bh);
                 })
                 .wait(6)
                 .run(mc -> mc.options.keyShift.setDown(false))
                 .cmd(cam(1.0, 0, 1.0, 0, 15)).wait(5).shot("after");
            }
            // The ceiling layer is at local y 3 (world 203).
            case "real" -> {
                // Low ceiling with a glowstone light; a zombie in front.
                s.cmd(fill(-6, 3, -6, 6, 3, 6, "minecraft:smooth_stone"),
                      "setblock " + at(0, 3, 0).replace(".0", "") + " minecraft:glowstone",
                      summon("minecraft:zombie", "z", 0.5, 0, 1.6, 180),
                      cam(0.5, 0, -0.4, 0, 8)).wait(20).hud(true);
                // Real attacks, two shots after each.
                for (int k = 0; k < 4; k++) {
                    // Each round is attack, shot 3 ticks later, shot 6 ticks after that, then 6
                    // more ticks, so successive attacks are 15 ticks apart.
                    s.run(mc -> attack(mc, "any")).wait(3).shot("hit" + k + "_a")
                     .wait(6).shot("hit" + k + "_b").wait(6);
                }
                // Swings at nothing.
                for (int k = 0; k < 3; k++) {
                    // These swings have no target; only the hand animation runs.
                    s.run(mc -> mc.player.swing(InteractionHand.MAIN_HAND,
                                    net.minecraft.world.item.component.SwingAnimation.DEFAULT, true))
                     .wait(10);
                }
                // The ceiling from below, from the side and from close by.
                s.cmd(cam(0.5, 0, -0.4, 0, -55)).wait(2).shot("ceiling_up")
                 .wait(14).shot("ceiling_1s").wait(30).dump()
                 .shot("ceiling_2s")
                 .cmd(cam(-2.5, 0, -2.5, -35, -8)).wait(3).shot("ceiling_side")
                 .cmd(cam(-0.5, 0.2, -1.6, 20, -12)).wait(2).shot("ceil_near_a")
                 .wait(3).shot("ceil_near_b").wait(3).shot("ceil_near_c")
                 .wait(40).shot("ceiling_side_4s")
                 .cmd(cam(-2.0, 0, -1.5, -40, 30)).wait(3).shot("room")
                 .dump();
            }
            // Resistance at amplifier 1 for 60 seconds, with hidden particles, limits the damage
            // the four hits deal.
            case "shock" -> {
                // The player is hit four times, then the overlay is shown at
                // fixed blood-loss values.
                s.cmd(summon("minecraft:zombie", "z", 0.5, 0, 2.5, 180),
                        cam(0.5, 0, 0, 0, 5),
                        // Survival, so the hits count.
                        "gamemode survival @p",
                        "effect give @p minecraft:resistance 60 1 true").wait(20).hud(true);
                // Four hits 8 ticks apart, each followed by instant health.
                for (int k = 0; k < 4; k++) {
                    // Each hit is followed in the same server task by instant health, so the
                    // player survives while the hits still register as damage.
                    s.cmd("damage @p 3 minecraft:mob_attack by @e[tag=z,limit=1]",
                                    "effect give @p minecraft:instant_health 1 0 true")
                     .wait(8);
                }
                // The overlay is forced to 0.5, 0.8 and 1.0 with a shot after each, then reset to
                // 0.0 before the player returns to creative.
                s.wait(4).shot("hurt")
                 .wait(40).log("bloodLoss after 2.5 s")
                 .run(mc -> LOG.info("[BBO-AUTOTEST] bloodLoss={}",
                         HudBloodOverlay.bloodLoss()))
                 // Overlay at set blood-loss values.
                 .run(mc -> HudBloodOverlay.debugSetBloodLoss(0.5f))
                 .wait(3).shot("loss50")
                 .run(mc -> HudBloodOverlay.debugSetBloodLoss(0.8f))
                 .wait(3).shot("loss80")
                 .run(mc -> HudBloodOverlay.debugSetBloodLoss(1.0f))
                 .wait(3).shot("loss100")
                 .run(mc -> HudBloodOverlay.debugSetBloodLoss(0.0f))
                 .cmd("gamemode creative @p");
            }
            // The ceiling layer is at world y 202. The pig tagged "run" has its AI, so it runs
            // after the late hits.
            case "drip" -> {
                // Low ceiling over z 2..6 and a pig with AI to be hurt later.
                s.cmd(fill(-6, 2, 2, 6, 2, 6, "minecraft:smooth_stone"),
                      "summon minecraft:pig " + at(3.5, 0, -3.5)
                         + " {PersistenceRequired:1b,Silent:1b,Tags:[\"run\"]}",
                      cam(-1.75, 0.1, 2.75, 0, -6)).wait(10);
                // Four pendants of different sizes hung from the ceiling every
                // tick for 260 ticks.
                double[][] feeds = {{-2.47, 0.10}, {-1.97, 0.13}, {-1.47, 0.08}, {-0.97, 0.90}};
                // 260 steps, one per tick, each hanging all four pendants at the ceiling underside
                // (world y 202). The cursor ends 260 ticks after the feed began.
                for (int k = 0; k < 260; k++) {
                    s.run(mc -> {
                        for (double[] f : feeds)
                            BloodPendants.hang(mc.level,
                                    new net.minecraft.world.phys.Vec3(AX + f[0], 202, AZ + 4.03),
                                    (float) f[1], BloodDecalManager.RED_COLOR);
                    }).wait(1);
                }
                // Side shots from 60 ticks into the feed.
                s.t -= 200;
                for (int k = 0; k < 8; k++) s.shot("side_t" + k).wait(1);
                s.wait(40).shot("side_later").dump();
                // Floor shots as the feed ends, then the pig is hurt and runs.
                s.t += 151;
                s.cmd(cam(-1.75, 0.1, 3.0, 0, 89)).wait(4).shot("floor_top")
                 .cmd(cam(-1.75, 0.1, 1.2, 0, 45)).wait(4).shot("floor_angle")
                 .cmd(dmg("run", 4, "minecraft:player_attack")).wait(100)
                 .cmd(dmg("run", 2, "minecraft:player_attack")).wait(100).dump()
                 .cmd(cam(1.5, 3.0, -2.0, 0, 70)).wait(4).shot("trail");
            }
            // The lava block replaces the floor at world (-3, 199, 4). The skeleton has yaw 135.
            case "flight" -> {
                // Pig and skeleton next to a lava block in the floor; drops are
                // launched into the lava, onto the skeleton's head and in one
                // long throw across the room.
                s.cmd("kill @e[type=!player]", "weather clear")
                 .cmd(fill(-6, 0, -6, 6, 5, 6, "minecraft:air"),
                      fill(-6, -1, -6, 6, -1, 6, "minecraft:smooth_stone"),
                      "setblock -3 199 4 minecraft:lava")
                 .cmd(summon("minecraft:pig", "p", 0.5, 0, 4.5, 180),
                      summon("minecraft:skeleton", "k", 1.55, 0, 4.15, 135)).wait(15);
                // Three light hits on the pig, each from a camera set 3 ticks before.
                for (int k = 0; k < 3; k++) {
                    s.cmd(cam(2.6, 0, 2.4, 45, 22)).wait(3)
                     .cmd(dmg("p", 1f, "minecraft:player_attack")).wait(8);
                }
                s.run(mc -> {
                     // Ten drops at x -2.5 to -2.23 (step 0.03), at y 201.2 and z 4.5, start
                     // almost still over the lava block.
                     for (int k = 0; k < 10; k++)
                         BloodFlight.launch(new net.minecraft.world.phys.Vec3(
                                 -2.5 + k * 0.03, 201.2, 4.5), new net.minecraft.world.phys.Vec3(0, -0.05, 0),
                                 1.2f, BloodDecalManager.RED_COLOR);
                     // Four drops at x 1.45 to 1.66 (step 0.07) and y 203.2 start above the
                     // skeleton, which stands at x 1.55, z 4.15.
                     for (int k = 0; k < 4; k++)
                         BloodFlight.launch(new net.minecraft.world.phys.Vec3(
                                 1.45 + k * 0.07, 203.2, 4.15), new net.minecraft.world.phys.Vec3(0, -0.02, 0),
                                 1.6f, BloodDecalManager.RED_COLOR);
                     // One drop from x -4 with a mainly +x velocity of 0.75 gives the long throw
                     // across the room.
                     BloodFlight.launch(new net.minecraft.world.phys.Vec3(-4.0, 201.5, 1.0),
                             new net.minecraft.world.phys.Vec3(0.75, 0.05, 0), 4f, BloodDecalManager.RED_COLOR);
                 })
                 .wait(60)
                 .run(mc -> LOG.info("[BBO-AUTOTEST] flight onEntity={} breakup={} lava={} launched={} impacts={}",
                         BloodFlight.statOnEntity, BloodFlight.statBreakup,
                         BloodFlight.statLava, BloodFlight.statLaunched, BloodFlight.statImpacts))
                 .dump()
                 .cmd(cam(1.2, 3.2, 3.6, 0, 89)).wait(4).shot("floor_top")
                 .cmd(cam(2.9, 0.0, 2.6, 45, 20)).wait(4).shot("skeleton")
                 .cmd(cam(1.55, 1.6, 5.4, 180, 60)).wait(4).shot("skeleton_top")
                 .cmd(cam(-3.0, 0, 2.0, 0, 35)).wait(4).shot("lava")
                 // A splash mark straight onto the skeleton's front.
                 .run(mc -> {
                     for (Entity e : mc.level.entitiesForRendering()) {
                         // The skeleton is matched by the suffix of its description id instead of
                         // its tag.
                         if (e.getType().getDescriptionId().endsWith(".skeleton")
                                 && e instanceof LivingEntity sk) {
                             // The mark is placed 0.30 blocks ahead of the body centre along the
                             // view vector, at 1.2 above the feet, with a velocity pointing back
                             // toward the body.
                             var c = sk.getBoundingBox().getCenter();
                             var f = sk.getViewVector(1f);
                             WoundStore.addSplashMark(sk,
                                     new net.minecraft.world.phys.Vec3(
                                             c.x + f.x * 0.30, sk.getY() + 1.2, c.z + f.z * 0.30),
                                     new net.minecraft.world.phys.Vec3(-f.x * 0.30, -0.05, -f.z * 0.30),
                                     3.0f, BloodDecalManager.RED_COLOR);
                             LOG.info("[BBO-AUTOTEST] flight skeleton yaw={} body={}",
                                     sk.getYRot(), sk.yBodyRot);
                         }
                     }
                 }).wait(3).dump()
                 .cmd(cam(0.15, 0.0, 2.75, -45, 15)).wait(4).shot("skeleton_direct");
            }
            // The fill makes local y 2..6 solid, so the room is only two blocks high with the
            // ceiling underside at world y 202.
            case "ceiling" -> {
                // A pig under a low ceiling; blood sprayed and spurted up at the
                // ceiling, shot in quick frames, then as a timelapse.
                s.cmd("kill @e[type=!player]")
                 .cmd(fill(-6, 2, -6, 6, 6, 6, "minecraft:smooth_stone"))
                 .cmd(summon("minecraft:pig", "p", 0.5, 0, 3.5, 180)).wait(15)
                 .cmd(cam(0.5, 0, 0.8, 0, -12)).wait(4).shot("before");
                // Three hits, three ticks apart.
                for (int k = 0; k < 3; k++) {
                    s.cmd(dmg("p", 1f, "minecraft:player_attack")).wait(3);
                }
                s.run(mc -> {
                    for (int k = 0; k < 3; k++)
                        BloodFlight.spatter(new net.minecraft.world.phys.Vec3(
                                0.5, 200.9, 3.5), new net.minecraft.world.phys.Vec3(0, 1, 0),
                                1f, false, true, 1.5f, BloodDecalManager.RED_COLOR, 300 + k);
                });
                // Eight spurts, one per tick, from x -1.0, aimed almost straight up.
                for (int k = 0; k < 8; k++)
                    s.run(mc -> BloodFlight.spurt(new net.minecraft.world.phys.Vec3(
                            -1.0, 200.9, 3.5), new net.minecraft.world.phys.Vec3(0.05, 1, 0),
                            1f, BloodDecalManager.RED_COLOR)).wait(1);
                // Log and shoot every 2 ticks from the first spurt on.
                s.t -= 8;
                for (int k = 0; k < 24; k++)
                    s.run(mc -> LOG.info("[BBO-AUTOTEST] ceiling t={} pendants={} released={} flying={}",
                            mc.level.getGameTime(), BloodPendants.count(),
                            BloodPendants.statReleased, BloodFlight.count()))
                     .shot(String.format("f%02d", k)).wait(2);
                // Timelapse, one shot every 3 ticks.
                s.cmd(cam(-1.0, 0, 2.3, 0, -8));
                // 30 shots every 3 ticks, so the timelapse takes 90 ticks.
                for (int k = 0; k < 30; k++) s.shot(String.format("c%02d", k)).wait(3);
                // Log and shoot at set seconds, overlapping the timelapse.
                s.t -= 90;
                for (int sec : new int[]{3, 6, 10, 20, 40}) {
                    // The waits are 12, 60, 80, 200 and 400 ticks. Added to the 48-tick offset,
                    // they put each shot at 60, 120, 200, 400 and 800 ticks after the first spurt,
                    // which is the labelled number of seconds.
                    s.wait(sec == 3 ? 12 : 20 * (sec - (sec == 6 ? 3 : sec == 10 ? 6 : sec == 20 ? 10 : 20)))
                     .run(mc -> LOG.info("[BBO-AUTOTEST] ceiling t={} pendants={} released={} flying={}",
                             mc.level.getGameTime(), BloodPendants.count(),
                             BloodPendants.statReleased, BloodFlight.count()))
                     .shot("s" + sec);
                }
                s.cmd(cam(-1.0, 0, 2.7, 0, -45)).wait(4).shot("ceiling_up");
            }
            case "zoo" -> {
                // Per mob: summoned at a fixed spot, hit twice from the front and
                // twice from the side, dumped and shot from three sides.
                String list = System.getProperty("bbo.zoo",
                        "wolf,zoglin,hoglin,cat,fox,horse,sheep,chicken,spider,ravager,"
                        + "goat,llama,polar_bear,panda,rabbit,turtle,axolotl,frog,camel,strider");
                // Each mob id in the comma list is handled in turn. kill removes the previous mob
                // first, so every mob is filmed alone at local (0.5, 0, 4).
                for (String mob : list.split(",")) {
                    // A "baby_" prefix is cut off with substring(5): for example, "baby_cow"
                    // becomes minecraft:cow, summoned with Age -24000 so it spawns as a baby.
                    s.cmd("kill @e[type=!player]")
                     .cmd(mob.startsWith("baby_")
                             ? "summon minecraft:" + mob.substring(5)
                                 + " " + at(0.5, 0, 4)
                                 + " {NoAI:1b,Silent:1b,PersistenceRequired:1b,Age:-24000,Rotation:[180f,0f],Tags:[\"m\"]}"
                             : summon("minecraft:" + mob, "m", 0.5, 0, 4, 180)).wait(15);
                    // Two front hits from z 0.6 with yaw 0, facing +z toward the mob.
                    for (int k = 0; k < 2; k++) {
                        s.cmd(cam(0.5, 0, 0.6, 0, 20)).wait(2)
                         .cmd(dmg("m", 0.6f, "minecraft:player_attack")).wait(8);
                    }
                    // Two side hits from x 3.6 with yaw 90, facing -x toward the mob.
                    for (int k = 0; k < 2; k++) {
                        s.cmd(cam(3.6, 0, 4, 90, 20)).wait(2)
                         .cmd(dmg("m", 0.6f, "minecraft:player_attack")).wait(8);
                    }
                    s.wait(6).dump()
                     .cmd(cam(0.5, -0.4, 1.3, 0, 22)).wait(4).shot(mob + "_front")
                     .cmd(cam(3.3, -0.4, 4, 90, 22)).wait(4).shot(mob + "_right")
                     .cmd(cam(-2.3, -0.4, 4, -90, 22)).wait(4).shot(mob + "_left");
                }
            }
            // The three modded mobs stand at x -3, 0.5 and 3.8 on one line.
            case "citadel" -> {
                // Modded mobs: grizzly bear, gorilla and crocodile.
                s.cmd(summon("alexsmobs:grizzly_bear", "b", -3, 0, 2.5, 180),
                        summon("alexsmobs:gorilla", "g", 0.5, 0, 2.5, 180),
                        summon("alexsmobs:crocodile", "c", 3.8, 0, 2.5, 180)).wait(20);
                // Each round hits all three in turn, every hit from its own camera, with 12 ticks
                // between successive hits.
                for (int k = 0; k < 3; k++) {
                    s.cmd(cam(-3, 0, -0.5, 0, 12)).wait(2)
                     .cmd(dmg("b", 1.5f, "minecraft:player_attack")).wait(10)
                     .cmd(cam(3, 0, 2.5, 90, 15)).wait(2)
                     .cmd(dmg("g", 1.5f, "minecraft:player_attack")).wait(10)
                     .cmd(cam(1.6, 0, 2.5, -90, 30)).wait(2)
                     .cmd(dmg("c", 1.5f, "minecraft:player_attack")).wait(10);
                }
                s.wait(10).dump()
                 .cmd(cam(-3, 0.2, -0.4, 0, 15)).wait(5).shot("bear_front")
                 .cmd(cam(2.6, 0.2, 2.5, 90, 15)).wait(5).shot("gorilla_right")
                 .cmd(cam(-1.6, 0.2, 2.5, -90, 15)).wait(5).shot("gorilla_left")
                 .cmd(cam(1.9, 0.3, 2.5, -90, 35)).wait(5).shot("croc_left")
                 .cmd(cam(0.5, 1.5, -2.5, 0, 25)).wait(5).shot("overview");
            }
            // Only one entity id per run, taken from bbo.zoo; the same property holds a mob list
            // in the zoo scenario.
            case "ribbit" -> {
                // One modded mob per run (-Dbbo.zoo), hit from the front and the
                // side.
                String geo = System.getProperty("bbo.zoo", "ribbits:ribbit");
                // Camera distance (-Dbbo.geodist), shorter for ribbits.
                double dd = Double.parseDouble(System.getProperty("bbo.geodist",
                        geo.startsWith("ribbits") ? "1.9" : "3.6"));
                // Shot camera raised for the far distances.
                double ch = dd > 3 ? 0.6 : 0;
                // Example with dd = 3.6: the hit camera sits at z 2.5 - 3.6 = -1.1, and the shot
                // camera sits at z 2.5 - 2.7 = -0.2, raised 0.6.
                s.cmd("kill @e[type=!player]")
                 .cmd(fill(-8, 0, -8, 8, 5, 8, "minecraft:air"),
                      fill(-8, -1, -8, 8, -1, 8, "minecraft:smooth_stone"))
                 .cmd("summon " + geo + " " + at(0.5, 0, 2.5)
                         + " {NoAI:1b,PersistenceRequired:1b,Silent:1b,Tags:[\"r\"],Rotation:[180f,0f]}")
                 .wait(20)
                 .cmd(cam(0.5, ch, 2.5 - dd * 0.75, 0, 18)).wait(5).shot("before");
                for (int k = 0; k < 3; k++) {
                    // Ids with the prefix shown take 2 damage per hit and all others take 8.
                    s.cmd(cam(0.5, 0, 2.5 - dd, 0, 18)).wait(2)
                     .cmd(dmg("r", geo.startsWith("ribbits") ? 2f : 8f, "minecraft:player_attack")).wait(12);
                }
                for (int k = 0; k < 2; k++) {
                    // The side hits come from x 0.5 + dd with yaw 90, facing -x toward the mob.
                    s.cmd(cam(0.5 + dd, 0, 2.5, 90, 20)).wait(2)
                     .cmd(dmg("r", geo.startsWith("ribbits") ? 2f : 8f, "minecraft:player_attack")).wait(12);
                }
                s.wait(10).dump().cmd(cam(0.5, ch, 2.5 - dd * 0.75, 0, 18)).wait(5).shot("front").wait(1).shot("front_b")
                 .cmd(cam(0.5 + dd * 0.75, ch, 2.5, 90, 22)).wait(5).shot("right")
                 .cmd(cam(0.5 - dd * 0.75, ch, 2.5, -90, 22)).wait(5).shot("left");
            }
            case "gecko" -> {
                // Two modded mobs: the one tagged "c" is hit three times from the front, the one
                // tagged "g" three times from its +x side.
                s.cmd(summon("dragnlivestock:o_cow", "c", -1.5, 0, 1.5, 180),
                        summon("dragnlivestock:o_pig", "g", 2.5, 0, 1.5, 180)).wait(20);
                for (int k = 0; k < 3; k++) {
                    s.cmd(cam(-1.5, 0, -0.8, 0, 12)).wait(2)
                     .cmd(dmg("c", 1.5f, "minecraft:player_attack")).wait(12);
                }
                for (int k = 0; k < 3; k++) {
                    s.cmd(cam(4.6, 0, 1.5, 90, 18)).wait(2)
                     .cmd(dmg("g", 1.5f, "minecraft:player_attack")).wait(12);
                }
                s.wait(10).dump()
                 .cmd(cam(-1.5, 0.3, -0.6, 0, 15)).wait(5).shot("cow_front")
                 .cmd(cam(4.3, 0.2, 1.5, 90, 20)).wait(5).shot("pig_right")
                 .cmd(cam(0.6, 0.2, 1.5, -90, 20)).wait(5).shot("pig_left")
                 .cmd(cam(0.5, 1.2, -2.5, 0, 20)).wait(5).shot("overview");
            }
            case "firstlaunch" -> {
                // First-launch state reset, then the title screen opened twice;
                // allowScreen keeps it from being closed.
                s.run(mc -> {
                    // allowScreen is set before the screen opens, so the next tick does not close
                    // it.
                    allowScreen = true;
                    // Resetting setupDone and the handler's state lets the first-launch path run
                    // again.
                    BloodConfig.CLIENT.setupDone.set(false);
                    FirstLaunchHandler.resetForTest();
                    // The log step 15 ticks later reports whichever screen is then open, showing
                    // whether the title screen was replaced.
                    mc.gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
                }).wait(15).shot("first")
                 .run(mc -> LOG.info("[BBO-FIRST] screen={} setupDone={}",
                         mc.gui.screen() == null ? "none"
                                 : mc.gui.screen().getClass().getSimpleName(),
                         BloodConfig.CLIENT.setupDone.get()))
                 .run(mc -> mc.gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen()))
                 .wait(15).shot("second")
                 .run(mc -> LOG.info("[BBO-FIRST] again screen={}",
                         mc.gui.screen() == null ? "none"
                                 : mc.gui.screen().getClass().getSimpleName()))
                 // Close the screen again.
                 .run(mc -> {
                     // Closing the screen and clearing the flag restores the normal screen-closing
                     // on later ticks.
                     mc.gui.setScreen(null);
                     allowScreen = false;
                 });
            }
            case "menu" -> {
                // Settings screen, one shot per tab.
                s.hud(true);
                // The listed tab numbers are opened one after another. Each opening step sets
                // allowScreen again and replaces the previous screen directly.
                for (int tab : new int[]{1, 2, 3, 4, 6}) {
                    s.run(mc -> {
                         allowScreen = true;
                         // The tab is captured per loop iteration, so each step opens its own tab.
                         mc.gui.setScreen(new BloodSettingsScreen(null, tab));
                     }).wait(8).shot("tab" + tab);
                }
                s.run(mc -> {
                    mc.gui.setScreen(null);
                    allowScreen = false;
                });
            }
            case "surfaces" -> {
                // Pigs bleeding on dirt path, bottom slab, carpet, farmland,
                // grass and plain stone; the pools are shot after the pigs are
                // gone.
                s.cmd(fill(-6, -1, -6, 6, -1, 6, "minecraft:stone"),
                      fill(-5, -1, 2, -4, -1, 3, "minecraft:dirt_path"),
                      fill(-2, 0, 2, -1, 0, 3, "minecraft:smooth_stone_slab[type=bottom]"),
                      fill(1, 0, 2, 2, 0, 3, "minecraft:white_carpet"),
                      fill(4, -1, 2, 5, -1, 3, "minecraft:farmland"),
                      fill(-5, -1, -2, -4, -1, -1, "minecraft:grass_block"));
                // The spawn heights follow each surface: a bottom slab's top is at 0.5, a carpet's
                // at 1/16 = 0.0625, and blocks set in the floor layer (path, farmland, grass) are
                // at 0.
                String[] spots = {"-4.5 0 2.5", "-1.5 0.5 2.5", "1.5 0.0625 2.5", "4.5 0 2.5",
                        "-4.5 0 -1.5", "1.5 0 -1.5"};
                // Pigs get the tags p0..p5 by index, all with yaw 0.
                for (int i = 0; i < spots.length; i++) {
                    String[] p = spots[i].split(" ");
                    s.cmd(summon("minecraft:pig", "p" + i, Double.parseDouble(p[0]),
                            Double.parseDouble(p[1]), Double.parseDouble(p[2]), 0));
                }
                // Four rounds of hits on all six pigs.
                s.wait(10);
                // Four rounds; in each one all six pigs are damaged on the same tick, and rounds
                // are 12 ticks apart.
                for (int k = 0; k < 4; k++) {
                    for (int i = 0; i < spots.length; i++) {
                        s.cmd(dmg("p" + i, 2.5f, "minecraft:player_attack"));
                    }
                    s.wait(12);
                }
                // The pigs are removed 140 ticks after the last round, and the pools are shot from
                // above.
                s.wait(140).cmd("kill @e[type=pig]").wait(20)
                 .cmd(cam(0, 4.5, -4.5, 0, 50)).wait(10).shot("pools");
            }
            // Commands from separate cmd steps on one tick are queued to the server in order, so
            // the fist hit runs after the hand is emptied and before the sword comes back.
            case "categories" -> {
                // Damage categories side by side: fire on one cow, a bare fist on
                // another, lightning and suffocation on a zombie.
                s.cmd(summon("minecraft:cow", "cowfire", -3, 0, 3, 180),
                        summon("minecraft:cow", "cowfist", 0, 0, 3, 180),
                        summon("minecraft:zombie", "zbolt", 3, 0, 3, 180),
                        cam(0, 0.6, -2.5, 0, 8)).wait(20)
                 .cmd(dmgNoSrc("cowfire", 3, "minecraft:on_fire"),
                      dmg("zbolt", 3, "minecraft:lightning_bolt")).wait(6)
                 .cmd(dmgNoSrc("cowfire", 3, "minecraft:in_fire"),
                      dmgNoSrc("zbolt", 3, "minecraft:in_wall"))
                 .cmd("item replace entity @p weapon.mainhand with minecraft:air")
                 .cmd(dmg("cowfist", 4, "minecraft:player_attack"))
                 .cmd("item replace entity @p weapon.mainhand with minecraft:iron_sword")
                 .wait(30).dump()
                 .shot("types")
                 .cmd(cam(-3, 0.3, 1.3, 0, 10)).wait(5).shot("cowfire_close")
                 .cmd(cam(0, 0.3, 1.3, 0, 10)).wait(5).shot("cowfist_close")
                 .cmd(cam(3, 0.6, 1.4, 0, 0)).wait(5).shot("zombie_close");
            }
            case "mesh" -> {
                // Cow and pig each hit from all four sides, then shot diagonally.
                s.cmd(summon("minecraft:cow", "c", -1.5, 0, 0.5, 180),
                        summon("minecraft:pig", "g", 2.0, 0, 0.5, 180)).wait(10);
                // Camera offsets around the mob; the yaw faces the mob.
                double[][] sides = {{0, -2.2}, {2.2, 0}, {0, 2.2}, {-2.2, 0}};
                // Each entry pairs a tag with the mob's x position, written as a string and parsed
                // when used.
                for (String[] m : new String[][]{{"c", "-1.5"}, {"g", "2.0"}})
                    for (double[] sd : sides) {
                        // The yaw makes the camera face the mob: an offset of (0, -2.2) gives
                        // atan2(0, 2.2) = 0°, (2.2, 0) gives 90°, (0, 2.2) gives 180° and (-2.2,
                        // 0) gives -90°.
                        float yaw = (float) Math.toDegrees(Math.atan2(sd[0], -sd[1]));
                        double mx = Double.parseDouble(m[1]);
                        s.cmd(cam(mx + sd[0], 0, 0.5 + sd[1], yaw, 10)).wait(3)
                         .cmd(dmg(m[0], 2f, "minecraft:player_attack")).wait(14);
                    }
                s.wait(20).dump()
                 .cmd(cam(-4.0, 1.6, -2.5, -45, 25)).wait(6).shot("diag_nw")
                 .cmd(cam(4.5, 1.6, -2.5, 45, 25)).wait(6).shot("diag_ne")
                 .cmd(cam(4.5, 1.6, 3.5, 135, 25)).wait(6).shot("diag_se")
                 .cmd(cam(-4.0, 1.6, 3.5, -135, 25)).wait(6).shot("diag_sw")
                 .cmd(cam(-1.5, 0.4, -1.3, 0, 10)).wait(6).shot("cow_front");
            }
            // The ceiling is at world y 203 over z 3..6. The ledge fills local y 0..1 solid, so
            // the pig at local y 2 stands on its top.
            case "physics" -> {
                // A zombie under a low ceiling before a wall and a pig on a
                // floating ledge; blood in flight, then on wall, ceiling and
                // ledge.
                s.cmd(fill(-6, 3, 3, 6, 3, 6, "minecraft:stone"),
                        fill(2, 0, -1, 3, 1, 0, "minecraft:stone"),
                        summon("minecraft:zombie", "z", -1.5, 0, 5.2, 180),
                        summon("minecraft:pig", "p", 2.5, 2, -0.5, 90)).wait(10)
                 .cmd(cam(-1.5, 0, 3.4, 0, 0)).wait(3)
                 .cmd(dmg("z", 5f, "minecraft:player_attack")).wait(2)
                 // Shot while the drops are still in flight.
                 .cmd(cam(-4.5, 0.5, 1.5, -45, 5)).wait(1).shot("inflight").dump()
                 .cmd(cam(-1.5, 0, 3.4, 0, 0)).wait(10)
                 .cmd(dmg("z", 5f, "minecraft:player_attack")).wait(12)
                 .cmd(dmg("z", 5f, "minecraft:player_attack")).wait(8);
                // Three hits on the pig on the ledge.
                for (int k = 0; k < 3; k++) {
                    // Three hits on the pig, each from a camera placed 2 ticks before.
                    s.cmd(cam(2.5, 2, -2.5, 0, 20)).wait(2)
                     .cmd(dmg("p", 2.5f, "minecraft:player_attack")).wait(12);
                }
                s.cmd(cam(-4.5, 0.5, 1.5, -45, 5)).wait(40).dump().shot("t3s")
                 .wait(200).shot("t13s")
                 .cmd(cam(-1.5, 0.2, 3.2, 0, 15)).wait(4).shot("wall_close")
                 .cmd(cam(-1.5, 0.2, 4.5, 0, -60)).wait(4).shot("ceiling_close")
                 .cmd(cam(0.5, 1.2, -3.5, -45, 25)).wait(4).shot("plinth_edge");
            }
            // The zombie at z 6.35 stands 0.65 from the arena wall, whose face is at z 7. The
            // ceiling is at world y 202.
            case "flow" -> {
                // A zombie against a wall under a low ceiling and a pig on a
                // floating ledge, hit repeatedly so the blood runs.
                s.cmd(fill(-6, 2, 3, 6, 2, 6, "minecraft:smooth_stone"),
                        fill(2, 0, -1, 3, 1, 0, "minecraft:stone"),
                        summon("minecraft:zombie", "z", -1.5, 0, 6.35, 180),
                        summon("minecraft:pig", "p", 2.5, 2, -0.5, 90)).wait(10);
                // Three hits from just in front, with the camera pitched up at -22.
                for (int k = 0; k < 3; k++) {
                    s.cmd(cam(-1.5, 0, 4.6, 0, -22)).wait(2)
                     .cmd(dmg("z", 5f, "minecraft:player_attack")).wait(12);
                }
                // One heavy hit.
                s.cmd(dmg("z", 20f, "minecraft:player_attack")).wait(4);
                // Four hits on the pig on the ledge.
                for (int k = 0; k < 4; k++) {
                    // Four hits on the pig on the ledge, ten ticks apart after each.
                    s.cmd(cam(2.5, 2, -2.5, 0, 20)).wait(2)
                     .cmd(dmg("p", 2.2f, "minecraft:player_attack")).wait(10);
                }
                s.cmd(cam(-1.5, 0.1, 3.6, 0, 8)).wait(30).dump().shot("wall_t2")
                 .wait(160).shot("wall_t10")
                 .cmd(cam(-1.5, 0.1, 5.2, 0, -55)).wait(4).shot("ceiling")
                 .cmd(cam(0.8, 1.4, -3.2, -35, 30)).wait(4).shot("plinth")
                 .cmd(cam(5.2, 0.3, -0.5, 90, 15)).wait(4).shot("plinth_side");
            }
            // The first hit comes while the shield is raised and the second after it is lowered.
            // The wound counts logged after each can be compared.
            case "shield" -> {
                // A hit blocked with a raised shield, then an unblocked hit; the
                // player's wound count is logged after each.
                s.cmd("gamemode survival @p", "effect give @p minecraft:resistance 99999 4 true",
                        "item replace entity @p weapon.offhand with minecraft:shield",
                        summon("minecraft:zombie", "atk", 0, 0, 2, 180),
                        cam(0, 0, -0.5, 0, 0)).wait(10)
                 .run(mc -> {
                     // The use key is held and the off-hand item is used, so the shield stays
                     // raised until the key is released.
                     mc.options.keyUse.setDown(true);
                     mc.gameMode.useItem(mc.player, InteractionHand.OFF_HAND);
                 })
                 .wait(12)
                 .run(mc -> {
                     // The blocking state is read on the server thread, because the server decides
                     // whether the hit is blocked.
                     var srv = mc.getSingleplayerServer();
                     srv.execute(() -> {
                         var sp = srv.getPlayerList().getPlayer(mc.player.getUUID());
                         LOG.info("[BBO-AUTOTEST] server player blocking={} using={}",
                                 sp.isBlocking(), sp.getUseItem());
                     });
                 })
                 .cmd("damage @p 4 minecraft:mob_attack by @e[tag=atk,limit=1]").wait(5).dump()
                 .run(mc -> LOG.info("[BBO-AUTOTEST] wounds on self after shield block: {}",
                         WoundStore.getWounds(mc.player.getUUID()).size()))
                 .run(mc -> mc.options.keyUse.setDown(false))
                 .wait(5)
                 .cmd("damage @p 4 minecraft:mob_attack by @e[tag=atk,limit=1]").wait(5)
                 .run(mc -> LOG.info("[BBO-AUTOTEST] wounds on self after unblocked hit: {}",
                         WoundStore.getWounds(mc.player.getUUID()).size()))
                 .cmd("gamemode creative @p");
            }
            // An unknown name still runs the arena; the scenario then ends after those steps.
            default -> s.log("unknown scenario " + name);
        }
        return s.wait(10).list;
    }
}
