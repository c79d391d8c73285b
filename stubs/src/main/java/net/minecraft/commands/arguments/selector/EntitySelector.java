// Stand-in for EntitySelector (net.minecraft.commands.arguments.selector): @s @p @a @e with [tag=,type=,limit=] options, or a name or UUID.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    /** 's', 'p', 'a', 'e', or 'n' for a name or UUID. */
    private final char kind;
    private final Predicate<Entity> filter;
    private final int limit;

    private EntitySelector(char kind, Predicate<Entity> filter, int limit) { this.kind = kind; this.filter = filter; this.limit = limit; }

    public static EntitySelector parse(StringReader r) throws CommandSyntaxException {
        String tok = r.readUnquotedString();
        if (tok.isEmpty()) throw new CommandSyntaxException(() -> "Expected an entity");
        // Players match only by exact name here; Minecraft ignores case in names and also matches
        // players by UUID.
        if (tok.charAt(0) != '@')
            return new EntitySelector('n', e -> e instanceof Player p ? p.getName().getString().equals(tok) : e.getUUID().toString().equals(tok), 1);
        char kind = tok.length() > 1 ? tok.charAt(1) : ' ';
        // Only @s, @p, @a and @e parse here; Minecraft also has @r and @n.
        if ("spae".indexOf(kind) < 0) throw new CommandSyntaxException(() -> "Unknown selector type '" + tok + "'");
        Predicate<Entity> filter = e -> true;
        int limit = kind == 's' || kind == 'p' ? 1 : Integer.MAX_VALUE;
        if (tok.length() > 2) {
            if (tok.charAt(2) != '[' || !tok.endsWith("]")) throw new CommandSyntaxException(() -> "Expected options in [] after " + tok.substring(0, 2));
            for (String opt : tok.substring(3, tok.length() - 1).split(",")) {
                if (opt.isBlank()) continue;
                int eq = opt.indexOf('=');
                String key = eq < 0 ? opt : opt.substring(0, eq).trim(), v = eq < 0 ? "" : opt.substring(eq + 1).trim();
                String val = v.startsWith("!") ? v.substring(1) : v;
                Predicate<Entity> p = switch (key) {
                    case "tag" -> e -> val.isEmpty() ? e.entityTags().isEmpty() : e.entityTags().contains(val);
                    case "type" -> e -> Identifier.parse(val).equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
                    case "limit" -> {
                        try {
                            // Any integer passes; Minecraft rejects a limit below 1.
                            limit = Integer.parseInt(val);
                        } catch (NumberFormatException x) {
                            throw new CommandSyntaxException(() -> "Invalid integer '" + val + "'");
                        }
                        yield e -> true;
                    }
                    // Minecraft has many more options, such as distance and name.
                    default -> throw new CommandSyntaxException(() -> "Unknown option '" + key + "'");
                };
                filter = filter.and(v.startsWith("!") ? p.negate() : p);
            }
        }
        return new EntitySelector(kind, filter, limit);
    }

    /**
     * No permission is checked; Minecraft refuses @ selectors to sources without operator rights.
     */
    public List<Entity> findEntities(CommandSourceStack src) {
        List<Entity> all = new ArrayList<>();
        if (kind == 's') {
            if (src.entity() != null) all.add(src.entity());
        } else if (kind == 'p' || kind == 'a') {
            all.addAll(src.server().getPlayerList().getPlayers());
        } else {
            for (ServerLevel l : src.server().getAllLevels()) l.getAllEntities().forEach(all::add);
        }
        Stream<Entity> s = all.stream().filter(filter);
        Vec3 at = src.position();
        if (kind == 'p') s = s.sorted(Comparator.comparingDouble(e -> e.position().subtract(at).length()));
        return s.limit(limit).toList();
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack src) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : findEntities(src)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
}
