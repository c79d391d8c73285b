// Stand-in host: what a scripted client (the mod's AutoTest) drives: the game mode (attack, use), key input each client tick,
// the server commands its scenarios add (gamerule, difficulty, clear, item replace, data merge, execute), summon NBT, and the
// game ticking on by itself, while -Dbbo.autotest is set, until Minecraft.stop().
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class AutoSupport {
    private AutoSupport() {}

    /** Ticks the game runs by itself after the console ends, while -Dbbo.autotest is set, before it gives up. */
    static final int MAX_TICKS = 15_000;
    static final Map<String, String> RULES = new TreeMap<>();
    static String difficulty = "normal";
    /** The sneak and use keys as last seen, so only their changes act (the console's "sneak" stays as it set it). */
    private static boolean shift, use;

    static void register() {
        Minecraft.getInstance().gameMode = new MultiPlayerGameMode(new MultiPlayerGameMode.Connection() {
            public void attack(UUID player, UUID target) {
                Game g = Game.current;
                Entity e = g.serverCopy(target);
                if (e != null) run(g, "attack", String.valueOf(e.getId()));
            }
            public InteractionResult use(UUID player, InteractionHand hand, BlockHitResult hit) { return AutoSupport.use(Game.current, hand, hit); }
        });
        CommandRegistrationCallback.EVENT.register((d, r, e) -> {
            ServerActions.command(d, "gamerule", (s, w) -> {
                if (w.length > 1) RULES.put(w[0], w[1]);
                return "Gamerule " + w[0] + " is " + RULES.getOrDefault(w[0], "at its default");
            });
            ServerActions.command(d, "difficulty", (s, w) -> "The difficulty is " + (difficulty = w.length > 0 ? w[0] : difficulty));
            ServerActions.command(d, "clear", (s, w) -> {
                List<Entity> es = ServerActions.targets(s, w.length > 0 ? w[0] : "@s");
                for (Entity e2 : es) {
                    Player p = (Player) e2;
                    p.getInventory().items.replaceAll(st -> ItemStack.EMPTY);
                    for (EquipmentSlot slot : EquipmentSlot.values()) p.setItemSlot(slot, ItemStack.EMPTY);
                }
                Game.current.sync();
                return "Cleared the inventory of " + es;
            });
            ServerActions.command(d, "item", (s, w) -> {
                if (w.length < 6 || !(w[0] + w[1] + w[4]).equals("replaceentitywith")) throw ServerActions.fail("Expected: item replace entity <targets> <slot> with <item> [count]");
                // weapon.mainhand, weapon.offhand, armor.head|chest|legs|feet
                EquipmentSlot slot = EquipmentSlot.valueOf(w[3].replaceAll(".*\\.", "").toUpperCase(Locale.ROOT));
                ItemStack st = ServerActions.stack(w[5], w.length > 6 ? Integer.parseInt(w[6]) : 1);
                List<Entity> es = ServerActions.targets(s, w[2]);
                for (Entity e2 : es) ((LivingEntity) e2).setItemSlot(slot, st.copy());
                Game.current.sync();
                return "Replaced " + w[3] + " of " + es + " with " + st;
            });
            ServerActions.command(d, "data", (s, w) -> {
                if (w.length < 4 || !(w[0] + w[1]).equals("mergeentity")) throw ServerActions.fail("Expected: data merge entity <target> <nbt>");
                Entity e2 = ServerActions.targets(s, w[2]).get(0);
                nbt(e2, String.join(" ", Arrays.copyOfRange(w, 3, w.length)));
                Game.current.sync();
                return "Modified the entity data of " + e2;
            });
            // execute (at|as <targets>)... run <command>: the command runs once for each source the subcommands give.
            ServerActions.command(d, "execute", (s, w) -> {
                List<CommandSourceStack> srcs = List.of(s);
                int i = 0;
                for (; !w[i].equals("run"); i += 2) {
                    boolean at = w[i].equals("at");
                    if (!at && !w[i].equals("as")) throw ServerActions.fail("Unknown execute subcommand " + w[i]);
                    List<CommandSourceStack> next = new ArrayList<>();
                    for (CommandSourceStack c : srcs)
                        for (Entity e2 : ServerActions.targets(c, w[i + 1]))
                            next.add(new CommandSourceStack(c.server(), c.level(), at ? e2.position() : c.position(), at ? c.entity() : e2, c.permissions(), c.output()));
                    srcs = next;
                }
                String cmd = String.join(" ", Arrays.copyOfRange(w, i + 1, w.length));
                for (CommandSourceStack c : srcs) s.server().getCommands().getDispatcher().execute(cmd, c);
                return "Ran '" + cmd + "' " + srcs.size() + " time(s)";
            });
        });
    }

    /** Summon and data merge NBT: Tags, Rotation and equipment are applied; other keys (NoAI, Age, IsBaby, Silent, ...) have no place in the stand-in. */
    static void nbt(Entity e, String nbt) throws CommandSyntaxException {
        Matcher m = Pattern.compile("Tags:\\[([^\\]]*)]").matcher(nbt);
        if (m.find()) for (String t : m.group(1).split(",")) if (!t.isBlank()) e.entityTags().add(t.replace("\"", "").trim());
        m = Pattern.compile("Rotation:\\[([-\\d.]+)f?,([-\\d.]+)f?]").matcher(nbt);
        if (m.find()) ServerActions.face(e, Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)));
        m = Pattern.compile("(head|chest|legs|feet|mainhand|offhand):\\{id:\"([^\"]+)\"").matcher(nbt);
        while (m.find()) ((LivingEntity) e).setItemSlot(EquipmentSlot.valueOf(m.group(1).toUpperCase(Locale.ROOT)), ServerActions.stack(m.group(2), 1));
    }

    /** The server's side of a use: on a block (Fabric's UseBlockCallback) or in the air (UseItemCallback; a shield is raised). */
    static InteractionResult use(Game g, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer p = g.serverPlayer;
        String used = p.getItemInHand(hand).toString();
        InteractionResult r = hit != null ? UseBlockCallback.EVENT.invoker().interact(p, g.serverLevel, hand, hit) : UseItemCallback.EVENT.invoker().interact(p, g.serverLevel, hand);
        if (hit == null && r == InteractionResult.PASS && p.getItemInHand(hand).is(Items.SHIELD)) { p.useItem = p.getItemInHand(hand); r = InteractionResult.SUCCESS; }
        BlockPos b = hit == null ? null : hit.getBlockPos();
        System.out.println("[use] " + used + " (" + hand + ")" + (b == null ? " in the air" : " on the block at " + b.getX() + " " + b.getY() + " " + b.getZ() + " " + hit.getDirection())
                + ": " + r + "; holding " + p.getItemInHand(hand));
        return r;
    }

    /** The client's key input each tick (no screen open): sneak and use key changes, and attack clicks (a hit on the living entity in reach, else a swing); the client copies follow at the next tick's sync. */
    static void input(Game g) {
        Minecraft mc = g.mc;
        if (mc.player == null || mc.gui.screen() != null) return;
        Options o = mc.options;
        ServerPlayer p = g.serverPlayer;
        if (o.keyShift.isDown() != shift) System.out.println("[input] Dev sneaking " + ((p.shiftKeyDown = mc.player.shiftKeyDown = shift = !shift) ? "on" : "off"));
        if (o.keyUse.isDown() != use && !(use = !use) && p.isUsingItem()) { System.out.println("[input] Dev stops using " + p.useItem); p.useItem = ItemStack.EMPTY; }
        for (; o.keyAttack.clickCount > 0; o.keyAttack.clickCount--) {
            Vec3 eye = mc.player.getEyePosition();
            double reach = mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK ? Math.min(3, mc.hitResult.getLocation().distanceTo(eye)) : 3;
            Entity target = null;
            for (Entity e : mc.level.entitiesForRendering()) {
                Vec3 at = e instanceof LivingEntity && e != mc.player ? e.getBoundingBox().clip(eye, eye.add(mc.player.getViewVector(1f).scale(reach))).orElse(null) : null;
                if (at != null && at.distanceTo(eye) <= reach) { target = e; reach = at.distanceTo(eye); }
            }
            if (target != null) mc.gameMode.attack(mc.player, target);
            else {
                p.attackStrengthTicker = 0;
                run(g, "attack");
            }
        }
    }

    /** After the console: with -Dbbo.autotest the game ticks on until Minecraft.stop(), at most MAX_TICKS. */
    static void finish(Game g) {
        if (System.getProperty("bbo.autotest") == null) return;
        for (int n = 0; g.mc.running && n < MAX_TICKS; n++) g.tick();
        System.out.println(g.mc.running ? "[game] AutoTest did not stop the game within " + MAX_TICKS + " ticks; quitting"
                : "[game] stopped by Minecraft.stop() at game time " + g.serverLevel.gameTime);
    }

    private static void run(Game g, String action, String... args) {
        try {
            Game.ACTIONS.get(action).run(g, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
