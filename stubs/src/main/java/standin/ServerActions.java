// Stand-in host: server-side console actions, the vanilla server commands, entity tracking and respawn.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class ServerActions {
    private ServerActions() {}

    static {
        // A gun mod's damage type, for /damage (the stand-in has no gun mod; the id names a bullet).
        Identifier bullet = Identifier.parse("gunmod:bullet");
        BuiltInRegistries.DAMAGE_TYPE.register(bullet, new DamageType(bullet, "bullet"));
    }

    /** What a weapon adds in the main hand: attack damage and attack speed. */
    static final Map<String, double[]> WEAPONS = Map.of("wooden_sword", new double[] {3, -2.4}, "iron_sword", new double[] {5, -2.4},
            "diamond_sword", new double[] {6, -2.4}, "iron_axe", new double[] {8, -3.1}, "diamond_axe", new double[] {8, -3}, "trident", new double[] {8, -2.9});
    /** Armour points of each piece, and the slot it is worn in. */
    static final Map<String, Integer> ARMOUR = Map.of("iron_helmet", 2, "iron_chestplate", 6, "iron_leggings", 5, "iron_boots", 2);
    static final Map<String, EquipmentSlot> SLOTS = Map.of("iron_helmet", EquipmentSlot.HEAD, "iron_chestplate", EquipmentSlot.CHEST,
            "iron_leggings", EquipmentSlot.LEGS, "iron_boots", EquipmentSlot.FEET);
    static long dayTime;

    interface Cmd { String run(CommandSourceStack s, String[] w) throws Exception; }

    static void register() {
        Game.ACTIONS.put("attack", (g, a) -> {
            ServerPlayer p = g.serverPlayer;
            LivingEntity t = (LivingEntity) g.entity(a[0]);
            // Only the base damage scaled by the attack cooldown, whereas Minecraft's player
            // attack also adds critical hits, sweeping, enchantment bonuses, knockback and fire.
            float s = p.getAttackStrengthScale(0.5f), dmg = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2f + s * s * 0.8f);
            p.attackStrengthTicker = 0;
            p.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
            System.out.printf("[attack] Dev hits %s with %s for %.1f%n", t, p.getMainHandItem().isEmpty() ? "a bare fist" : p.getMainHandItem(), dmg);
            if (!t.hurt(new DamageSource(DamageTypes.PLAYER_ATTACK, p, p, null), dmg)) System.out.println("[attack] no damage dealt");
        });
        Game.ACTIONS.put("use", (g, a) -> {
            ServerPlayer p = g.serverPlayer;
            // The reach is fixed at 4.5 blocks, whereas Minecraft reads the player's block
            // interaction range attribute, which is larger in creative.
            BlockHitResult hit = (BlockHitResult) p.pick(4.5, 1f, false);
            boolean block = hit.getType() == HitResult.Type.BLOCK;
            String used = p.getMainHandItem().toString();
            // Only the Fabric callbacks are asked: when both pass, the block's and item's own use
            // behaviour that Minecraft would run next is not run here.
            InteractionResult r = block ? UseBlockCallback.EVENT.invoker().interact(p, g.serverLevel, InteractionHand.MAIN_HAND, hit) : InteractionResult.PASS;
            if (r == InteractionResult.PASS) r = UseItemCallback.EVENT.invoker().interact(p, g.serverLevel, InteractionHand.MAIN_HAND);
            BlockPos b = hit.getBlockPos();
            System.out.println("[use] " + used + (block ? " on the block at " + b.getX() + " " + b.getY() + " " + b.getZ() + " " + hit.getDirection() : " in the air")
                    + ": " + r + "; holding " + p.getMainHandItem());
        });
        Game.ACTIONS.put("sneak", (g, a) -> { g.serverPlayer.shiftKeyDown = a[0].equals("on"); g.sync(); System.out.println("[game] Dev sneaking " + a[0]); });
        Game.ACTIONS.put("slot", (g, a) -> { g.serverPlayer.getInventory().selected = Integer.parseInt(a[0]); g.sync(); System.out.println("[game] Dev holds " + g.serverPlayer.getMainHandItem()); });
        Game.ACTIONS.put("look", (g, a) -> {
            ServerPlayer p = g.serverPlayer;
            float[] r = a.length == 2 ? new float[] {Float.parseFloat(a[0]), Float.parseFloat(a[1])}
                    : angles((a.length == 3 ? new Vec3(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])) : g.entity(a[0]).getEyePosition()).subtract(p.getEyePosition()));
            face(p, r[0], r[1]);
            g.sync();
            System.out.printf("[game] Dev looks at yaw %.0f pitch %.0f%n", r[0] + 0f, r[1] + 0f);
        });
        Game.ACTIONS.put("payloads", (g, a) -> ServerPlayNetworking.sent = a[0].equals("on") ? ServerActions::print : (p, m) -> {});
        CommandRegistrationCallback.EVENT.register((d, r, e) -> {
            command(d, "summon", (s, w) -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[0]));
                Entity e2 = type == null ? null : type.create(s.level());
                if (e2 == null) throw fail("Unable to summon " + w[0]);
                Vec3 at = pos(s, w, 1);
                e2.setPos(at.x, at.y, at.z);
                if (w.length > 4) AutoSupport.nbt(e2, String.join(" ", Arrays.copyOfRange(w, 4, w.length)));
                s.level().addFreshEntity(e2);
                Game.current.sync();
                track(Game.current);
                return "Summoned new " + e2;
            });
            command(d, "damage", (s, w) -> {
                LivingEntity v = (LivingEntity) targets(s, w[0]).get(0);
                DamageType type = DamageTypes.GENERIC;
                if (w.length > 2 && !w[2].equals("by")) type = BuiltInRegistries.DAMAGE_TYPE.getValue(Identifier.parse(w[2]));
                if (type == null) throw fail("Unknown damage type " + w[2]);
                int by = Arrays.asList(w).indexOf("by");
                Entity from = by > 0 ? targets(s, w[by + 1]).get(0) : null, direct = from;
                if (from != null && (type == DamageTypes.ARROW || type == DamageTypes.TRIDENT)) {
                    // A projectile shot by the attacker from its eyes at the victim's middle, where it meets the victim.
                    direct = (type == DamageTypes.ARROW ? EntityTypes.ARROW : EntityTypes.TRIDENT).create(s.level());
                    Vec3 eye = from.getEyePosition(), mid = v.getBoundingBox().getCenter(), at = v.getBoundingBox().clip(eye, mid).orElse(mid);
                    direct.setPos(at.x, at.y, at.z);
                    direct.setDeltaMovement(mid.subtract(eye).normalize().scale(1.6));
                }
                boolean dealt = v.hurt(new DamageSource(type, direct, from, null), Float.parseFloat(w[1]));
                return (dealt ? "Applied " + w[1] + " damage to " : "No damage dealt to ") + v;
            });
            command(d, "kill", (s, w) -> {
                List<Entity> es = targets(s, w.length > 0 ? w[0] : "@s");
                for (Entity e2 : es) if (e2 instanceof LivingEntity l) l.hurt(new DamageSource(DamageTypes.GENERIC_KILL, null, null, null), Float.MAX_VALUE); else e2.removed = true;
                return "Killed " + es;
            });
            command(d, "effect", (s, w) -> {
                // Targets are required here, so "effect clear" alone fails as incomplete, whereas
                // Minecraft clears the command's source when no target is given.
                List<Entity> es = targets(s, w[1]);
                MobEffect eff = w.length > 2 ? effect(w[2]) : null;
                for (Entity e2 : es) {
                    LivingEntity l = (LivingEntity) e2;
                    if (w[0].equals("clear")) { if (eff == null) l.activeEffects.clear(); else l.activeEffects.remove(eff); }
                    else if (eff == MobEffects.INSTANT_HEALTH) l.heal(4 << (w.length > 4 ? Integer.parseInt(w[4]) : 0));
                    else l.activeEffects.put(eff, 20 * (w.length > 3 ? Integer.parseInt(w[3]) : 30));
                }
                return (w[0].equals("clear") ? "Removed " + (eff == null ? "every effect" : eff.id()) + " from " : "Applied effect " + eff.id() + " to ") + es;
            });
            command(d, "setblock", (s, w) -> { fill(s, w, 3); return "Changed the block at " + String.join(" ", Arrays.copyOf(w, 3)); });
            command(d, "fill", (s, w) -> "Successfully filled " + fill(s, w, 6) + " block(s)");
            command(d, "weather", (s, w) -> {
                // Any word but "clear" just sets rain: a duration is ignored, and "thunder" does
                // not start a thunderstorm as it does in Minecraft.
                s.level().raining = Game.current.clientLevel.raining = !w[0].equals("clear");
                return "Set the weather to " + w[0];
            });
            command(d, "time", (s, w) -> {
                // Any query but "gametime" returns the running day time unwrapped, whereas
                // Minecraft wraps "daytime" at 24000 ticks and answers "day" with a day count.
                if (w[0].equals("query")) return "The time is " + (w[1].equals("gametime") ? s.level().getGameTime() : dayTime);
                // "add" also takes the named times here, while Minecraft's "time add" takes only a
                // duration. Unit suffixes such as "1d" are not read: Long.parseLong fails on them.
                dayTime = (w[0].equals("add") ? dayTime : 0) + switch (w[1]) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000; default -> Long.parseLong(w[1]); };
                return "Set the time to " + dayTime;
            });
            command(d, "give", (s, w) -> {
                ItemStack st = stack(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
                EquipmentSlot slot = SLOTS.get(w[1].replaceAll("\\[.*|^minecraft:", ""));
                List<Entity> es = targets(s, w[0]);
                for (Entity e2 : es) {
                    Player p = (Player) e2;
                    // Armour is put on when its slot is free, as if worn straight away.
                    if (slot != null && p.getItemBySlot(slot).isEmpty()) p.setItemSlot(slot, st.copy());
                    else p.getInventory().add(st.copy());
                }
                Game.current.sync();
                return "Gave " + st + " to " + es;
            });
            command(d, "gamemode", (s, w) -> {
                List<Entity> es = targets(s, w.length > 1 ? w[1] : "@s");
                // Only creative's instant building is switched on or off, and any word but
                // "creative" clears it, whereas Minecraft sets a full game mode with its flight,
                // invulnerability and spectator rules.
                for (Entity e2 : es) ((Player) e2).getAbilities().instabuild = Game.current.mc.player.getAbilities().instabuild = w[0].equals("creative");
                return "Set the game mode of " + es + " to " + w[0];
            });
            command(d, "tp", (s, w) -> {
                // "facing entity <target> [eyes|feet]" turns the teleported entity's eyes toward that target.
                int f = Arrays.asList(w).indexOf("facing");
                Entity look = f > 0 ? targets(s, w[f + 2]).get(0) : null;
                boolean feet = f > 0 && w.length > f + 3 && w[f + 3].equals("feet");
                if (f > 0) w = Arrays.copyOf(w, f);
                boolean self = w.length == 3 || w.length == 5;
                List<Entity> es = self ? List.of(s.entity()) : targets(s, w[0]);
                int i = self ? 0 : 1;
                // With one word, as in "tp Zombie", that entity is moved to the source's position,
                // the reverse of Minecraft, where "tp <destination>" moves the source to the
                // destination.
                Vec3 to = w.length == 2 ? targets(s, w[1]).get(0).position() : pos(s, w, i);
                for (Entity e2 : es) {
                    e2.setPos(to.x, to.y, to.z);
                    Vec3 v = look == null ? null : (feet ? look.position() : look.getEyePosition()).subtract(e2.getEyePosition());
                    float[] rot = v != null ? angles(v) : w.length > i + 3 ? new float[] {Float.parseFloat(w[i + 3]), Float.parseFloat(w[i + 4])} : null;
                    if (rot != null) face(e2, rot[0], rot[1]);
                }
                Game.current.sync();
                return "Teleported " + es + " to " + String.format("%.1f %.1f %.1f", to.x, to.y, to.z);
            });
        });
    }

    /** The command takes the rest of the line as words; errors become the command's failure message. */
    static void command(CommandDispatcher<CommandSourceStack> d, String name, Cmd c) {
        ArgumentType<String> rest = r -> { StringBuilder b = new StringBuilder(); while (r.canRead()) { b.append(r.peek()); r.skip(); } return b.toString(); };
        com.mojang.brigadier.Command<CommandSourceStack> none = ctx -> run(ctx, c, ""), some = ctx -> run(ctx, c, ctx.getArgument("args", String.class));
        d.register(Commands.literal(name).executes(none).then(Commands.argument("args", rest).executes(some)));
    }

    static int run(CommandContext<CommandSourceStack> ctx, Cmd c, String args) throws CommandSyntaxException {
        try {
            String out = c.run(ctx.getSource(), args.isBlank() ? new String[0] : args.trim().split(" +"));
            ctx.getSource().sendSuccess(() -> Component.literal(out), true);
            return 1;
        } catch (CommandSyntaxException e) {
            throw e;
        } catch (Exception e) {
            throw fail(e instanceof ArrayIndexOutOfBoundsException ? "Incomplete command" : "Invalid argument: " + e.getMessage());
        }
    }

    static CommandSyntaxException fail(String message) { return new CommandSyntaxException(() -> message); }

    /** A selector (@s @p @a @e[...]), or as the console's words: a player name, an entity id or the nearest of a type. */
    static List<Entity> targets(CommandSourceStack s, String w) throws CommandSyntaxException {
        List<Entity> es = w.startsWith("@") ? EntitySelector.parse(new com.mojang.brigadier.StringReader(w)).findEntities(s) : List.of(Game.current.entity(w));
        if (es.isEmpty()) throw fail("No entity was found");
        return es;
    }

    /** Three coordinates from word i on ('~' is relative to the source), or the source's position. */
    static Vec3 pos(CommandSourceStack s, String[] w, int i) {
        if (w.length < i + 3) return s.position();
        double[] c = new double[3], base = {s.position().x, s.position().y, s.position().z};
        // Only absolute values and "~" are read; Minecraft's "^" local coordinates make
        // parseDouble fail here.
        for (int k = 0; k < 3; k++) c[k] = w[i + k].startsWith("~") ? base[k] + (w[i + k].length() > 1 ? Double.parseDouble(w[i + k].substring(1)) : 0) : Double.parseDouble(w[i + k]);
        return new Vec3(c[0], c[1], c[2]);
    }

    /** Sets every block in the box of the corners given before word n to the block named at word n; returns the count. */
    static int fill(CommandSourceStack s, String[] w, int n) throws CommandSyntaxException {
        String name = w[n].replaceAll("^minecraft:", "");
        Block b = Blocks.BY_NAME.get(name.replaceAll("\\[.*", ""));
        if (b == null) throw fail("Unknown block " + name);
        var state = name.contains("[") ? b.state(name.replaceAll(".*\\[|]", "")) : b.defaultBlockState();
        BlockPos a = BlockPos.containing(pos(s, w, 0)), c = n == 6 ? BlockPos.containing(pos(s, w, 3)) : a;
        int count = 0;
        // There is no block limit, whereas Minecraft refuses a fill larger than its block
        // modification limit, 32768 blocks by default.
        for (int x = Math.min(a.getX(), c.getX()); x <= Math.max(a.getX(), c.getX()); x++)
            for (int y = Math.min(a.getY(), c.getY()); y <= Math.max(a.getY(), c.getY()); y++)
                for (int z = Math.min(a.getZ(), c.getZ()); z <= Math.max(a.getZ(), c.getZ()); z++, count++) Game.current.setBlock(new BlockPos(x, y, z), state);
        return count;
    }

    /** A stack of the item named (its "[...]" components dropped; a potion is a water bottle), with a weapon's or armour's modifiers. */
    static ItemStack stack(String id, int count) throws CommandSyntaxException {
        String name = id.replaceAll("\\[.*|^minecraft:", "");
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name));
        if (item == null) throw fail("Unknown item " + name);
        ItemStack st = new ItemStack(item, count);
        if (item == Items.POTION) st.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        double[] wpn = WEAPONS.get(name);
        EquipmentSlot slot = SLOTS.get(name);
        if (wpn != null) st.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                mod(Attributes.ATTACK_DAMAGE, wpn[0], EquipmentSlot.MAINHAND), mod(Attributes.ATTACK_SPEED, wpn[1], EquipmentSlot.MAINHAND))));
        if (slot != null) st.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(mod(Attributes.ARMOR, ARMOUR.get(name), slot))));
        return st;
    }

    static MobEffect effect(String id) throws CommandSyntaxException {
        for (MobEffect e : List.of(MobEffects.POISON, MobEffects.REGENERATION, MobEffects.INSTANT_HEALTH, MobEffects.RESISTANCE, MobEffects.NIGHT_VISION)) if (id.replace("minecraft:", "").equals(e.id())) return e;
        throw fail("Unknown effect " + id);
    }

    /** Yaw and pitch that look along d. */
    static float[] angles(Vec3 d) { return new float[] {(float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) Math.toDegrees(-Math.atan2(d.y, Math.hypot(d.x, d.z)))}; }

    /** Turns an entity, and a living one's body and head, to yaw and pitch. */
    static void face(Entity e, float yaw, float pitch) {
        e.yRot = e.yRotO = yaw;
        e.xRot = e.xRotO = pitch;
        if (e instanceof LivingEntity l) l.yBodyRot = l.yBodyRotO = l.yHeadRot = l.yHeadRotO = yaw;
    }

    static ItemAttributeModifiers.Entry mod(Attribute a, double amount, EquipmentSlot slot) { return new ItemAttributeModifiers.Entry(a, amount, s -> s == slot); }

    /** Each server tick: players track the entities in range, and a dead player respawns. */
    static void tick(Game g) {
        track(g);
        ServerPlayer old = g.serverPlayer;
        // The respawn comes on the first tick after death, whereas Minecraft keeps a dead player
        // on the death screen until respawn is chosen.
        if (old.getHealth() > 0f || !g.serverLevel.entities.contains(old)) return;
        g.remove(old);
        g.place();
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, g.serverPlayer, false);
        System.out.println("[game] Dev respawned at the spawn point");
    }

    /** Players start tracking the entities that came into their range (or were added in it). */
    static void track(Game g) {
        List<ServerPlayer> players = g.server.getPlayerList().getPlayers();
        for (ServerPlayer p : players) p.seen.removeIf(e -> !g.serverLevel.entities.contains(e));
        for (Entity e : new ArrayList<>(g.serverLevel.entities)) {
            var tracking = PlayerLookup.tracking(e);
            for (ServerPlayer p : players) if (!tracking.contains(p)) p.seen.remove(e);
            for (ServerPlayer p : tracking)
                if (p.seen.add(e)) {
                    System.out.println("[game] " + p + " starts tracking " + e);
                    EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(e, p);
                }
        }
    }

    /** Prints a payload the server sends: its type, the player it goes to and its fields that are set (by reflection). */
    static void print(ServerPlayer to, Object payload) {
        System.out.println("[payload] " + ((net.minecraft.network.protocol.common.custom.CustomPacketPayload) payload).type().id().getPath() + " -> " + to + ":" + fields(payload, true));
    }

    /** name=value of each field; at the top, fields left null, false or at 0.0 are left out. */
    static String fields(Object o, boolean top) {
        StringBuilder b = new StringBuilder();
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                Object v = f.get(o);
                if (top && (v == null || v.equals(false) || v.equals(0f) || v.equals(0.0))) continue;
                b.append(' ').append(f.getName()).append('=').append(v instanceof Float || v instanceof Double ? String.format("%.2f", v)
                        : v instanceof UUID id ? name(id) : v instanceof Record ? "{" + fields(v, false).trim() + "}" : v);
            } catch (ReflectiveOperationException e) {
                b.append(' ').append(f.getName()).append("=?");
            }
        }
        return b.toString();
    }

    static String name(UUID id) {
        Entity e = Game.current.serverCopy(id);
        return e != null ? e.toString() : id.toString().substring(0, 8);
    }
}
