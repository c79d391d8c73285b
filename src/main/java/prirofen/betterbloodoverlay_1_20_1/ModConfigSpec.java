/*
 * Config values are declared through Builder, which keys each holder by its dotted push path in a
 * LinkedHashMap, and configure hands that map to a new spec. load must come first: it records the
 * file, applies each JSON entry present through the holder's validating set, then calls save,
 * which writes every holder's current value back. save does nothing until load has set a file.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Minimal JSON-backed config spec mirroring the subset of the {@code ModConfigSpec} API this
 * mod uses: a {@code Builder} with comments/push/pop and typed defines, plus a {@link Pair} of
 * {@code (values holder, spec)}.
 *
 * <p>Values are read from the JSON file at {@link #load(Path)} time, and the file is then
 * rewritten from the in-memory values so that newly added entries appear in it. A file that
 * could not be read is left as it is.
 */
public final class ModConfigSpec {
    /**
     * Pretty printing keeps the saved file readable, and disabling HTML escaping keeps characters
     * such as < and = literal instead of writing them as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Map<String, ConfigValue<?>> values;
    private Path file;
    /**
     * Set by load whether or not reading succeeded, so it marks that load ran, not that the file
     * parsed.
     */
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Any read or parse error is swallowed. Keys read before the failure keep their new values,
     * and the rest keep their previous ones; the file is then not rewritten, so the user's
     * settings in it are not lost.
     */
    public void load(Path path) {
        this.file = path;
        try {
            // A missing file skips reading but still reaches save, which creates the file and its
            // directories filled with the defaults.
            if (Files.exists(path)) {
                JsonObject o = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
                    JsonElement j = o.get(e.getKey());
                    // Keys absent from the file keep their current values; entries in the file
                    // with no matching key are never read and are not carried into the rewritten
                    // file.
                    if (j != null)
                        e.getValue().read(j);
                }
            }
        } catch (Exception ignored) {
            loaded = true;
            return;
        }
        loaded = true;
        save();
    }

    public void save() {
        if (file == null)
            return;
        JsonObject o = new JsonObject();
        // Keys are flat dotted strings written in definition order, so the JSON object is flat
        // rather than nested by push section.
        for (Map.Entry<String, ConfigValue<?>> e : values.entrySet()) {
            o.add(e.getKey(), e.getValue().write());
        }
        try {
            // I/O failures are swallowed, leaving any existing file as it was.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /** Holder returned by {@link Builder#define}; also a {@link Supplier} of the current value. */
    public static class ConfigValue<T> implements Supplier<T> {
        /**
         * def also seeds value; a null valid accepts any non-null value.
         */
        final T def;
        T value;
        final Predicate<Object> valid;

        ConfigValue(T def, Predicate<Object> valid) {
            this.def = def;
            this.value = def;
            this.valid = valid;
        }

        @Override
        public T get() {
            return value;
        }

        /**
         * Null and values failing the predicate are dropped silently, keeping the previous value.
         * For example, an IntValue with range 0..100 reading 150 keeps its old value, and the
         * following save writes that value over the 150.
         */
        public void set(T v) {
            if (v != null && (valid == null || valid.test(v)))
                value = v;
        }

        public T getDefault() {
            return def;
        }

        @SuppressWarnings("unchecked")
        void read(JsonElement j) {
            // The conversion is chosen by the runtime class of the default, not by T. A JSON value
            // of the wrong shape can make a getAs call throw, which load catches, so reading stops
            // and later keys keep their previous values.
            Object v;
            if (def instanceof Boolean)
                v = j.getAsBoolean();
            else if (def instanceof Integer)
                v = j.getAsInt();
            else if (def instanceof Double)
                v = j.getAsDouble();
            else if (def instanceof String)
                v = j.getAsString();
            else if (def instanceof List) {
                // Each element goes through getAsString, so number and boolean elements come back
                // as strings.
                List<String> l = new ArrayList<>();
                for (JsonElement e : j.getAsJsonArray()) {
                    l.add(e.getAsString());
                }
                v = l;
            } else
                return;
            set((T) v);
        }

        JsonElement write() {
            // List elements are written as strings via String.valueOf; any other value goes
            // through Gson's tree conversion.
            if (value instanceof List<?> l) {
                JsonArray a = new JsonArray();
                for (Object o : l)
                    a.add(String.valueOf(o));
                return a;
            }
            return GSON.toJsonTree(value);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean d) {
            // With no predicate, any non-null Boolean from the file is accepted.
            super(d, null);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(int d, int min, int max) {
            // Bounds are inclusive and the value must be an Integer: with min 0 and max 10, both 0
            // and 10 pass and 11 is rejected.
            super(d, o -> o instanceof Integer i && i >= min && i <= max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double d, double min, double max) {
            // read supplies a Double via getAsDouble, so a whole number such as 2 in the file
            // passes as 2.0 when within the inclusive bounds.
            super(d, o -> o instanceof Double x && x >= min && x <= max);
        }
    }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();

        /**
         * The lines are dropped, so no comment text reaches the saved JSON.
         */
        public Builder comment(String... lines) {
            return this;
        }

        /**
         * Pushed names prefix later keys: after push("render") and push("blood"),
         * define("enabled") is stored as render.blood.enabled.
         */
        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            // Popping an empty path changes nothing.
            if (!path.isEmpty())
                path.remove(path.size() - 1);
            return this;
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        /**
         * Defining a key twice replaces the earlier holder, so only the last one is loaded and
         * saved, though the key keeps its first position in the map.
         */
        private <V extends ConfigValue<?>> V put(String name, V v) {
            values.put(key(name), v);
            return v;
        }

        public BooleanValue define(String name, boolean def) {
            return put(name, new BooleanValue(def));
        }

        public ConfigValue<String> define(String name, String def) {
            return put(name, new ConfigValue<>(def, o -> o instanceof String));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return put(name, new IntValue(def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return put(name, new DoubleValue(def, min, max));
        }

        public ConfigValue<List<? extends String>> defineListAllowEmpty(List<String> name,
                Supplier<List<? extends String>> def, Predicate<Object> elementValid) {
            // The name list gives the full key and ignores the current push path. The supplier is
            // called once, for the default, and since allMatch is true on an empty stream, an
            // empty list always passes.
            return put(String.join(".", name), new ConfigValue<>(def.get(),
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValid)));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            // The consumer defines values on this builder; the spec then receives the builder's
            // own map, not a copy.
            T t = consumer.apply(this);
            return Pair.of(t, new ModConfigSpec(values));
        }
    }
}
