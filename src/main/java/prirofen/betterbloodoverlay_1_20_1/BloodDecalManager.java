/*
 * Client-side manager for blood and bullet-hole decals. It turns wound, corpse, death and movement
 * events into pours, footprints, spatter and drips, which it hands to BloodSurfaces, BloodFlight
 * and BloodPendants. It also keeps its own three static lists of bullet holes, underwater blood
 * clouds and water-surface stains. tick advances every system and resets its own state whenever
 * the client level object changes. onRenderLevel draws all stores in world coordinates into one
 * BloodBuffers, generating the procedural hole and cloud textures on first draw and building
 * tinted copies of them for non-red blood.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Holds only static members; the lists, texture arrays and caches below form one shared client
 * state that tick and clear reset.
 */
public class BloodDecalManager {
/**
 * Pours blood under a bleeding entity standing on dry ground, jittered within a quarter of its
 * bounding width around the feet. Volume is bleed × sqrt(bloodVolume) × min(2, amount) × 1.6. For
 * example, a 0.6-wide, 1.8-tall body has bloodVolume 1.0, so bleed 0.5 with amount 1 pours 0.8.
 */
public static void feedPool(ClientLevel level, LivingEntity entity, float bleed, long now, float[] color) {
    // Swimming or airborne entities leave no pool; the 0.01 floor on the bloodAmount setting below
    // acts as an off switch.
    if (entity.isInWater() || !entity.onGround()) return;
    float amount = BloodVisuals.bloodAmount();
    if (amount <= 0.01f) return;

    // The square root softens size differences: the largest clamped volume, 5.0, pours about 2.24
    // times what a 1.0 body does. Amount settings above 2 count as 2.
    float scale = (float) Math.sqrt(bloodVolume(entity)) * Math.min(2.0f, amount);
    BloodSurfaces.pour(level,
            entity.getX() + (rng.nextDouble() - 0.5) * entity.getBbWidth() * 0.5,
            entity.getY(),
            entity.getZ() + (rng.nextDouble() - 0.5) * entity.getBbWidth() * 0.5,
            bleed * scale * 1.6f, color);
}

/**
 * Public entry to surfaceYAt: returns a block top from the column at (x, z) near fromY, or NaN if
 * none is found.
 */
public static double surfaceAt(ClientLevel level, double x, double z, double fromY) {
    return surfaceYAt(level, x, z, fromY);
}

/**
 * Blood landing in water becomes one cloud 0.05 below the hit point, plus a second 0.15 below when
 * vol exceeds 1.2. Each cloud also feeds a surface stain through spawnBloodCloud.
 */
public static void dropIntoWater(ClientLevel level, Vec3 at, float vol, float[] color) {
    spawnBloodCloud(level, at.x, at.y - 0.05, at.z, color);
    if (vol > 1.2f) spawnBloodCloud(level, at.x, at.y - 0.15, at.z, color);
}

/**
 * Bounding-box volume width² × height, normalised so a 0.6-wide, 1.8-tall body gives 1.0, then
 * clamped to [0.15, 5.0]. For example, width 0.3 and height 0.5 give 0.045 / 0.648 ≈ 0.069, which
 * is raised to 0.15.
 */
public static float bloodVolume(LivingEntity e) {
    float v = e.getBbWidth() * e.getBbWidth() * e.getBbHeight() / 0.648f;
    return Math.max(0.15f, Math.min(5.0f, v));
}

/**
 * True when BloodSurfaces reports liquid blood at the point in the current client level, and false
 * when no level is loaded; the now argument does not enter the result.
 */
public static boolean freshPoolAt(double x, double y, double z, long now) {
    ClientLevel level = Minecraft.getInstance().level;
    return level != null && BloodSurfaces.liquidAt(level, x, y, z);
}

/**
 * Colour of the liquid blood at the point, as read from BloodSurfaces, or plain red when no level
 * is loaded.
 */
public static float[] freshPoolColorAt(double x, double y, double z, long now) {
    ClientLevel level = Minecraft.getInstance().level;
    return level == null ? RED_COLOR : BloodSurfaces.colorAt(level, x, y, z);
}

/**
 * Number of procedural texture variants of each kind. Hole variants come from floorMod of the
 * packet seed and cloud variants from rng.nextInt, so both lie in [0, 8).
 */
private static final int VARIANTS = 8;

/**
 * Base bullet-hole life, scaled by the bloodLifetime setting in tick; rendering fades alpha out
 * over the last HOLE_FADE_TICKS of this span.
 */
private static final long HOLE_LIFE_TICKS = 6000;
private static final long HOLE_FADE_TICKS = 1200;

/**
 * Clouds are removed at this age. Their size grows linearly from CLOUD_START to CLOUD_END over the
 * span, and alpha rises over its first 12% and falls over the rest.
 */
private static final long CLOUD_LIFE = 110;

private static final float CLOUD_START = 0.2f;

private static final float CLOUD_END = 1.15f;
private static final float CLOUD_MAX_ALPHA = 0.5f;
/**
 * Hard cap on live clouds; the oldest, at the front of the list, are dropped first.
 */
private static final int CLOUD_CAP = 80;

/**
 * Filled lazily by ensureTextures, where null means not yet registered. onRenderLevel calls
 * ensureTextures before anything indexes these arrays.
 */
private static Identifier[] holeTex;
private static Identifier[] cloudTex;
/**
 * Shared unseeded generator for visual jitter. spawnDeathGore and the texture generators create
 * their own seeded Random, so their output repeats for a given seed.
 */
private static final Random rng = new Random();
/**
 * The four horizontal neighbours that advanceWaterStains probes to count open water around a
 * stain.
 */
private static final Direction[] HORIZ = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

/**
 * Applies only to entities that CorpseCompat recognises as corpses and that have an owner. It sums
 * the severity of the owner's BLOOD-category wounds created within the last 600 ticks. Once that
 * sum reaches 0.4, it pours bleed × 1.6 of red blood at the corpse's position. For example, wounds
 * of 0.3 and 0.2 sum to 0.5 and pour 0.8.
 */
public static void maybeFeedCorpse(ClientLevel level, Entity entity, long now) {
    if (!CorpseCompat.isCorpseEntity(entity)) return;
    UUID owner = CorpseCompat.ownerOf(entity);
    if (owner == null) return;
    float bleed = 0f;
    for (WoundStore.ClientWound cw : WoundStore.getCorpseWounds(owner)) {
        if (cw.data.category() != DamageCategory.BLOOD) continue;
        // Older wounds stop contributing; createdAt and now are compared in the same tick units.
        if (now - cw.createdAt > 600) continue;
        bleed += cw.data.severity();
    }

    if (bleed < 0.4f) return;
    BloodSurfaces.pour(level, entity.getX(), entity.getY(), entity.getZ(), bleed * 1.6f, RED_COLOR);
}

/**
 * Scans the column at (x, z) from the block containing fromY down through the four blocks below
 * it, five blocks in all. It returns the first upward top no more than 0.6 above fromY, lifted by
 * 0.004 so decals sit just above the surface, or NaN if none qualifies. For example, fromY 64.3
 * checks blocks 64 down to 60, and a slab top at 64.5 qualifies because 64.5 ≤ 64.9.
 */
private static double surfaceYAt(ClientLevel level, double x, double z, double fromY) {
    int xi = Mth.floor(x), zi = Mth.floor(z);
    int top = Mth.floor(fromY);
    BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
    for (int dy = 0; dy <= 4; dy++) {
        p.set(xi, top - dy, zi);
        double s = blockTopAt(level, p, x, z);
        // A full block whose top is 65, for fromY 64.3, fails the 0.6 limit, and the scan moves on
        // to the block below it.
        if (!Double.isNaN(s) && s <= fromY + 0.6) return s + 0.004;
    }
    return Double.NaN;
}

// Height of the upward-facing top of the block's shape at (x, z), or NaN if there is none.
static double blockTopAt(BlockGetter level, BlockPos p, double x, double z) {
    // Air has no surface, so the shape lookups are skipped.
    BlockState st = level.getBlockState(p);
    if (st.isAir()) return Double.NaN;
    VoxelShape shape = st.getCollisionShape(level, p);
    // Blocks that SurfaceMaterial classes as SNOW but that have no collision shape fall back to
    // their outline shape, so they still give a surface.
    if (shape.isEmpty() && SurfaceMaterial.of(st) == SurfaceMaterial.SNOW) shape = st.getShape(level, p);
    if (shape.isEmpty()) return Double.NaN;
    // x and z are clamped into this block's column with a 0.001 margin, so the vertical ray always
    // passes through the block even when the query point lies just outside it.
    double sx = Math.min(p.getX() + 0.999, Math.max(p.getX() + 0.001, x));
    double sz = Math.min(p.getZ() + 0.999, Math.max(p.getZ() + 0.001, z));
    // The ray runs from 1.6 above the block's base to just below it. Only a hit on an
    // upward-facing face counts, so a first hit on any other face yields NaN.
    BlockHitResult hit = shape.clip(new Vec3(sx, p.getY() + 1.6, sz), new Vec3(sx, p.getY() - 0.01, sz), p);
    if (hit != null && hit.getDirection() == Direction.UP) return hit.getLocation().y;
    return Double.NaN;
}

/**
 * Turns a wound of severity 0.18 or more into directional spatter through BloodFlight. It builds
 * forward (f) and perpendicular (r) vectors from yBodyRot and picks the outward normal of the
 * wounded face: faceIndex 0 is front, 1 is back, and 2 and 3 are the two sides along r. It places
 * the start on that face at a limb-dependent height, offset along the face by normU, then steers
 * the spray axis using the guessed attacker direction.
 */
public static void spawnWallSplats(ClientLevel level, LivingEntity entity, WoundRecord wound) {
    if (wound.severity() < 0.18f) return;
    boolean highV = wound.shape() == WoundShape.PUNCTURE
            || wound.category() == DamageCategory.BULLET;
    float[] color = BloodTypeRegistry.colorFor(entity.getType());
    double yaw = Math.toRadians(entity.yBodyRot);
    // Uses the Minecraft yaw convention, where yaw 0 faces +Z: at yaw 0, f is (0, 1) and r is (−1,
    // 0).
    double fx = -Math.sin(yaw), fz = Math.cos(yaw);
    double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
    double nx, nz;
    switch (wound.faceIndex()) {
        case 1 -> { nx = -fx; nz = -fz; }
        case 2 -> { nx = rx; nz = rz; }
        case 3 -> { nx = -rx; nz = -rz; }
        default -> { nx = fx; nz = fz; }
    }
    boolean head = wound.limb() == Limb.HEAD;
    float sev = wound.severity();
    float amount = BloodVisuals.bloodAmount();
    if (amount <= 0.01f) return;

    double y = entity.getY();
    double height = entity.getBbHeight();
    double heightFrac;
    // Fraction of bounding height where the blood starts. For example, a head wound on a 1.8-tall
    // body starts 1.62 above the feet; legs and any other limb use 0.25.
    switch (wound.limb()) {
        case HEAD -> heightFrac = 0.90;
        case TORSO -> heightFrac = 0.62;
        case RIGHT_ARM, LEFT_ARM -> heightFrac = 0.60;
        default -> heightFrac = 0.25;
    }
    double startY = y + heightFrac * height;

    double half = entity.getBbWidth() * 0.5;
    // off slides the start across the face: normU 0 or 1 moves it half a bounding width either
    // side of centre. The tangent t is chosen per face so that it runs along that face.
    double off = (wound.normU() - 0.5) * entity.getBbWidth();
    double tx, tz;
    switch (wound.faceIndex()) {
        case 1 -> { tx = -rx; tz = -rz; }
        case 2 -> { tx = fx; tz = fz; }
        case 3 -> { tx = -fx; tz = -fz; }
        default -> { tx = rx; tz = rz; }
    }
    Vec3 start = new Vec3(entity.getX() + nx * half + tx * off,
            startY,
            entity.getZ() + nz * half + tz * off);
    // A BULLET wound with CHOP shape counts as an exit wound: its volume is multiplied by 1.8 and
    // its spray is steered away from the attacker. Other bullet wounds get 0.35 of the volume.
    boolean exit = wound.category() == DamageCategory.BULLET
            && wound.shape() == WoundShape.CHOP;
    float vScale = bloodVolume(entity);
    if (wound.category() == DamageCategory.BULLET) {

        vScale *= exit ? 1.8f : 0.35f;
    }
    Vec3 axis = new Vec3(nx, 0, nz);
    Vec3 src = attackerDirection(level, entity);
    if (src != null) {
        Vec3 a = exit ? src.scale(-1) : src;
        // The attacker direction steers the spray only when it points out of the wounded face (dot
        // > 0.05). The axis then becomes that direction plus 0.3 × the face normal, normalised.
        // Entry wounds lean toward the attacker's side and exit wounds away from it.
        if (a.dot(axis) > 0.05) axis = a.add(axis.scale(0.3)).normalize();
    }
    // The victim's horizontal movement since the last tick, clamped to ±0.4 per axis, is passed so
    // the spray inherits the body's motion.
    Vec3 carrier = new Vec3(
            Mth.clamp(entity.getX() - entity.xo, -0.4, 0.4),
            0, Mth.clamp(entity.getZ() - entity.zo, -0.4, 0.4));
    // The spatter seed is derived from the wound seed by a constant multiply-and-add.
    BloodFlight.spatter(start, axis, sev, highV, head, vScale, color,
            wound.seed() * 2654435769L + 7, carrier);
}

/**
 * Guesses who caused the hit and returns a unit horizontal vector from the victim toward that
 * entity, or null. The local player is chosen if within 7 blocks (49 squared) and either using an
 * item or below 0.5 attack strength. Otherwise it picks the nearest living entity within 5.5
 * blocks (30.25 squared) whose view vector points at the victim's box centre with cosine above
 * 0.8, about 37°. It also returns null when the chosen entity is within 0.05 horizontally of the
 * victim.
 */
static Vec3 attackerDirection(ClientLevel level, LivingEntity victim) {
    Minecraft mc = Minecraft.getInstance();
    LivingEntity best = null;
    if (mc.player != null && mc.player != victim
            && mc.player.distanceToSqr(victim) < 49
            && (mc.player.isUsingItem() || mc.player.getAttackStrengthScale(0) < 0.5f)) {
        best = mc.player;
    }
    if (best == null) {
        double bd = 30.25;
        for (Entity e : level.entitiesForRendering()) {
            if (!(e instanceof LivingEntity le) || le == victim || !le.isAlive()) continue;
            double d2 = le.distanceToSqr(victim);
            // bd shrinks to each accepted distance, so the loop ends holding the closest entity
            // that is looking at the victim.
            if (d2 >= bd) continue;
            Vec3 look = le.getViewVector(1f);
            Vec3 to = victim.getBoundingBox().getCenter()
                    .subtract(le.getEyePosition()).normalize();
            if (look.dot(to) > 0.8) { bd = d2; best = le; }
        }
    }
    if (best == null) return null;
    double dx = best.getX() - victim.getX(), dz = best.getZ() - victim.getZ();
    double l = Math.sqrt(dx * dx + dz * dz);
    return l < 0.05 ? null : new Vec3(dx / l, 0, dz / l);
}

/**
 * Places an impact mark where a blood ray hit a block. It passes the hit face, a 0.12-long
 * velocity along dir and a random size from 1.4 to 2.2 to BloodSurfaces.
 */
public static void spawnWriteMark(ClientLevel level, BlockHitResult hit, Vec3 dir, float[] color) {
    BloodSurfaces.impact(level, hit.getLocation(), hit.getDirection(),
            dir.normalize().scale(0.12), 1.4f + rng.nextFloat() * 0.8f, color);
}

/**
 * Death burst driven by a Random seeded from seed, so the same seed repeats the same offsets. With
 * ground pools on, it pours (18 + 60 × intensity) × min(2, amount) in total, split across five
 * spots within ±0.3 of the body and 0.2 above y. For example, intensity 0.5 with amount 1 gives
 * 48, or 9.6 per spot. With wall splats on, it sprays one spatter from 0.8 above y along (dirX,
 * dirZ), tilted slightly downward.
 */
public static void spawnDeathGore(double x, double y, double z,
                                  float intensity, float dirX, float dirZ, int seed, float[] color) {
    if (!BloodVisuals.groundPools() && !BloodVisuals.wallSplats()) return;
    Minecraft mc = Minecraft.getInstance();
    ClientLevel level = mc.level;
    if (level == null) return;
    float amount = BloodVisuals.bloodAmount();
    if (amount <= 0.01f) return;
    // This local rng shadows the shared field for the rest of the method.
    Random rng = new Random(seed);

    if (BloodVisuals.groundPools()) {
        float vol = (18f + intensity * 60f) * Math.min(2.0f, amount);
        for (int k = 0; k < 5; k++) {
            BloodSurfaces.pour(level, x + (rng.nextDouble() - 0.5) * 0.6, y + 0.2,
                    z + (rng.nextDouble() - 0.5) * 0.6, vol / 5f, color);
        }
    }
    if (BloodVisuals.wallSplats()) {
        double dl = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // A direction shorter than 0.001 is replaced by a random horizontal one. bn renormalises
        // the result because that fallback is not unit length. Severity is min(1, 0.45 + 0.4 ×
        // intensity) and volume is 1.5 + intensity.
        double bx = dl > 0.001 ? dirX / dl : rng.nextDouble() - 0.5;
        double bz = dl > 0.001 ? dirZ / dl : rng.nextDouble() - 0.5;
        double bn = Math.sqrt(bx * bx + bz * bz);
        BloodFlight.spatter(new Vec3(x, y + 0.8, z), new Vec3(bx / bn, -0.15, bz / bn),
                Math.min(1.0f, 0.45f + intensity * 0.4f),
                false, false, 1.5f + intensity, color, seed);
    }
}

/**
 * Underwater blood puff with position, per-tick velocity, current half-size, creation game time,
 * texture variant and blood colour. The RED_COLOR colour selects the built-in red texture.
 */
private static final class BloodCloud {

