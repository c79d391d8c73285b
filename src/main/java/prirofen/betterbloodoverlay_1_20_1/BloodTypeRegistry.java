package prirofen.betterbloodoverlay_1_20_1;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Resolves a mob's blood color. Built-in entries are extended by the {@code entityBloodColors} config
 * ({@code namespace:entity=RRGGBB}); anything not listed falls back to red.
 */
public final class BloodTypeRegistry {

    /** The default mob blood: pure red. */
    public static final float[] RED = {1f, 0f, 0f};

    /**
     * Keys are lowercase "namespace:path" strings, the same form as registry keys, so lookups by
     * id.toString() match them.
     */
    private static final Map<String, float[]> BUILTIN = new HashMap<>();
    static {
        BUILTIN.put("minecraft:enderman", hex("8A2BE2"));
        BUILTIN.put("minecraft:endermite", hex("8A2BE2"));
        BUILTIN.put("minecraft:spider", hex("6FA8A0"));
        BUILTIN.put("minecraft:cave_spider", hex("6FA8A0"));
        BUILTIN.put("minecraft:silverfish", hex("9CB8B0"));
        BUILTIN.put("minecraft:bee", hex("D6C878"));
        BUILTIN.put("minecraft:squid", hex("3A62B8"));
        BUILTIN.put("minecraft:glow_squid", hex("38A8B8"));
        BUILTIN.put("minecraft:zombie", hex("6A2418"));
        BUILTIN.put("minecraft:husk", hex("6A2418"));
        BUILTIN.put("minecraft:zombie_villager", hex("6A2418"));
        BUILTIN.put("minecraft:drowned", hex("7A3C36"));
        BUILTIN.put("minecraft:zombified_piglin", hex("6A2418"));
        BUILTIN.put("minecraft:zoglin", hex("6A2418"));
        BUILTIN.put("minecraft:phantom", hex("4E5A68"));
    }

    /**
     * Entity id to color. An empty map means it has not been built yet, and the first lookup
     * triggers refresh().
     */
    private static final Map<String, float[]> COLORS = new HashMap<>();
    /**
     * Memoizes colorFor per type. It must be cleared whenever COLORS changes, or old colors
     * outlive a config edit.
     */
    private static final Map<EntityType<?>, float[]> CACHE = new HashMap<>();

    private BloodTypeRegistry() {}

    /** Rebuilds the entity id → color map from the built-ins and the config. */
    public static void refresh() {
        COLORS.clear();
        COLORS.putAll(BUILTIN);
        // If reading the config throws, the built-ins and any entries parsed before the failure
        // stay in COLORS.
        try {
            for (String raw : BloodConfig.CLIENT.entityBloodColors.get()) {
                if (raw == null) continue;
                String s = raw.trim();
                int eq = s.indexOf('=');
                // eq <= 0 rejects a line with no id and eq at the last index rejects an empty
                // color, so "minecraft:bee=" is skipped.
                if (eq <= 0 || eq >= s.length() - 1) continue; // id=#hex or id=hex
                // Lowercased to match registry keys and the lowercased lookup in colorForId.
                String id = s.substring(0, eq).trim().toLowerCase();
                float[] c = hex(s.substring(eq + 1).trim());
                // A malformed color or id drops only that line. A valid entry replaces a built-in
                // with the same id.
                if (c != null && Identifier.tryParse(id) != null) {
                    COLORS.put(id, c);
                }
            }
        } catch (Exception ignored) {
            // keep builtins
        }
        // Cleared after COLORS is rebuilt so colorFor resolves types again against the new map.
        CACHE.clear();
    }

    /** The blood color for an entity, defaulting to red. Memoized per entity type. */
    public static float[] colorFor(EntityType<?> type) {
        if (type == null) return RED;
        float[] cached = CACHE.get(type);
        if (cached != null) return cached;
        if (COLORS.isEmpty()) refresh();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // An unregistered type gets RED. RED is cached like any other result.
        float[] c = id != null ? COLORS.getOrDefault(id.toString(), RED) : RED;
        CACHE.put(type, c);
        return c;
    }

    /** Blood color from an entity id string. */
    public static float[] colorForId(String id) {
        if (id == null || id.isEmpty()) return RED;
        if (COLORS.isEmpty()) {
            refresh();
        }
        return COLORS.getOrDefault(id.toLowerCase(), RED);
    }

    /**
     * Resolves a mob's blood color from its UUID. The {@link EntityType} is looked up from
     * the client world's loaded entities.
     */
    public static float[] colorForUuid(UUID uuid) {
        if (uuid == null) return RED;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return RED;
        // Linear scan over the loaded entities on every call. An entity that is not loaded yields
        // RED.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (uuid.equals(e.getUUID())) {
                return colorFor(e.getType());
            }
        }
        return RED;
    }

    /** True if this color is the plain default red. */
    public static boolean isRed(float[] c) {
        // Also compares by value, so a configured "FF0000" counts as red. c must be non-null with
        // at least three entries.
        return c == RED || (c[0] == 1f && c[1] == 0f && c[2] == 0f);
    }

    /** Parses {@code RRGGBB} (or {@code #RRGGBB}) to {float[]{r,g,b}}, or null if malformed. */
    private static float[] hex(String h) {
        if (h == null) return null;
        String s = h.startsWith("#") ? h.substring(1) : h;
        if (s.length() != 6) return null;
        try {
            // Example: "FF8000" gives v = 0xFF8000, which becomes {1.0, 128/255 ≈ 0.502, 0.0}.
            int v = Integer.parseInt(s, 16);
            return new float[]{((v >> 16) & 0xFF) / 255f, ((v >> 8) & 0xFF) / 255f, (v & 0xFF) / 255f};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
