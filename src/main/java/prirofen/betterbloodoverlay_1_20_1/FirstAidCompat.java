/*
 * Moves damage that the First Aid mod spread over a player's body parts onto the part the wound
 * geometry picked. noteWound records, per player, the limb, the scaled normV and the game tick of
 * the first non-burn wound in a tick. onDamage is a listener that ensure registers once by
 * reflection on Fabric, Forge or NeoForge. When a damage event arrives in the same tick, it takes
 * that record, restores the hp each part lost and deals the total to the target part, with any
 * overflow going to BODY.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * First Aid compat. Listens to First Aid's damage event and moves the hp lost in a hit onto
 * the body part that the wound geometry identified as hit.
 */
final class FirstAidCompat {

    private FirstAidCompat() {}

    /**
     * Set on the first ensure call, so registration is attempted once whether or not it succeeds.
     */
    private static boolean tried;
    /**
     * True only after a listener was registered; noteWound records nothing while it is false, and
     * onDamage clears it on failure.
     */
    private static boolean active;

    /** playerUUID -> [limbOrdinal, normV * 1000, gameTick] of the last wound noted for that player. */
    private static final Map<UUID, long[]> lastHit = new ConcurrentHashMap<>();

    /**
     * Only players are tracked and burns are ignored. normV is stored times 1000 as a long, so 0.8
     * becomes 800, and a later wound in the same tick does not replace the first.
     */
    static void noteWound(LivingEntity e, Limb limb, float normV, DamageCategory cat) {
        if (!(e instanceof Player)) return;
        // Registration runs lazily here, so active is settled before the check below.
        ensure();
        if (!active || cat == DamageCategory.BURN) return;
        long now = e.level().getGameTime();
        long[] prev = lastHit.get(e.getUUID());
        if (prev != null && prev[2] == now) return; // first wound of the tick wins
        lastHit.put(e.getUUID(), new long[]{limb.ordinal(), Math.round(normV * 1000f), now});
    }

    static void ensure() {
        if (tried) return;
        tried = true;
        try {
            // Throws ClassNotFoundException when First Aid is absent, which leaves active false
            // without a warning.
            Class<?> evt = Class.forName("ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent");
            // One method reference serves as the listener for every loader and receives the raw
            // event object.
            java.util.function.Consumer<Object> handler = FirstAidCompat::onDamage;
            // each registration returns false when its loader's classes are missing
            if (registerFabric(evt, handler)
                    || registerForgeLike(evt, handler, "net.minecraftforge.common.MinecraftForge",
                            "net.minecraftforge.eventbus.api.EventPriority")
                    || registerForgeLike(evt, handler, "net.neoforged.neoforge.common.NeoForge",
                            "net.neoforged.bus.api.EventPriority")) {
                // Reached only when a registration returned true; the || chain tries Fabric, then
                // Forge, then NeoForge and stops at the first success.
                active = true;
                LogUtils.getLogger()
                        .info("[BetterBloodOverlay] First Aid compat: damage goes to the body part actually hit");
            }
        } catch (ClassNotFoundException ignored) {
            // First Aid not installed
        } catch (Throwable t) {
            // Any other failure leaves the compat inactive, and since tried is already true it is
            // not retried.
            LogUtils.getLogger()
                    .warn("[BetterBloodOverlay] First Aid compat disabled: {}", t.toString());
        }
    }