    double x, y, z, vx, vy, vz;
    float size;
    long created;
    int variant;
    float[] bloodColor = RED_COLOR;
}

/**
 * Flat stain drawn on the water surface at height y. Intensity from 0 to 1 drives its alpha, and
 * radius is capped at 2.6 by both feeding and spreading.
 */
private static final class WaterStain {
    double x, y, z;
    float radius, intensity;
    long lastFed;
}

/**
 * Maximum number of stains; the oldest are dropped first when a new one would exceed it.
 */
private static final int WATER_STAIN_CAP = 48;

/**
 * block is the solid block behind the face, and anchor is the decal centre nudged off the face.
 * The grey default tint is replaced on creation by the surface material's hole tint.
 */
private static final class BulletHole {
    BlockPos block;
    Vec3 anchor;
    Direction face;
    float size;
    int variant;
    long created;
    float[] tint = {0.72f, 0.72f, 0.74f};
}

/**
 * Insertion order equals age order, which the caps rely on when they remove index 0 as the oldest
 * entry.
 */
private static final List<BulletHole> holes = new ArrayList<>();
private static final List<BloodCloud> clouds = new ArrayList<>();
private static final List<WaterStain> waterStains = new ArrayList<>();

/**
 * Flips on every footprint, so successive prints alternate sides.
 */
private static boolean trailLeftFoot = false;

/**
 * The level seen by the last tick; a different object triggers the reset at the top of tick.
 */
private static ClientLevel lastLevel;

/**
 * Builds a hole from a BulletHolePacket when bullet holes are enabled. faceIndex picks a Direction
 * modulo the six values. The block is found 0.1 back into the surface from the hit point, and the
 * hole is dropped unless SurfaceGeometry confirms a solid face there. Size is clamped to [0.015,
 * 0.09], so 0.2 becomes 0.09. Past the maxWallSplats setting, the oldest holes are evicted.
 */
public static void spawnBulletHole(BulletHolePacket m) {
    if (!BloodConfig.CLIENT.bulletHoles.get()) return;
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null) return;
    Direction face = Direction.values()[m.faceIndex % Direction.values().length];
    Vec3 normal = Vec3.atLowerCornerOf(face.getUnitVec3i());
    Vec3 hit = new Vec3(m.x, m.y, m.z);
    BlockPos pos = BlockPos.containing(hit.subtract(normal.scale(0.1)));
    if (!SurfaceGeometry.isOnSolidFace(mc.level, pos, hit, face)) return;
    BulletHole h = new BulletHole();
    h.face = face;
    // The 0.012 offset keeps the quad just in front of the face so it does not z-fight with the
    // block texture.
    h.anchor = hit.add(normal.scale(0.012));
    h.block = pos;
    h.size = Math.max(0.015f, Math.min(0.09f, m.size));
    h.variant = Math.floorMod(m.seed, VARIANTS);
    h.tint = SurfaceMaterial.of(mc.level.getBlockState(pos)).holeTint();
    h.created = mc.level.getGameTime();
    holes.add(h);
    int cap = BloodConfig.CLIENT.maxWallSplats.get();
    while (holes.size() > cap) holes.remove(0);
}

