// Stand-in host's console view of the mod's client-side state, read by reflection (the host is
// built before the mod and never calls it).
package standin;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.world.entity.Entity;

final class Inspect {
    private Inspect() {}

    static final String MOD = "prirofen.betterbloodoverlay_1_20_1.";

    static Object call(String cls, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : Class.forName(MOD + cls, true, Game.class.getClassLoader()).getDeclaredMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length) { m.setAccessible(true); return m.invoke(null, args); }
        throw new NoSuchMethodException(cls + "." + method);
    }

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
                    d.getClass().getMethod("woundId").invoke(d), d.getClass().getMethod("limb").invoke(d),
                    d.getClass().getMethod("faceIndex").invoke(d), d.getClass().getMethod("category").invoke(d),
                    (Float) d.getClass().getMethod("severity").invoke(d), d.getClass().getMethod("shape").invoke(d),
                    field(w, "texLocation"), field(w, "revealedPixels"), Math.max(0f, (Float) field(w, "lastDryness")),
                    (Boolean) field(w, "isDry") ? " dry" : "", (Long) field(w, "scarAt") >= 0 ? " scar" : "",
                    (Boolean) field(w, "washed") ? " washed" : "", (Boolean) field(w, "smear") ? " smear" : "");
        }
    }
}
