package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Optional soft dependency on Better Combat.
 *
 * <p>Registers a listener on Better Combat's client attack-start event. It reads which attack
 * animation is about to play, its upswing rate and whether it is the off-hand, and schedules
 * {@link ClientEventHandler#castOffNow} for the moment the swing lands.
 *
 * <p>All access is reflective: Better Combat has no compile-time dependency, and everything here is
 * inert when it is not installed.
 */
final class BetterCombatCompat {
    private BetterCombatCompat() {}

    static boolean active;
    private static boolean tried;

    /** Deadline (game tick), style (0 overhead, 1 sweep, 2 stab), off-hand flag (0/1). */
    private static final List<long[]> pending = new ArrayList<>();

    /** Registers the event listener once; later calls do nothing. */
    static void ensure() {
        if (tried) {
            return;
        }
        // Set before the attempt, so a failed or absent registration is never retried on later
        // calls.
        tried = true;
        try {
            Class<?> events =
                    Class.forName("net.bettercombat.api.client.BetterCombatClientEvents");
            Object attackStart = events.getField("ATTACK_START").get(null);
            Class<?> listener =
                    Class.forName("net.bettercombat.api.client.BetterCombatClientEvents$PlayerAttackStart");

            InvocationHandler handler = (proxy, method, args) -> {
                // Object's own methods are answered here; returning null for hashCode or equals
                // would fail unboxing and throw.
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == args[0];
                        default -> "BetterBloodOverlay-BetterCombat";
                    };
                }
                // The hand is the second argument. Every other call returns null and has no
                // effect.
                if ("onPlayerAttackStart".equals(method.getName()) && args != null && args.length == 2) {
                    try {
                        onStart(args[1]);
                    } catch (Throwable ignored) {
                        // Never let an integration hiccup break the swing event.
                    }
                }
                return null;
            };

            Object proxy = Proxy.newProxyInstance(
                    listener.getClassLoader(), new Class<?>[] {listener}, handler);
            attackStart.getClass().getMethod("register", Object.class).invoke(attackStart, proxy);
            active = true;
            LogUtils.getLogger().info("[BetterBloodOverlay] Better Combat compat: cast-off follows its attack animations");
        } catch (ClassNotFoundException ignored) {
            // Better Combat absent: vanilla swing handling only.
        } catch (Throwable t) {
            LogUtils.getLogger().warn("[BetterBloodOverlay] Better Combat compat disabled: {}", t.toString());
        }
    }

    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    /**
     * Queues one cast-off for the attack that is starting. Does nothing while there is no player
     * or level.
     */
    private static void onStart(Object hand) throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        Object attack = call(hand, "attack");
        String anim = String.valueOf(call(attack, "animation")).toLowerCase(Locale.ROOT);

        if (System.getProperty("bbo.autotest") != null) {
            LogUtils.getLogger().info("[BBO-COMBAT] attack start: {} bloody={}", anim, WoundStore.isWeaponBloody(mc.player.getUUID(), mc.level.getGameTime()));
        }

        // Kept at 0.5 if the rate is missing or not a number.
        double upswing = 0.5;
        try {
            upswing = ((Number) call(hand, "upswingRate")).doubleValue();
        } catch (Throwable ignored) {
            // Default to a mid-swing release if the value cannot be read.
        }
        boolean off = false;
        try {
            // A null or non-Boolean result throws here and is caught, leaving false.
            off = (Boolean) call(hand, "isOffHand");
        } catch (Throwable ignored) {
        }

        // Stab words are checked first, so "horizontal_stab" is style 2. A name that matches
        // nothing is overhead (0).
        long style = anim.contains("stab") || anim.contains("pierce") || anim.contains("thrust") ? 2L
                : anim.contains("horizontal") || anim.contains("sweep") || anim.contains("spin") ? 1L : 0L;
        // The off-hand mirrors the swing direction.
        boolean left = anim.contains("left") ^ off;
        // Never below 4 ticks. With a 12-tick delay and upswing 0.5, round(12 * 0.5 * 0.9) = 5, so
        // it fires 5 ticks from now. It is always at least 1 tick, never the current tick.
        float duration = Math.max(4.0F, mc.player.getCurrentItemAttackStrengthDelay());
        long fire = mc.level.getGameTime() + Math.max(1L, Math.round(duration * upswing * 0.9));

        pending.add(new long[] {fire, style, left ? 1L : 0L});
        // Holds at most 8 entries, dropping the oldest first.
        if (pending.size() > 8) {
            pending.remove(0);
        }
    }

    /** Fires every queued cast-off whose deadline has been reached. */
    static void tick(ClientLevel level, long now) {
        if (pending.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Iterator<long[]> it = pending.iterator();
        while (it.hasNext()) {
            long[] p = it.next();
            // An entry is removed once its deadline passes, even with no player, so stale entries
            // never pile up.
            if (now >= p[0]) {
                it.remove();
                if (mc.player != null) {
                    ClientEventHandler.castOffNow(mc.player, now, (int) p[1], p[2] == 1L);
                }
            }
        }
    }
}