/**
 * Movement since the previous tick. Vertical motion is counted only while airborne, so an entity
 * on the ground passes no vertical drift.
 */
static Vec3 carrier(Entity e) {
    double vx = e.getX() - e.xOld;
    double vz = e.getZ() - e.zOld;
    double vy = e.onGround() ? 0 : (e.getY() - e.yOld);
    return new Vec3(vx, vy, vz);
}

/**
 * Releases one drip from a random point within the middle 60% of the width, at 45% of the height,
 * with size 0.6 to 1.4 and the entity's motion. Nothing is dripped in water or when the blood
 * amount is effectively off.
 */
public static void spawnTrail(ClientLevel level, LivingEntity entity, long now, float[] color) {
    if (entity.isInWater() || BloodVisuals.bloodAmount() <= 0.01f) return;
    double w = entity.getBbWidth() * 0.6;
    BloodFlight.dripAt(level, new Vec3(
            entity.getX() + (rng.nextDouble() - 0.5) * w,
            entity.getY() + entity.getBbHeight() * 0.45,
            entity.getZ() + (rng.nextDouble() - 0.5) * w),
            0.6f + rng.nextFloat() * 0.8f, color, carrier(entity));
}

/**
 * Footprint variant that works only on dry ground. It places a print 0.16 to alternating sides of
 * the centre, perpendicular to horizontal movement and oriented along it, with scale floored at
 * 0.25. The 1e-4 divisor floor means a standing entity gives near-zero direction vectors rather
 * than a division by zero.
 */