    /**
     * Returns false when the event class has no public EVENT field; otherwise it registers a
     * dynamic proxy implementing the event's Callback interface.
     */
    private static boolean registerFabric(Class<?> evt, java.util.function.Consumer<Object> h)
            throws ReflectiveOperationException {
        java.lang.reflect.Field f;
        try { f = evt.getField("EVENT"); } catch (NoSuchFieldException e) { return false; }
        Object event = f.get(null);
        Class<?> cb = Class.forName("ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent$Callback");
        java.lang.reflect.InvocationHandler ih = (proxy, method, args) -> {
            // Object methods are answered locally so that listener storage can compare and hash
            // the proxy by identity.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> "BetterBloodOverlay-FirstAid";
                };
            }
            // Each one-argument callback call is forwarded to the handler with the event object;
            // other calls do nothing.
            if (args != null && args.length == 1) {
                h.accept(args[0]);
            }
            return null;
        };
        // The proxy is built in the callback's own class loader so that the interface is the same
        // class the Fabric event expects.
        Object listener = java.lang.reflect.Proxy.newProxyInstance(cb.getClassLoader(), new Class<?>[]{cb}, ih);
        Class.forName("net.fabricmc.fabric.api.event.Event").getMethod("register", Object.class).invoke(event, listener);
        return true;
    }

    /**
     * Reads the holder's static EVENT_BUS and calls its addListener overload taking a priority, a
     * boolean, the event class and a Consumer, passing NORMAL and false. Returns false when the
     * holder class is absent or no such overload exists.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean registerForgeLike(Class<?> evt, java.util.function.Consumer<Object> h,
                                             String busHolder, String prioCls) throws ReflectiveOperationException {
        Class<?> bus;
        try { bus = Class.forName(busHolder); } catch (ClassNotFoundException e) { return false; }
        Object eventBus = bus.getField("EVENT_BUS").get(null);
        Class<? extends Enum> prio = (Class<? extends Enum>) Class.forName(prioCls);
        for (java.lang.reflect.Method m : eventBus.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.getName().equals("addListener") && p.length == 4
                    && p[0] == prio && p[1] == boolean.class
                    && p[2] == Class.class && Consumer.class.isAssignableFrom(p[3])) {
                m.invoke(eventBus, Enum.valueOf(prio, "NORMAL"), false, evt, h);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls a public no-argument method by name on the runtime class, so First Aid getters are
     * read without compiling against them.
     */
    private static Object call(Object o, String name) throws ReflectiveOperationException {
        return o.getClass().getMethod(name).invoke(o);
    }

    private static void onDamage(Object ev) {
        try {
            Object entity;
            // The player getter has different names across event variants, so getEntity is tried
            // when getPlayer does not exist.
            try { entity = call(ev, "getPlayer"); } catch (NoSuchMethodException e) { entity = call(ev, "getEntity"); }
            if (!(entity instanceof Player player)) return;
            DamageSource src = (DamageSource) call(ev, "getSource");
            if (src.getEntity() == null && src.getDirectEntity() == null) return; // environmental damage keeps First Aid's own spread
            // remove consumes the note, so each recorded wound redirects at most one damage event.
            long[] hit = lastHit.remove(player.getUUID());
            if (hit == null || hit[2] != player.level().getGameTime()) return; // no hit noted this tick, leave First Aid alone
            Object beforeMap = call(ev, "getBeforeDamage");
            Object afterMap = call(ev, "getAfterDamage");
            Class<?> partEnum = Class.forName("ichttt.mods.firstaid.api.enums.EnumPlayerPart");
            Method getFromEnum = beforeMap.getClass().getMethod("getFromEnum", partEnum);

            // whichever snapshot has less remaining hp is the post-damage state
            Object[] parts = partEnum.getEnumConstants();
            float beforeMapSum = 0, afterMapSum = 0;
            for (Object p : parts) {
                Object a = getFromEnum.invoke(beforeMap, p), b = getFromEnum.invoke(afterMap, p);
                beforeMapSum += a.getClass().getField("currentHealth").getFloat(a);
                afterMapSum += b.getClass().getField("currentHealth").getFloat(b);
            }
            // The snapshot with the lower total current health is taken as after and the other as
            // before; when the totals are equal, beforeMap is taken as after.
            Object after = beforeMapSum <= afterMapSum ? beforeMap : afterMap, before = after == beforeMap ? afterMap : beforeMap;

            // The noted limb ordinal picks the First Aid part name. For a leg, a stored value over
            // 750, such as 800, picks the foot, and 750 or less picks the leg.
            String target = switch (Limb.values()[(int) hit[0]]) {
                case HEAD -> "HEAD";
                case TORSO -> "BODY";
                case LEFT_ARM -> "LEFT_ARM";
                case RIGHT_ARM -> "RIGHT_ARM";
                // normV above 0.75 maps a leg hit to the foot entry
                case LEFT_LEG -> hit[1] > 750 ? "LEFT_FOOT" : "LEFT_LEG";
                case RIGHT_LEG -> hit[1] > 750 ? "RIGHT_FOOT" : "RIGHT_LEG";
            };

            // undo every positive delta of this hit; the total is dealt to the target part below
            Object targetPart = null;
            float moved = 0f;
            StringBuilder from = new StringBuilder();
            for (Object p : parts) {
                Object a = getFromEnum.invoke(after, p), b = getFromEnum.invoke(before, p);
                Field f = a.getClass().getField("currentHealth");
                float d = f.getFloat(b) - f.getFloat(a); // damage this entry took in this hit
                // targetPart is the entry from the after snapshot, so the damage below lands on
                // that state; both toString and the enum name are matched.
                if (p.toString().equals(target) || ((Enum<?>) p).name().equals(target)) targetPart = a;
                if (d > 0) from.append(p).append(String.format("=%.1f ", d));
                if (d > 0) {
                    // Example: HEAD lost 2 and BODY lost 3; both are restored, moved becomes 5,
                    // and those 5 are dealt to the target.
                    moved += d;
                    f.setFloat(a, f.getFloat(a) + d); // restore the hp lost on this entry
                }
            }
            if (targetPart == null || moved <= 0) return;
            // This log line is printed only when the bbo.autotest system property is set.
            if (System.getProperty("bbo.autotest") != null)
                LogUtils.getLogger().info(
                        "[BBO-FIRSTAID] {} hit on {}: moved {} from [{}] to {}",
                        player.getName().getString(), Limb.values()[(int) hit[0]], moved, from.toString().trim(), target);
            // deal the total to the target part; whatever it can't take goes to BODY
            java.lang.reflect.Method dmg = targetPart.getClass().getMethod("damage", float.class, Player.class, boolean.class);
            // The returned number is read as the amount the target part could not absorb.
            float over = ((Number) dmg.invoke(targetPart, moved, player, true)).floatValue();
            if (over > 0) {
                Object body = getFromEnum.invoke(after, Enum.valueOf((Class<Enum>) partEnum, "BODY"));
                // The overflow goes to BODY only when the target is not BODY itself, so BODY never
                // takes it twice.
                if (body != targetPart) dmg.invoke(body, over, player, true);
            }
        } catch (Throwable t) {
            // Any throwable disables the compat: noteWound records nothing more, while the
            // listener stays registered.
            active = false; // stop noting hits; First Aid keeps its own behaviour from here on
            LogUtils.getLogger().warn(
                    "[BetterBloodOverlay] First Aid compat disabled (API changed): {}", t.toString());
        }
    }
}
