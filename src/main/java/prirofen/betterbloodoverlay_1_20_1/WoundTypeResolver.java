/*
 * Maps a damage source to a WoundType by checking cases in a fixed order, returning at the first
 * match: gun damage when the tacz mod is loaded, then arrow or trident hits, then melee from a
 * living attacker, else GENERIC.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

public final class WoundTypeResolver {
    private WoundTypeResolver() {
    }

    /**
     * Read once when the class loads; because of the short-circuit && below,
     * TaczCompat.isGunDamage is only called when the mod is present.
     */
    private static final boolean TACZ = FabricLoader.getInstance().isModLoaded("tacz");

    public static WoundType resolve(DamageSource src) {
        Entity direct = src.getDirectEntity();
        Entity attacker = src.getEntity();

        // Checked before the projectile test, so a source matching both cases resolves to BULLET.
        if (TACZ && TaczCompat.isGunDamage(src)) {
            return WoundType.BULLET;
        }

        if (direct instanceof AbstractArrow || direct instanceof ThrownTrident) {
            return WoundType.PROJECTILE;
        }

        // Melee hit: an attacker holding anything slashes, otherwise players punch and mobs bite
        if (attacker instanceof LivingEntity living && direct == attacker) {
            // Either hand counts, so an item held only in the offhand still yields SLASH.
            boolean armed = !living.getMainHandItem().isEmpty() || !living.getOffhandItem().isEmpty();
            if (armed)
                return WoundType.SLASH;
            return living instanceof Player ? WoundType.BLUNT : WoundType.BITE;
        }

        // Reached when the attacker is not a living entity or the direct entity differs from it.
        return WoundType.GENERIC;
    }
}