public static void spawnTrail(ClientLevel level, LivingEntity entity, long now, float scale, float[] color) {
    if (entity.isInWater() || !entity.onGround()) return;
    if (BloodVisuals.bloodAmount() <= 0.01f) return;

    Vec3 mv = entity.getDeltaMovement();
    double len = Math.sqrt(mv.x * mv.x + mv.z * mv.z);
    double px = -mv.z / Math.max(1.0e-4, len), pz = mv.x / Math.max(1.0e-4, len);
    trailLeftFoot = !trailLeftFoot;
    double side = trailLeftFoot ? 0.16 : -0.16;
    double tx = entity.getX() + px * side;
    double tz = entity.getZ() + pz * side;

    double fxh = mv.x / Math.max(1.0e-4, len), fzh = mv.z / Math.max(1.0e-4, len);
    BloodSurfaces.footprint(level, tx, entity.getY(), tz, fxh, fzh,
            Math.max(0.25f, scale), color);
}

/**
 * On the first tick in a new level, this only resets the holes, clouds, stains, flights and
 * pendants, then returns without simulating that tick. Otherwise the helper systems tick first and
 * the local stores follow.
 */
public static void tick(ClientLevel level, long now) {
    if (level != lastLevel) {
        lastLevel = level;
        holes.clear();
        clouds.clear();
        waterStains.clear();
        BloodFlight.clear();
        BloodPendants.clear();
        return;
    }
    BloodSurfaces.tick(level, now);
    BloodFlight.tick(level);
    BloodPendants.tick(level, now);
    // Holes expire after HOLE_LIFE_TICKS × bloodLifetime (floored at 0.1), or once their block is
    // loaded and has become air. Holes in unloaded chunks are kept.
    holes.removeIf(h -> now - h.created > lifeTicks(HOLE_LIFE_TICKS)
            || (level.hasChunkAt(h.block) && level.getBlockState(h.block).isAir()));
    advanceClouds(level, now);
    advanceWaterStains(level, now);
}

/**
 * Needs the dripParticles setting. It scans down from the head block to one block below the feet
 * at the entity's centre, and the first water block found sets surfaceY to its top. It then spawns
 * count clouds at random points across the width, between the feet and topWet. A point that falls
 * outside water is moved to topWet. There is a 40% chance of one rising bubble at the centre.
 */
public static void spawnWaterCloud(ClientLevel level, LivingEntity e, int count) {
    if (!BloodVisuals.dripParticles()) return;
    float[] color = BloodTypeRegistry.colorFor(e.getType());
    double feetY = e.getY(), headY = e.getY() + e.getBbHeight();
    int bx = Mth.floor(e.getX());
    int bz = Mth.floor(e.getZ());
    BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();
    double surfaceY = Double.NaN;
    for (int y = Mth.floor(headY); y >= Mth.floor(feetY) - 1; y--) {
        bp.set(bx, y, bz);
        if (level.getFluidState(bp).is(FluidTags.WATER)) {
            surfaceY = y + 1.0;
            break;
        }
    }

    if (Double.isNaN(surfaceY)) return;
    // For example, feet at 62.0, head at 63.8 and surface at 63.0 give topWet 62.85, so clouds
    // spawn between 62.0 and 62.85.
    double topWet = Math.min(headY, surfaceY) - 0.15;
    double width = e.getBbWidth();
    for (int i = 0; i < count; i++) {
        double sx = e.getX() + (rng.nextDouble() - 0.5) * width;
        double sz = e.getZ() + (rng.nextDouble() - 0.5) * width;
        double sy = feetY + rng.nextDouble() * Math.max(0.1, topWet - feetY);

        bp.set(Mth.floor(sx), Mth.floor(sy), Mth.floor(sz));
        if (!level.getFluidState(bp).is(FluidTags.WATER)) sy = topWet;
        spawnBloodCloud(level, sx, sy, sz, color);
    }

    if (rng.nextFloat() < 0.4f) {
        level.addParticle(ParticleTypes.BUBBLE,
                e.getX(), topWet, e.getZ(), 0, 0.02 + rng.nextDouble() * 0.03, 0);
    }
}

