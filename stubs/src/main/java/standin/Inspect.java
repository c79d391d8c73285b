// Stand-in host's console view of the mod's client-side state, read by reflection (the host is
// built before the mod and never calls it).
package standin;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.world.entity.Entity;

final class Inspect {
    private Inspect() {}

    static final String MOD = "prirofen.betterbloodoverlay_1_20_1.";

    static Class<?> cls(String name) throws ClassNotFoundException { return Class.forName(name, true, Game.class.getClassLoader()); }

    static java.lang.reflect.Method method(String cls, String method, int n) throws Exception {
        for (java.lang.reflect.Method m : cls(MOD + cls).getDeclaredMethods())
            if (m.getName().equals(method) && m.getParameterCount() == n) { m.setAccessible(true); return m; }
        throw new NoSuchMethodException(cls + "." + method);
    }

    static Object call(String cls, String method, Object... args) throws Exception { return method(cls, method, args.length).invoke(null, args); }

    /** A static field of a mod class. */
    static Object stat(String cls, String name) throws Exception {
        Field f = cls(MOD + cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** What a public no-argument method (a record's accessor) returns. */
    static Object get(Object o, String method) throws Exception { return o.getClass().getMethod(method).invoke(o); }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); } catch (NoSuchFieldException ignored) {}
        throw new NoSuchFieldException(name);
    }

    /** The client-side wounds of an entity: limb, face, category, severity, texture, reveal and state. */
    static void wounds(Game g, Entity e) throws Exception {
        List<?> list = (List<?>) call("WoundStore", "getWounds", e.getUUID());
        System.out.println("[wounds] " + e.getType() + " #" + e.getId() + ": " + list.size() + " wound(s)");
        for (Object w : list) {
            Object d = field(w, "data");
            System.out.printf("  #%s %s face %s %s severity %.2f shape %s tex %s revealed %s dryness %.2f%s%s%s%s%n",
                    get(d, "woundId"), get(d, "limb"), get(d, "faceIndex"), get(d, "category"), (Float) get(d, "severity"), get(d, "shape"),
                    field(w, "texLocation"), field(w, "revealedPixels"), Math.max(0f, (Float) field(w, "lastDryness")),
                    (Boolean) field(w, "isDry") ? " dry" : "", (Long) field(w, "scarAt") >= 0 ? " scar" : "",
                    (Boolean) field(w, "washed") ? " washed" : "", (Boolean) field(w, "smear") ? " smear" : "");
        }
    }
}
