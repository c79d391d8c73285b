package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.world.damagesource.DamageSource;

// TACZ integration stub: registers nothing and never reports gun damage.
final class TaczCompat {

    private TaczCompat() {
    }

    static void register() {
    }

    static boolean isActive() {
        return false;
    }

    /**
     * src is never read, so any value, including null, returns false.
     */
    static boolean isGunDamage(DamageSource src) {
        return false;
    }
}