/**
 * Gives each cloud a small random drift of up to ±0.035 horizontally and ±0.006 vertically per
 * tick.
 */
private static void spawnBloodCloud(ClientLevel level, double x, double y, double z, float[] color) {
    BloodCloud c = new BloodCloud();
    c.bloodColor = color;
    c.x = x;
    c.y = y;
    c.z = z;
    c.vx = (rng.nextDouble() - 0.5) * 0.07;
    c.vy = (rng.nextDouble() - 0.5) * 0.012;
    c.vz = (rng.nextDouble() - 0.5) * 0.07;
    c.size = CLOUD_START;
    c.created = level.getGameTime();
    c.variant = rng.nextInt(VARIANTS);
    clouds.add(c);
    while (clouds.size() > CLOUD_CAP) clouds.remove(0);

    // Feeds the stain with amount 0.5. feedWaterStain looks up the surface from this cloud's y, so
    // a cloud starting outside water adds no stain.
    feedWaterStain(level, x, z, y, 0.5f);
}

/**
 * Walks backwards so that removing by index does not skip entries. Each axis moves separately, and
 * only if the new cell is water; otherwise that velocity component is zeroed, so clouds slide
 * along the water's edge instead of leaving it. Velocity decays by 5% per tick and size grows with
 * age, so at 55 of 110 ticks the size is 0.675.
 */
private static void advanceClouds(ClientLevel level, long now) {
    BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();
    for (int i = clouds.size() - 1; i >= 0; i--) {
        BloodCloud c = clouds.get(i);
        if (now - c.created >= CLOUD_LIFE) {
            clouds.remove(i);
            continue;
        }

        double nx = c.x + c.vx, ny = c.y + c.vy, nz = c.z + c.vz;
        if (isWater(level, bp, nx, c.y, c.z)) c.x = nx;
        else c.vx = 0;
        if (isWater(level, bp, c.x, ny, c.z)) c.y = ny;
        else c.vy = 0;
        if (isWater(level, bp, c.x, c.y, nz)) c.z = nz;
        else c.vz = 0;
        c.vx *= 0.95;
        c.vy *= 0.95;
        c.vz *= 0.95;
        float t = (now - c.created) / (float) CLOUD_LIFE;
        c.size = CLOUD_START + (CLOUD_END - CLOUD_START) * t;
    }
}

