package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Detection of gun/firearm damage using only vanilla classes (DamageSource,
 * Entity, registries). Recognized hits are turned into bullet wounds via
 * {@link BloodHitHandler#createBulletWound}.
 */
public final class GunCompat {
    private GunCompat() {}

    /** Namespaces of mods whose damage, projectiles and items count as guns. */
    private static final java.util.Set<String> GUN_MODS = java.util.Set.of(
            "pointblank", "cgm", "scguns", "superbwarfare", "ballistix", "jeg",
            "gunswithoutroses", "mw", "vicsmw", "tacz_addon", "hbm",
            "createbigcannons", "immersiveengineering_guns",
            "musketmod", "flintlockweapons", "ironsguns", "ashbornguns", "nullguns");

    /**
     * Expects a lowercase string. Only whole "gun" segments count, so a path like "gunpowder" does
     * not match.
     */
    private static boolean gunWord(String s) {
        // Words that mark a firearm; "pellet" excludes snow pellets.
        return s.contains("bullet") || s.contains("gunshot") || s.contains("firearm")
                || s.equals("gun") || s.startsWith("gun_") || s.endsWith("_gun")
                || s.contains("_gun_") || s.contains("musket_ball")
                || (s.contains("pellet") && !s.contains("snow"));
    }

    /** A "namespace:token" id that is a gun by its mod namespace or path. */
    private static boolean gunId(String id) {
        int c = id.indexOf(':');
        // An id without a namespace is never a gun.
        if (c < 0) return false;
        return GUN_MODS.contains(id.substring(0, c)) || gunWord(id.substring(c + 1));
    }

    /** @return true if this damage should be classified as a gun hit. */
    public static boolean isGunDamage(DamageSource src) {
        // Any exception while inspecting the source counts as "not a gun hit".
        try {
            Entity direct = src.getDirectEntity();
            Entity attacker = src.getEntity();
            // An arrow is never a gun hit unless it is a recognized gun projectile.
            if (direct instanceof net.minecraft.world.entity.projectile.arrow.AbstractArrow
                    && !isGunEntity(direct)) {
                return false;
            }
            // ResourceKey prints as "ResourceKey[registry / namespace:path]". The text after " /
            // ", minus "]", is the damage type id. A missing key prints "null", which has no " / "
            // and is skipped.
            String key = String.valueOf(src.typeHolder().unwrapKey().orElse(null));
            int sl = key.lastIndexOf(" / ");
            if (sl >= 0 && gunId(key.substring(sl + 3).replace("]", ""))) return true;
            if (gunWord(src.getMsgId().toLowerCase(java.util.Locale.ROOT))) return true;
            String cls = src.getClass().getName().toLowerCase(java.util.Locale.ROOT);
            // Matches a gun mod's package segment in the damage source class name.
            for (String ns : GUN_MODS) { if (cls.contains("." + ns + ".")) return true; }
            // direct != attacker rules out melee, where the direct entity is the attacker itself.
            if (direct != null && direct != attacker && isGunEntity(direct)) return true;
            // melee: only a held gun AND no projectile in play
            if (attacker instanceof LivingEntity le && (direct == null || direct == attacker))
                return isGunItem(le.getMainHandItem());
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean isGunEntity(Entity e) {
        if (gunId(String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))))
            return true;
        // "BulletEntity" → "bulletentity" → "bullet", which gunWord accepts.
        return gunWord(e.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT).replace("entity", ""));
    }

    private static boolean isGunItem(net.minecraft.world.item.ItemStack st) {
        if (st.isEmpty()) return false;
        String id = String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(st.getItem()));
        if (GUN_MODS.contains(id.substring(0, Math.max(0, id.indexOf(':'))))) return true;
        String cls = st.getItem().getClass().getSimpleName();
        return cls.endsWith("GunItem") || cls.equals("Gun") || cls.endsWith("FirearmItem") || cls.equals("ItemGun");
    }

    /**
     * Inflict a bullet wound once a gun hit has been attributed, at the
     * projectile position or where the shooter's view ray meets the victim.
     */
    public static void wound(LivingEntity victim, DamageSource src, float damage) {
        Entity direct = src.getDirectEntity();
        Entity attacker = src.getEntity();
        Vec3 at;
        Vec3 dir;
        if (direct != null && direct != attacker) {
            at = direct.position();
            dir = direct.getDeltaMovement();
            // A projectile at rest gives no usable direction, so the shooter→victim vector is used
            // when there is a shooter.
            if (dir.lengthSqr() < 1.0E-6 && attacker != null) dir = victim.position().subtract(attacker.position());
        } else if (attacker instanceof LivingEntity shooter) {
            Vec3 eye = shooter.getEyePosition();
            Vec3 look = shooter.getViewVector(1.0F);
            // The slight inflate still catches rays that graze the box edge. A miss within 256
            // blocks falls back to the box center.
            AABB box = victim.getBoundingBox().inflate(0.1);
            at = box.clip(eye, eye.add(look.scale(256))).orElse(victim.getBoundingBox().getCenter());
            dir = look;
        } else {
            at = victim.getBoundingBox().getCenter();
            dir = new Vec3(0, 0, 1);
        }

        // A hit no more than 0.25 below eye height, or anywhere above it, counts as a headshot.
        boolean headshot = at.y > victim.getEyeY() - 0.25;
        BloodHitHandler.createBulletWound(victim, at, dir, headshot, damage);
    }
}