private static boolean isWater(ClientLevel level, BlockPos.MutableBlockPos bp, double x, double y, double z) {
    bp.set(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    return level.getFluidState(bp).is(FluidTags.WATER);
}

/**
 * Returns NaN unless the start point is in water. Otherwise it climbs up to 12 blocks while water
 * continues and returns the top water block's y plus 0.92. For example, water in blocks 60 to 62,
 * starting from y 60.4, gives 62.92.
 */
private static double waterSurfaceY(ClientLevel level, BlockPos.MutableBlockPos bp, double x, double y, double z) {
    if (!isWater(level, bp, x, y, z)) return Double.NaN;
    int xi = Mth.floor(x), zi = Mth.floor(z);
    int yi = Mth.floor(y), top = yi;
    for (int k = 1; k <= 12; k++) {
        bp.set(xi, yi + k, zi);
        if (!level.getFluidState(bp).is(FluidTags.WATER)) break;
        top = yi + k;
    }

    return top + 0.92;
}

/**
 * Merges into the first stain whose horizontal distance is under max(0.7, 0.9 × radius) and whose
 * height is within 0.7. A merge adds 0.35 × amount to intensity (capped at 1) and 0.1 × amount to
 * radius (capped at 2.6), and refreshes lastFed. Otherwise it adds a new stain with radius 0.45
 * and intensity min(1, 0.3 + 0.4 × amount). For a cloud's 0.5, that means a new stain at 0.5 or a
 * merge adding 0.175 and 0.05.
 */
private static void feedWaterStain(ClientLevel level, double x, double z, double fromY, float amount) {
    BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();
    double sy = waterSurfaceY(level, bp, x, fromY, z);
    if (Double.isNaN(sy)) return;
    for (WaterStain s : waterStains) {
        double dx = s.x - x, dz = s.z - z;
        double mr = Math.max(0.7, s.radius * 0.9);
        if (dx * dx + dz * dz < mr * mr && Math.abs(s.y - sy) < 0.7) {
            s.intensity = Math.min(1.0f, s.intensity + amount * 0.35f);
            s.radius = Math.min(2.6f, s.radius + amount * 0.10f);
            s.lastFed = level.getGameTime();
            return;
        }
    }
    WaterStain s = new WaterStain();
    s.x = x;
    s.y = sy;
    s.z = z;
    s.radius = 0.45f;
    s.intensity = Math.min(1.0f, 0.30f + amount * 0.40f);
    s.lastFed = level.getGameTime();
    waterStains.add(s);
    while (waterStains.size() > WATER_STAIN_CAP) waterStains.remove(0);
}

/**
 * Drops stains once the water 0.5 below them has gone. Each of the four sides with water just past
 * the rim speeds fading: the per-tick factor is 0.994 minus 0.004 per side, from 0.994 when
 * enclosed to 0.978 in open water. The radius spreads by 0.008 per tick up to 2.6, and a stain is
 * removed below intensity 0.05. In open water, intensity 0.5 falls below 0.05 after about 104
 * ticks.
 */
private static void advanceWaterStains(ClientLevel level, long now) {
    BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();
    for (int i = waterStains.size() - 1; i >= 0; i--) {
        WaterStain s = waterStains.get(i);

        if (!isWater(level, bp, s.x, s.y - 0.5, s.z)) {
            waterStains.remove(i);
            continue;
        }
        int w = 0;
        for (Direction d : HORIZ) {
            if (isWater(level, bp, s.x + d.getStepX() * (s.radius + 0.5), s.y - 0.5,
                    s.z + d.getStepZ() * (s.radius + 0.5))) w++;
        }

        float dilute = 0.994f - 0.004f * w;
        s.intensity *= dilute;
        s.radius = Math.min(2.6f, s.radius + 0.008f);
        if (s.intensity < 0.05f) waterStains.remove(i);
    }
}

/**
 * Highest intensity among stains whose disc covers (px, pz), for heights from 8 below a stain's
 * surface to 0.3 above it. Returns 0 when no stain covers the point.
 */
public static float waterBloodAt(double px, double py, double pz) {
    float best = 0f;
    for (WaterStain s : waterStains) {
        double dx = s.x - px, dz = s.z - pz;
        if (dx * dx + dz * dz < s.radius * s.radius && py < s.y + 0.3 && py > s.y - 8.0) {
            best = Math.max(best, s.intensity);
        }
    }
    return best;
}

/**
 * Converts real age into age at lifetime scale 1 by dividing by bloodLifetime (floored at 0.1).
 * With lifetime 2, a hole 6000 ticks old fades as if 3000 ticks old.
 */
private static long lifeAdjusted(long age) {
    return (long) (age / Math.max(0.1f, BloodVisuals.bloodLifetime()));
}

/**
 * Empties every local store and all three helper systems. Unlike the level-change reset in tick,
 * this also clears BloodSurfaces.
 */
public static void clear() {
    holes.clear();
    clouds.clear();
    waterStains.clear();
    BloodSurfaces.clear();
    BloodFlight.clear();
    BloodPendants.clear();
}

/**
 * Returns early when all six stores are empty, which skips texture setup and buffer allocation.
 * Translating by the negated camera position lets every quad be built in world coordinates. The
 * pose is popped before buffer.submit hands the collected geometry to the collector. camRight is
 * the negated camera left vector, and maxD2 is the squared render distance, compared against
 * distanceToSqr.
 */
public static void onRenderLevel(PoseStack ps, Camera cam, float partial, SubmitNodeCollector col) {
    if (BloodSurfaces.faceCount() == 0 && BloodFlight.count() == 0 && BloodPendants.count() == 0
            && holes.isEmpty() && clouds.isEmpty() && waterStains.isEmpty()) return;
    Minecraft mc = Minecraft.getInstance();
    ClientLevel level = mc.level;
    if (level == null) return;
    ensureTextures();
    long now = level.getGameTime();

    Vec3 camPos = cam.position();
    Vector3fc camLeftV = cam.leftVector();
    Vector3fc camUpV = cam.upVector();
    Vec3 camRight = new Vec3(-camLeftV.x(), -camLeftV.y(), -camLeftV.z());
    Vec3 camUp = new Vec3(camUpV.x(), camUpV.y(), camUpV.z());
    Vec3 camRightH = new Vec3(camRight.x, 0, camRight.z);
    camRightH = camRightH.lengthSqr() > 1.0e-4 ? camRightH.normalize() : new Vec3(1, 0, 0);
    double maxD2 = (double) BloodVisuals.renderDistance() * BloodVisuals.renderDistance();
    BloodBuffers buffer = new BloodBuffers();
    ps.pushPose();
    ps.translate(-camPos.x, -camPos.y, -camPos.z);
    Matrix4f mat = ps.last().pose();

    if (BloodVisuals.groundPools() || BloodVisuals.wallSplats()) BloodSurfaces.render(buffer, mat, level, camPos, maxD2, now);
    BloodFlight.render(buffer, mat, level, camPos, camRight, camUp, partial, maxD2);
    BloodPendants.render(buffer, mat, level, camPos, camRight, maxD2, now);

    if (!holes.isEmpty() && BloodConfig.CLIENT.bulletHoles.get()) {
        for (BulletHole h : holes) {
            if (camPos.distanceToSqr(h.anchor) > maxD2) continue;
            long age = lifeAdjusted(now - h.created);
            // Hole alpha stays at 1 until an adjusted age of 4800, then falls linearly to 0 at
            // 6000; an adjusted age of 5400 gives 0.5. Holes below 0.02 alpha are skipped.
            float alpha = age <= HOLE_LIFE_TICKS - HOLE_FADE_TICKS ? 1f
                    : Math.max(0f, (HOLE_LIFE_TICKS - age) / (float) HOLE_FADE_TICKS);
            if (alpha <= 0.02f) continue;
            Identifier htex = holeTexFor(h.variant);
            // A custom texture from the config is drawn with a white tint so its own colours show;
            // built-in textures take the surface material tint.
            boolean custom = htex != holeTex[h.variant];

            float[] tint = custom
                    ? new float[]{1f, 1f, 1f, alpha}
                    : new float[]{h.tint[0], h.tint[1], h.tint[2], alpha};
            int light = BloodRenderType.light(level, h.block.relative(h.face));
            VertexConsumer vc = buffer.getBuffer(BloodRenderType.decal(htex));
            Vec3 n = Vec3.atLowerCornerOf(h.face.getUnitVec3i());
            // Tangents spanning the face: floors and ceilings use world X and Z, and walls use the
            // horizontal cross product of the normal with up, plus the vertical axis. Corners a to
            // d are the anchor ± size along each tangent, so size is a half-width.
            Vec3 t1 = h.face.getAxis().isVertical() ? new Vec3(1, 0, 0) : n.cross(new Vec3(0, 1, 0)).normalize();
            Vec3 t2 = h.face.getAxis().isVertical() ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            double sz = h.size;
            Vec3 a = h.anchor.subtract(t1.scale(sz)).subtract(t2.scale(sz));
            Vec3 b = h.anchor.add(t1.scale(sz)).subtract(t2.scale(sz));
            Vec3 c = h.anchor.add(t1.scale(sz)).add(t2.scale(sz));
            Vec3 d = h.anchor.subtract(t1.scale(sz)).add(t2.scale(sz));

            quadN(vc, mat, light, tint, a, b, c, d, (float) n.x, (float) n.y, (float) n.z);
        }
    }

    if (!clouds.isEmpty()) {
        for (BloodCloud cl : clouds) {
            if (camPos.distanceToSqr(cl.x, cl.y, cl.z) > maxD2) continue;
            float t = (now - cl.created) / (float) CLOUD_LIFE;
            // Alpha rises linearly to 0.5 over the first 12% of life and then falls to 0 at the
            // end. Both t 0.06 and t 0.56 give 0.25.
            float alpha = t < 0.12f
                    ? CLOUD_MAX_ALPHA * (t / 0.12f)
                    : CLOUD_MAX_ALPHA * (1f - (t - 0.12f) / 0.88f);
            if (alpha <= 0.02f) continue;
            // Red blood gets a dark red tint that brightens with age. Other colours get a grey
            // multiplier over the recoloured texture, which lightens with age.
            float[] tint = isRed(cl.bloodColor)
                    ? new float[]{0.45f + 0.25f * t, 0.02f + 0.06f * t, 0.02f + 0.06f * t, alpha}
                    : new float[]{0.55f + 0.25f * t, 0.55f + 0.25f * t, 0.55f + 0.25f * t, alpha};
            // Positions are interpolated by stepping back along the velocity by (1 − partial) of a
            // tick.
            double px = cl.x - cl.vx * (1f - partial);
            double py = cl.y - cl.vy * (1f - partial);
            double pz = cl.z - cl.vz * (1f - partial);
            int light = BloodRenderType.light(level, BlockPos.containing(px, py, pz));
            VertexConsumer vc = buffer.getBuffer(
                    BloodRenderType.decal(recolored(cloudTex[cl.variant], cl.bloodColor)));
            float hs = cl.size;
            Vec3 ctr = new Vec3(px, py, pz);
            // Camera-facing billboard: the corners sit at ± left ± up, each scaled by the cloud's
            // size.
            Vec3 lv = new Vec3(camLeftV.x() * hs, camLeftV.y() * hs, camLeftV.z() * hs);
            Vec3 uv = new Vec3(camUpV.x() * hs, camUpV.y() * hs, camUpV.z() * hs);
            quad(vc, mat, light, tint, ctr.add(lv).add(uv), ctr.subtract(lv).add(uv),
                    ctr.subtract(lv).subtract(uv), ctr.add(lv).subtract(uv), 0f, 1f, 0f);
        }
    }

    if (!waterStains.isEmpty()) {
        for (WaterStain s : waterStains) {
            if (camPos.distanceToSqr(s.x, s.y, s.z) > maxD2) continue;
            // Stain alpha is 0.55 × intensity, capped at 0.55. Stains draw cloud variant 0 with a
            // fixed red tint, as a flat square of half-width radius at the surface height.
            float a = Math.min(0.55f, s.intensity * 0.55f);
            if (a <= 0.02f) continue;
            float[] tint = {0.55f, 0.02f, 0.02f, a};
            int light = BloodRenderType.light(level, BlockPos.containing(s.x, s.y + 0.5, s.z));
            VertexConsumer vc = buffer.getBuffer(BloodRenderType.decal(cloudTex[0]));
            float r = s.radius;
            quad(vc, mat, light, tint,
                    new Vec3(s.x - r, s.y, s.z - r), new Vec3(s.x + r, s.y, s.z - r),
                    new Vec3(s.x + r, s.y, s.z + r), new Vec3(s.x - r, s.y, s.z + r), 0f, 1f, 0f);
        }
    }

    ps.popPose();
    buffer.submit(col);
}

/**
 * Scales a base life by bloodLifetime, floored at 0.1; a setting of 0.5 gives holes 3000 ticks.
 */
private static long lifeTicks(long base) {
    return (long) (base * Math.max(0.1f, BloodVisuals.bloodLifetime()));
}

/**
 * Emits four vertices a, b, c and d with UVs (0,0), (1,0), (1,1) and (0,1), so callers pass
 * corners in order around the quad.
 */
private static void quad(VertexConsumer vc, Matrix4f mat, int light, float[] tint,
                         Vec3 a, Vec3 b, Vec3 c, Vec3 d, float nx, float ny, float nz) {
    vtx(vc, mat, a, 0, 0, tint, light, nx, ny, nz);
    vtx(vc, mat, b, 1, 0, tint, light, nx, ny, nz);
    vtx(vc, mat, c, 1, 1, tint, light, nx, ny, nz);
    vtx(vc, mat, d, 0, 1, tint, light, nx, ny, nz);
}

private static void vtx(VertexConsumer vc, Matrix4f mat, Vec3 p, float u, float v,
                        float[] c, int light, float nx, float ny, float nz) {
    vc.addVertex(mat, (float) p.x, (float) p.y, (float) p.z)
            .setColor(c[0], c[1], c[2], c[3])
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(0f, 1f, 0f);
}

/**
 * Same corner order and UVs as quad, but writes the given normal into each vertex; bullet holes
 * use it because they sit on any face.
 */
private static void quadN(VertexConsumer vc, Matrix4f mat, int light, float[] tint,
                          Vec3 a, Vec3 b, Vec3 c, Vec3 d, float nx, float ny, float nz) {
    vtxN(vc, mat, a, 0, 0, tint, light, nx, ny, nz);
    vtxN(vc, mat, b, 1, 0, tint, light, nx, ny, nz);
    vtxN(vc, mat, c, 1, 1, tint, light, nx, ny, nz);
    vtxN(vc, mat, d, 0, 1, tint, light, nx, ny, nz);
}

private static void vtxN(VertexConsumer vc, Matrix4f mat, Vec3 p, float u, float v,
                         float[] c, int light, float nx, float ny, float nz) {
    vc.addVertex(mat, (float) p.x, (float) p.y, (float) p.z)
            .setColor(c[0], c[1], c[2], c[3])
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(nx, ny, nz);
}

private static String lastHoleTexCfg = "\0";
/**
 * Cached custom hole texture resolved from the config, or null when the config is blank or cannot
 * be resolved.
 */
private static Identifier resolvedHoleTex = null;

/**
 * Re-resolves only when the config string changes. Non-blank text is parsed as an identifier and
 * accepted only if BulletHoleTextures has it ready or the resource manager finds it. An accepted
 * texture replaces every variant; otherwise each variant uses its own procedural texture.
 */
private static Identifier holeTexFor(int variant) {
    String cfg = BloodConfig.CLIENT.bulletHoleTexture.get();
    if (!cfg.equals(lastHoleTexCfg)) {
        lastHoleTexCfg = cfg;
        resolvedHoleTex = null;
        String s = cfg.trim();
        if (!s.isEmpty()) {
            Identifier rl = Identifier.tryParse(s);
            if (rl != null && (BulletHoleTextures.isReady(rl)
                    || Minecraft.getInstance().getResourceManager().getResource(rl).isPresent())) {
                resolvedHoleTex = rl;
            }
        }
    }
    return resolvedHoleTex != null ? resolvedHoleTex : holeTex[variant];
}

/**
 * A non-null holeTex marks the work as done, so this registers the eight hole and eight cloud
 * textures once. Each is generated from a fixed per-index seed, so the patterns are the same every
 * session.
 */
private static void ensureTextures() {
    if (holeTex != null) return;
    holeTex = new Identifier[VARIANTS];
    cloudTex = new Identifier[VARIANTS];
    for (int i = 0; i < VARIANTS; i++) {
        holeTex[i] = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "decal/hole_" + i);
        register(holeTex[i], generateHole(8393191L + i * 49957L));
        cloudTex[i] = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "decal/cloud_" + i);
        register(cloudTex[i], generateCloud(49421L + i * 87383L));
    }
}

/**
 * Draws a 12×12 blob from 3 or 4 circular lobes: a central lobe of radius 3.6 to 4.6, and others
 * placed 1.5 to 3.5 from the centre with radius 2 to 3.5. Each pixel takes the strongest falloff m
 * = 1 − distance/radius. That value is banded into three alpha steps: above 0.55 gives 208, above
 * 0.25 gives 153, and above 0 gives 85. Colour is red 180 to 203 with green and blue at 5.
 */
private static NativeImage generateCloud(long seed) {
    final int S = 12;
    NativeImage img = blank(S, S);
    Random rng = new Random(seed);

    int lobes = 3 + rng.nextInt(2);
    float[][] b = new float[lobes][3];
    b[0] = new float[]{S / 2f, S / 2f, 3.6f + rng.nextFloat()};
    for (int i = 1; i < lobes; i++) {
        double ang = rng.nextDouble() * Math.PI * 2.0;
        double dist = 1.5 + rng.nextDouble() * 2.0;
        b[i] = new float[]{
                S / 2f + (float) (Math.cos(ang) * dist),
                S / 2f + (float) (Math.sin(ang) * dist),
                2.0f + rng.nextFloat() * 1.5f,
        };
    }

    int[] steps = {0, 85, 153, 208};
    for (int y = 0; y < S; y++) {
        for (int x = 0; x < S; x++) {
            float m = 0f;
            for (float[] lobe : b) {
                float dx = x + 0.5f - lobe[0];
                float dy = y + 0.5f - lobe[1];
                m = Math.max(m, 1f - (float) Math.sqrt(dx * dx + dy * dy) / lobe[2]);
            }
            int st = m > 0.55f ? 3 : m > 0.25f ? 2 : m > 0f ? 1 : 0;
            if (st == 0) continue;
            int r = 180 + rng.nextInt(24);
            img.setPixelABGR(x, y, abgr(steps[st], r, 5, 5));
        }
    }
    return img;
}

/**
 * Draws a 32×32 hole. It has a dark core of radius 5.5 to 7 at alpha 216, with channels between 20
 * and 37. Around it is a grey crater ring whose alpha fades from 192 to 0 at craterR, which is the
 * core radius plus 4.5 to 7. Then 3 to 5 dark cracks are stamped every 0.7 pixels outward from the
 * core at random angles. The cracks fade with distance, and pixels falling off the image are
 * skipped.
 */
private static NativeImage generateHole(long seed) {
    final int S = 32;
    NativeImage img = blank(S, S);
    Random rng = new Random(seed);

    float coreR = 5.5f + rng.nextFloat() * 1.5f;
    float craterR = coreR + 4.5f + rng.nextFloat() * 2.5f;

    for (int y = 0; y < S; y++) {
        for (int x = 0; x < S; x++) {
            double dx = x - (S - 1) / 2.0, dy = y - (S - 1) / 2.0;
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d <= coreR) {
                int n = rng.nextInt(10);
                img.setPixelABGR(x, y, abgr(216, 28 + n, 22 + n, 20 + n));
            } else if (d <= craterR) {
                float t = (float) ((d - coreR) / (craterR - coreR));
                int a = (int) (192 * (1f - t));
                int g = 74 + rng.nextInt(42);
                img.setPixelABGR(x, y, abgr(a, g, g, g));
            }
        }
    }

    int cracks = 3 + rng.nextInt(3);
    for (int c = 0; c < cracks; c++) {
        double ang = rng.nextDouble() * Math.PI * 2.0;
        double len = craterR + 2.0f + rng.nextDouble() * 4.0;
        for (double r = coreR; r < len; r += 0.7) {
            int x = S / 2 + (int) (Math.cos(ang) * r);
            int y = S / 2 + (int) (Math.sin(ang) * r);
            if (x < 0 || x > S - 1 || y < 0 || y > S - 1) continue;
            int a = (int) (160.0 * Math.max(0, 1.0 - r / len));
            img.setPixelABGR(x, y, abgr(a, 24, 24, 24));
        }
    }
    return img;
}

/**
 * Wraps the image in a DynamicTexture and registers it under loc with the texture manager.
 */
private static void register(Identifier loc, NativeImage img) {
    Minecraft.getInstance().getTextureManager()
            .register(loc, new DynamicTexture(() -> "bbo", img));
}

/**
 * Every pixel is set to 0, so areas the generators skip stay fully transparent.
 */
private static NativeImage blank(int w, int h) {
    NativeImage img = new NativeImage(NativeImage.Format.RGBA, w, h, false);
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setPixelABGR(x, y, 0);
    return img;
}

private static int abgr(int a, int r, int g, int b) {
    return BloodColors.abgr(a, r, g, b);
}

/**
 * Reference colour for red blood. isRed compares by value and also treats null as red, and both
 * cases select the built-in red textures.
 */
static final float[] RED_COLOR = {1f, 0f, 0f};

static boolean isRed(float[] c) {
    return c == null || (c[0] == RED_COLOR[0] && c[1] == RED_COLOR[1] && c[2] == RED_COLOR[2]);
}

/**
 * Keyed by the base identifier plus the colour scaled to 0–255 per channel, so colours that
 * truncate to the same values share one texture.
 */
private static final Map<String, Identifier> RECOLOR_CACHE = new HashMap<>();
private static int recolorCounter = 0;

/**
 * Builds a tinted copy of a generated texture. It reads the base DynamicTexture's pixels, keeps
 * alpha, and sets RGB to the pixel's brightest channel times the target colour. For example, a
 * cloud pixel with red 190 and colour (0.2, 0.8, 0.2) becomes (38, 152, 38). It returns the base
 * when that is not a DynamicTexture with pixels. Each new colour registers a texture under a
 * counter-numbered name.
 */
private static Identifier recolored(Identifier base, float[] c) {
    if (isRed(c)) return base;
    String key = base + "#" + (int) (c[0] * 255) + "," + (int) (c[1] * 255) + "," + (int) (c[2] * 255);
    Identifier cached = RECOLOR_CACHE.get(key);
    if (cached != null) return cached;
    TextureManager tm = Minecraft.getInstance().getTextureManager();
    if (!(tm.getTexture(base) instanceof DynamicTexture dt) || dt.getPixels() == null) return base;
    NativeImage src = dt.getPixels();
    NativeImage dst = new NativeImage(NativeImage.Format.RGBA, src.getWidth(), src.getHeight(), false);
    for (int y = 0; y < src.getHeight(); y++) {
        for (int x = 0; x < src.getWidth(); x++) {
            // Converted with ARGB.toABGR so red sits in the low byte and blue in bits 16 to 23,
            // matching the shifts below.
            int col = ARGB.toABGR(src.getPixel(x, y));
            int a = (col >>> 24) & 0xFF;
            if (a == 0) {
                dst.setPixelABGR(x, y, 0);
                continue;
            }
            int b = (col >> 16) & 0xFF, g = (col >> 8) & 0xFF, r = col & 0xFF;
            int lum = Math.max(r, Math.max(g, b));
            dst.setPixelABGR(x, y, abgr(a,
                    Math.min(255, Math.round(lum * c[0])),
                    Math.min(255, Math.round(lum * c[1])),
                    Math.min(255, Math.round(lum * c[2]))));
        }
    }
    Identifier rl = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "decal/recolor_" + (recolorCounter++));
    register(rl, dst);
    RECOLOR_CACHE.put(key, rl);
    return rl;
}

static void cleanWorldDecals(Vec3 at, double radius) {

}

}
