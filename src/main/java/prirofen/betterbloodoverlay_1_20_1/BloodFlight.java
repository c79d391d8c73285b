package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Drops in flight. Each drop moves ballistically under the configured
 * gravity with quadratic drag toward a size-dependent terminal velocity,
 * can break up when its Weber number is high, and ends on the player's
 * screen, on a body, on a block, in water or in lava.
 */
public final class BloodFlight {

    // Stats.
    static int statOnEntity;
    static int statBreakup;
    static int statLava;

    private BloodFlight() {}

    private static final class Drop {
        double x, y, z, vx, vy, vz;
        float vol;
        float[] color;
        int age;
        /**
         * Ticks during which a new drop cannot hit the player.
         */
        int grace = 2;
        /** Body the drop was born inside; it never collides with that body. */
        int ignoreId = Integer.MIN_VALUE;
    }

    private static final List<Drop> drops = new ArrayList<>();

    // Pixel-physics stats.
    static int statLaunched, statImpacts, statWater;

    private static final Random RNG = new Random();

    /** g per tick^2 at Earth gravity. */
    static final double G = 0.0245;

    /** World gravity: Earth gravity scaled by the config. */
    static double gravity() {
        try {
            return G * BloodConfig.CLIENT.gravity.get();
        } catch (Exception e) {
            // Falls back to Earth gravity when the config cannot be read.
            return G;
        }
    }

    static float speedMul() {
        try {
            return BloodConfig.CLIENT.spatterVelocity.get().floatValue();
        } catch (Exception e) {
            return 1.0f;
        }
    }

    static float countMul() {
        try {
            return BloodConfig.CLIENT.dropletCount.get().floatValue();
        } catch (Exception e) {
            return 1.0f;
        }
    }

    static int cap() {
        try {
            return BloodConfig.CLIENT.maxFlyingDrops.get();
        } catch (Exception e) {
            return 600;
        }
    }

    public static void launch(Vec3 pos, Vec3 vel, float vol, float[] color) {
        // Launches nothing when the blood amount setting is at or near zero.
        if (BloodVisuals.bloodAmount() <= 0.01f) return;
        statLaunched++;
        Drop d = new Drop();
        d.x = pos.x;
        d.y = pos.y;
        d.z = pos.z;
        d.vx = vel.x;
        d.vy = vel.y;
        d.vz = vel.z;
        // Floors volume at 0.05, so every drop has a nonzero size for drag and diameter.
        d.vol = Math.max(0.05f, vol);
        // Born inside (or near) our own hitbox → our body never stops the drop.
        net.minecraft.client.player.LocalPlayer self =
                net.minecraft.client.Minecraft.getInstance().player;
        // The whole flight is exempt from the player, not just the first ticks. This stops a spray
        // from the player's own wound landing on their own screen.
        if (self != null && self.getBoundingBox().inflate(0.5).contains(pos))
            d.grace = Integer.MAX_VALUE;
        d.color = color;
        drops.add(d);
        // When the pool is full the SMALLEST drop goes.
        int cap = cap();
        // Removes the smallest volume first, so a newly launched drop that is the smallest is the
        // one discarded. Each removal scans the whole list.
        while (drops.size() > cap) {
            int min = 0;
            for (int i = 1; i < drops.size(); i++)
                if (drops.get(i).vol < drops.get(min).vol) min = i;
            drops.remove(min);
        }
    }

    /** A drop running off a wound — arrives already falling. */
    public static void dripAt(
            net.minecraft.client.multiplayer.ClientLevel level,
            Vec3 pos,
            float vol,
            float[] color) {
        dripAt(level, pos, vol, color, Vec3.ZERO);
    }

    /** As above, but the drip keeps the carrier's horizontal velocity so it
     * keeps pace with the wound. */
    public static void dripAt(
            net.minecraft.client.multiplayer.ClientLevel level,
            Vec3 pos,
            float vol,
            float[] color,
            Vec3 carrier) {
        launch(
                pos,
                new Vec3(
                        carrier.x + (RNG.nextDouble() - 0.5) * 0.004,
                        Math.min(0.0, carrier.y) * 0.5 - 0.01,
                        carrier.z + (RNG.nextDouble() - 0.5) * 0.004),
                vol,
                color);
    }

    /** Impact spatter: a cloud of pixels around the impact normal. */
    public static void spatter(Vec3 origin, Vec3 normal, float severity,
            boolean highVelocity, boolean upward, float volumeScale,
            float[] color, long seed) {
        spatter(origin, normal, severity, highVelocity, upward, volumeScale,
                color, seed, Vec3.ZERO);
    }

    /** @param carrier velocity added to every drop, so the spray moves with
     *  the struck entity. */
    public static void spatter(Vec3 origin, Vec3 normal, float severity,
            boolean highVelocity, boolean upward, float volumeScale,
            float[] color, long seed, Vec3 carrier) {
        // Seeded locally, so the same seed and inputs give the same directions, speeds and
        // volumes.
        Random r = new Random(seed);
        float amount = BloodVisuals.bloodAmount();
        // For example, high velocity, severity 0.6, amount 1 and volumeScale 1 give 26 drops; low
        // velocity gives 12. volumeScale is floored at 0.3, a factor of about 0.55.
        int count = Math.round((highVelocity ? 26 : 12)
                * (0.4f + severity) * amount * countMul()
                * (float) Math.sqrt(Math.max(0.3f, volumeScale)));
        // Base launch speed: faster for high-velocity impacts.
        double vMain = (highVelocity ? 0.55 : 0.3) * (0.7 + severity * 0.6)
                * speedMul();
        Vec3 n = normal.normalize();
        // Crossing a near-vertical normal with world up degenerates, so the X axis is used
        // instead.
        Vec3 side = Math.abs(n.y) < 0.9
                ? n.cross(new Vec3(0, 1, 0)).normalize()
                : new Vec3(1, 0, 0);
        // Completes a frame around the normal so a and b offset the direction to either side of
        // it.
        Vec3 up = side.cross(n).normalize();
        for (int k = 0; k < count; k++) {
            // Most drops follow the normal; a minority is thrown sideways.
            boolean back = r.nextFloat() < (highVelocity ? 0.25f : 0.12f);
            Vec3 dir = back
                    ? n.scale(0.25).add(side.scale(r.nextBoolean() ? 1 : -1))
                            .normalize()
                    : n;
            double spread = highVelocity ? 0.55 : 0.85;
            double a = (r.nextDouble() - 0.5) * 2 * spread;
            double b = (r.nextDouble() - 0.5) * 2 * spread;
            // Vertical bias, stronger when the impact throws upward.
            double lift = upward
                    ? 0.35 + r.nextDouble() * 0.6
                    : (r.nextDouble() - 0.3) * 1.0;
            Vec3 v = dir.add(side.scale(a)).add(up.scale(b * 0.6 + lift))
                    .normalize();
            // Per-drop speed variance, so the spray does not land as one ring.
            double sp = vMain * (0.45 + r.nextDouble() * 0.9)
                    * (back ? 0.6 : 1.0);
            // Lognormal drop volume.
            float vol = (float) Math.exp(r.nextGaussian() * 0.7)
                    * (highVelocity ? 0.35f : 1.1f) * (0.5f + severity);
            // Larger drops launch slightly slower.
            sp /= Math.pow(Math.max(0.3, vol), 0.15);
            // Starts 0.05 off the surface along the normal so the first step does not begin inside
            // it.
            launch(origin.add(n.scale(0.05)),
                    v.scale(sp).add(carrier),
                    vol, color);
        }
    }

    /**
     * Cast-off: a few drops thrown back and up past the view, plus a row of
     * drops flung down across the screen. Amount scales with the load.
     */
    public static void castOff(Vec3 eye, Vec3 look, float load, float[] color) {
        if (load <= 0.02f) return;
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product vanish, so the X axis is used
        // instead.
        right = right.lengthSqr() < 1.0e-6
                ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(look).normalize();
        Random r = RNG;
        float sp = speedMul();
        // Back throw: up and backwards over the shoulder.
        int back = Math.round((2 + r.nextInt(3)) * load * countMul());
        // Down throw: a row of drops crossing the view diagonally.
        int down = Math.round((3 + r.nextInt(4)) * load * countMul());
        for (int k = 0; k < back; k++) {
            Vec3 p = eye.add(right.scale(0.35)).add(up.scale(0.45
                            + r.nextDouble() * 0.2))
                    .add(look.scale(-0.10));
            Vec3 v = up.scale(0.9).add(look.scale(-0.35 - r.nextDouble() * 0.3))
                    .add(right.scale((r.nextDouble() - 0.3) * 0.5))
                    .normalize().scale((0.32 + r.nextDouble() * 0.22) * sp);
            launch(p, v, 0.6f + r.nextFloat() * 0.8f, color);
        }
        for (int k = 0; k < down; k++) {
            // Spreads the row from t = 0 to 1. A single drop sits at the middle, avoiding a
            // division by zero.
            double t = down == 1 ? 0.5 : (double) k / (down - 1);
            Vec3 p = eye.add(right.scale(0.50 - 0.80 * t))
                    .add(up.scale(0.35 - 0.85 * t))
                    .add(look.scale(0.55 + 0.25 * t));
            Vec3 tan = right.scale(-0.55).add(up.scale(-0.75))
                    .add(look.scale(0.35)).normalize();
            Vec3 v = tan.scale((0.28 + r.nextDouble() * 0.20) * sp)
                    .add(new Vec3(r.nextGaussian(), r.nextGaussian(),
                            r.nextGaussian()).scale(0.020));
            launch(p, v, 0.35f + r.nextFloat() * 0.6f, color);
        }
    }

    /**
     * Styled cast-off. Style 0 is the default throw, style 2 drops a few
     * drops just ahead of the view, any other style sweeps an arc of drops
     * sideways ({@code leftward} flips the direction).
     */
    public static void castOff(Vec3 eye, Vec3 look, float load, float[] color,
            int style, boolean leftward) {
        if (style == 0) {
            castOff(eye, look, load, color);
            return;
        }
        if (load <= 0.02f) return;
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(look).normalize();
        Random r = RNG;
        float sp = speedMul();
        if (style == 2) {
            // A few slow drops in front of the view.
            int n = Math.max(1, Math.round((1 + r.nextInt(3)) * load * countMul()));
            for (int k = 0; k < n; k++) {
                Vec3 p = eye.add(look.scale(1.0 + r.nextDouble() * 0.2))
                        .add(up.scale(-0.25));
                Vec3 v = look.scale(0.06 * sp)
                        .add(new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian())
                                .scale(0.02));
                launch(p, v, 0.40f + r.nextFloat() * 0.50f, color);
            }
            return;
        }
        // Arc: drops spaced along a horizontal arc in front of the eye, each
        // moving along the arc's tangent.
        double sgn = leftward ? -1 : 1;
        // 5-8 drops along the arc, scaled by the load.
        int n = Math.round((5 + r.nextInt(4)) * load * countMul());
        for (int k = 0; k < n; k++) {
            // Angles run from 0.20 down to -0.90 rad across the arc; a single drop gets the middle
            // angle.
            double th = 0.20 - 1.10 * (n == 1 ? 0.5 : (double) k / (n - 1));
            Vec3 radial = look.scale(Math.cos(th)).add(right.scale(sgn * Math.sin(th)));
            Vec3 p = eye.add(radial.scale(0.80)).add(up.scale(-0.30));
            // Perpendicular to radial within the look/right plane, so drops move along the arc.
            Vec3 tan = look.scale(Math.sin(th)).add(right.scale(-sgn * Math.cos(th))).normalize();
            Vec3 v = tan.scale((0.30 + r.nextDouble() * 0.20) * sp)
                    .add(radial.scale(0.08))
                    .add(new Vec3(r.nextGaussian(), r.nextGaussian() + 0.4, r.nextGaussian())
                            .scale(0.025));
            launch(p, v, 0.35f + r.nextFloat() * 0.60f, color);
        }
    }

    /**
     * Wound spurt: a short jet of drops along {@code dir}; strength raises
     * both the count and the speed.
     */
    public static void spurt(Vec3 origin, Vec3 dir, float strength, float[] color) {
        Vec3 d = dir.normalize();
        // Strength 0 gives 4 drops at 0.2; strength 1 gives 10 drops at 0.4, both times speedMul.
        int n = 4 + Math.round(strength * 6);
        double sp = (0.2 + 0.2 * strength) * speedMul();
        for (int k = 0; k < n; k++) {
            Vec3 jitter = new Vec3(RNG.nextGaussian(), RNG.nextGaussian(),
                    RNG.nextGaussian()).scale(0.05);
            double s = sp * (0.8 + RNG.nextDouble() * 0.35);
            // Staggers the start points 0.012 apart along the jet.
            Vec3 p = origin.add(d.scale(k * 0.012));
            launch(p, d.add(jitter).normalize().scale(s), 0.5f + RNG.nextFloat() * 0.6f, color);
        }
    }

    public static void tick(net.minecraft.client.multiplayer.ClientLevel level) {
        if (drops.isEmpty()) return;
        double g = gravity();
        net.minecraft.client.player.LocalPlayer self =
                net.minecraft.client.Minecraft.getInstance().player;
        // Gather bodies once per tick, not once per drop.
        java.util.List<net.minecraft.world.entity.LivingEntity> bodies =
                new java.util.ArrayList<>();
        // Collects living, visible, non-spectator bodies within 64 blocks of the player, excluding
        // the player.
        for (net.minecraft.world.entity.Entity e : level.entitiesForRendering()) {
            if (e instanceof net.minecraft.world.entity.LivingEntity le
                    && le != self && le.isAlive()
                    && !le.isSpectator() && !le.isInvisible()
                    && le.distanceToSqr(self) < 64 * 64)
                bodies.add(le);
        }
        // Breakup fragments are collected and appended after the loop, so
        // they are not stepped in the tick they are born.
        java.util.List<Drop> born = null;
        // Iterates backwards so that remove(i) does not skip the next drop.
        for (int i = drops.size() - 1; i >= 0; i--) {
            Drop d = drops.get(i);
            // Lifetime cap of 600 ticks (30 seconds) for drops that never hit anything.
            if (++d.age > 600) {
                drops.remove(i);
                continue;
            }
            // A drop born inside a body is excused from that body (the
            // nearest one by box centre) for its whole flight.
            if (d.age == 1) {
                Vec3 startPos = new Vec3(d.x, d.y, d.z);
                double bd = Double.MAX_VALUE;
                for (net.minecraft.world.entity.LivingEntity b : bodies) {
                    if (!b.getBoundingBox().inflate(0.30).contains(startPos))
                        continue;
                    double dd = b.getBoundingBox().getCenter()
                            .distanceToSqr(startPos);
                    if (dd < bd) {
                        bd = dd;
                        d.ignoreId = b.getId();
                    }
                }
            }
            d.vy -= g;
            // Quadratic drag toward the drop's terminal velocity.
            double speed =
                    Math.sqrt(d.vx * d.vx + d.vy * d.vy + d.vz * d.vz);
            // Terminal velocity scaled with the square root of relative gravity.
            double vt = terminalVelocity(d.vol)
                    * Math.sqrt(Math.max(0.05, g / G));
            // Damps all three axes by one factor per tick. A drop falling straight down settles
            // where v·(v+g) = vt², just under vt. For example, vol 1 gives vt 0.403 blocks/tick;
            // at Earth gravity it settles near 0.391.
            double k = 1.0 / (1.0 + g * speed / (vt * vt));
            d.vx *= k; d.vy *= k; d.vz *= k;

            // Aerodynamic breakup of large drops: a Weber number (air
            // density 1.2, surface tension 0.055) above 12 splits the drop.
            if (d.vol >= 0.8f) {
                // Converts blocks/tick to m/s at 20 ticks per second, with one block taken as one
                // metre.
                double vms = speed * 20.0;
                double dm = diameterMm(d.vol) / 1000.0;
                // Weber = ρ·v²·d/σ, so the drop splits when v² > 0.55/d. For a 3 mm drop (vol 1)
                // that is about 13.5 m/s, or 0.68 blocks/tick.
                if (1.2 * vms * vms * dm / 0.055 > 12.0) {
                    // The original drop keeps one share and parts-1 copies are made. A vol 0.8
                    // drop split in two gives 0.4 each, below the 0.8 breakup threshold.
                    int parts = 2 + RNG.nextInt(3); // 2-4 fragments
                    float each = d.vol / parts;
                    d.vol = each;
                    if (born == null) born = new java.util.ArrayList<>();
                    for (int c = 1; c < parts; c++) {
                        Drop q = new Drop();
                        q.x = d.x;
                        q.y = d.y;
                        q.z = d.z;
                        q.vol = each;
                        q.color = d.color;
                        // Fragments copy age, grace and ignoreId, so they never rerun the
                        // first-tick body check and keep their parent's exemptions.
                        q.age = d.age;
                        q.grace = d.grace;
                        q.ignoreId = d.ignoreId;
                        // Fragments keep most of the momentum plus a random kick.
                        q.vx = d.vx * 0.92 + RNG.nextGaussian() * speed * 0.12;
                        q.vy = d.vy * 0.92 + RNG.nextGaussian() * speed * 0.12;
                        q.vz = d.vz * 0.92 + RNG.nextGaussian() * speed * 0.12;
                        born.add(q);
                    }
                    statBreakup++;
                }
            }

            Vec3 from = new Vec3(d.x, d.y, d.z);
            Vec3 to = new Vec3(d.x + d.vx, d.y + d.vy, d.z + d.vz);
            // Our own body first: a drop reaching the player lands on the
            // screen or leaves a mark on the player model.
            if (self != null
                    && d.age > d.grace
                    && !self.isSpectator()) {
                net.minecraft.world.phys.AABB box =
                        self.getBoundingBox().inflate(0.06);
                java.util.Optional<Vec3> cut = box.clip(from, to);
                // The step can start inside the box, where clip finds no crossing; the start point
                // is then the hit point.
                if (box.contains(from) || cut.isPresent()) {
                    Vec3 at = cut.orElse(from);
                    Vec3 eye = self.getEyePosition();
                    // Hits around head height go to the screen.
                    if (at.y > eye.y - 0.32) {
                        Vec3 look = self.getViewVector(1.0f);
                        Vec3 v = new Vec3(d.vx, d.vy, d.vz);
                        double sp = v.length();
                        Vec3 dir = sp > 1.0e-4 ? v.scale(1.0 / sp) : new Vec3(0, -1, 0);
                        // True when the drop moves against the look direction or sideways to it,
                        // that is, toward the face.
                        boolean fromFront = dir.dot(look) < 0.15;
                        // A drop falling onto the head from above lands near
                        // the top of the screen.
                        boolean fromAbove = dir.y < -0.5 && at.y > eye.y - 0.10;
                        if (fromFront || fromAbove) {
                            Vec3 right = look.cross(new Vec3(0, 1, 0));
                            right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0)
                                    : right.normalize();
                            Vec3 up = right.cross(look).normalize();
                            Vec3 rel = at.subtract(eye);
                            // Maps the offset from the eye onto screen fractions centred on 0.5,
                            // with ±0.125 jitter. For example, a hit 0.1 to the right of the eye
                            // gives sx ≈ 0.66 before jitter. Screen y grows downward, hence the
                            // minus in sy.
                            float sx = 0.5f + (float) (rel.dot(right) * 1.6)
                                    + (RNG.nextFloat() - 0.5f) * 0.25f;
                            float sy = fromAbove
                                    ? 0.04f + RNG.nextFloat() * 0.25f
                                    : 0.5f - (float) (rel.dot(up) * 1.6)
                                            + (RNG.nextFloat() - 0.5f) * 0.25f;
                            HudBloodOverlay.spatterOnScreen(sx, sy, d.vol, (float) sp, d.color);
                        }
                    } else if (d.vol >= 0.3f) {
                        // Lower on the body: a splash mark on the player model.
                        WoundStore.addSplashMark(self, at,
                                new Vec3(d.vx, d.vy, d.vz), d.vol, d.color);
                    }
                    drops.remove(i);
                    continue;
                }
            }
            // Nearest other body along this step.
            net.minecraft.world.entity.LivingEntity struck = null;
            Vec3 struckAt = null;
            double best = Double.MAX_VALUE;
            net.minecraft.world.phys.AABB seg =
                    new net.minecraft.world.phys.AABB(from, to).inflate(0.05);
            for (net.minecraft.world.entity.LivingEntity b : bodies) {
                if (b.getId() == d.ignoreId) continue;
                net.minecraft.world.phys.AABB bb =
                        b.getBoundingBox();
                if (!bb.intersects(seg)) continue;
                java.util.Optional<Vec3> cut = bb.clip(from, to);
                // Like the self check above: a step starting inside a box counts its start point
                // as the hit.
                Vec3 at = cut.orElse(bb.contains(from) ? from : null);
                if (at == null) continue;
                double dd = at.distanceToSqr(from);
                if (dd < best) {
                    best = dd;
                    struck = b;
                    struckAt = at;
                }
            }
            // Fluid.ANY lets water and lava surfaces stop a drop, not just solid collision shapes.
            BlockHitResult hit = level.clip(
                    new net.minecraft.world.level.ClipContext(
                    from, to,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.ANY,
                    net.minecraft.world.phys.shapes.CollisionContext.empty()));
            // A body wins unless a block lies strictly closer. Both sides are squared distances,
            // so they compare directly.
            if (struck != null
                    && (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
                    || hit.getLocation().distanceToSqr(from) > best)) {
                if (d.vol >= 0.3f)
                    WoundStore
                            .addSplashMark(struck, struckAt,
                                    new Vec3(d.vx, d.vy, d.vz), d.vol, d.color);
                statOnEntity++;
                drops.remove(i);
            } else if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                net.minecraft.core.BlockPos bp = hit.getBlockPos();
                // The fluid is read at the hit block position, so a drop striking a lava or water
                // block ends there.
                if (level.getFluidState(bp).is(net.minecraft.tags.FluidTags.LAVA)) {
                    // Lava: a puff of smoke, no stain.
                    Vec3 l = hit.getLocation();
                    if (d.vol >= 0.3f)
                        level.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                                l.x, l.y + 0.05, l.z, 0, 0.03, 0);
                    statLava++;
                    drops.remove(i);
                } else if (level.getFluidState(bp).is(net.minecraft.tags.FluidTags.WATER)) {
                    BloodDecalManager.dropIntoWater(level, hit.getLocation(), d.vol, d.color);
                    drops.remove(i);
                } else {
                    statImpacts++;
                    BloodSurfaces.impact(level, hit.getLocation(), hit.getDirection(),
                            new Vec3(d.vx, d.vy, d.vz), d.vol, d.color);
                    drops.remove(i);
                }
            } else {
                // Only a drop that struck nothing advances; it moves by its full velocity per
                // tick.
                d.x = to.x;
                d.y = to.y;
                d.z = to.z;
                // Drops falling out of the world are removed 8 blocks below the minimum build
                // height.
                if (d.y < level.getMinY() - 8) drops.remove(i);
            }
        }
        // Fragments are stepped from the next tick on.
        if (born != null) drops.addAll(born);
    }

    /** Drop diameter in mm from its volume, clamped to 0.2-6 mm. */
    static double diameterMm(float vol) {
        // For example, vol 1 gives 3 mm and vol 8 or more gives the 6 mm cap.
        return Math.max(0.2, Math.min(6.0, 3.0 * Math.cbrt(vol)));
    }

    /** Terminal velocity (m/s) against drop diameter (mm). */
    private static final double[] VT_D = {0.2, 0.5, 1.0, 1.5, 2.0, 3.0, 4.0, 5.0, 6.0};
    private static final double[] VT_MS = {0.72, 2.06, 4.03, 5.40, 6.49, 8.06, 8.83,
        9.09, 9.17};

    /** Drops at or above this volume are drawn as voxels. */
    private static final float VOXEL_VOL = 1.0f;

    // Linear interpolation of the table on diameter, converted to blocks per tick.
    static double terminalVelocity(float vol) {
        // For example, vol 0.5 gives 2.38 mm, which lies between 2 and 3 mm: 6.49 + 0.38·1.57 ≈
        // 7.09 m/s, or 0.355 blocks/tick.
        double dmm = diameterMm(vol);
        for (int i = 1; i < VT_D.length; i++) {
            if (dmm <= VT_D[i]) {
                double t = (dmm - VT_D[i - 1]) / (VT_D[i] - VT_D[i - 1]);
                return (VT_MS[i - 1] + t * (VT_MS[i] - VT_MS[i - 1])) / 20.0;
            }
        }
        // Reached only if the diameter exceeds the table; the clamp to 6 mm keeps it inside.
        return VT_MS[VT_MS.length - 1] / 20.0;
    }

    public static void clear() {
        drops.clear();
    }

    public static int count() {
        return drops.size();
    }

    static Identifier pixel() {
        return tex();
    }

    private static Identifier pixelTex;

    private static Identifier tex() {
        // Created once on first use: a 1×1 white pixel, so vertex colour alone sets the drop's
        // colour.
        if (pixelTex == null) {
            pixelTex = Identifier.fromNamespaceAndPath(
                    "betterbloodoverlay_1_20_1", "flight/pixel");
            com.mojang.blaze3d.platform.NativeImage img =
                    new com.mojang.blaze3d.platform.NativeImage(
                            com.mojang.blaze3d.platform.NativeImage.Format.RGBA,
                            1, 1, false);
            img.setPixelABGR(0, 0, 0xFFFFFFFF);
            // Register the white pixel as a texture so it can be sampled.
            net.minecraft.client.Minecraft.getInstance().getTextureManager()
                    .register(pixelTex,
                            new net.minecraft.client.renderer.texture
                                    .DynamicTexture(
                                    () -> "bbo", img));
        }
        return pixelTex;
    }

    /** Blood layer: in-flight pixels as small camera-facing quads. */
    public static void render(
            BloodBuffers buffer,
            org.joml.Matrix4f mat,
            net.minecraft.client.multiplayer.ClientLevel level,
            Vec3 cam,
            Vec3 right,
            Vec3 up,
            float partial,
            double maxD2) {
        if (drops.isEmpty()) return;
        var vc = buffer.getBuffer(
                BloodRenderType.decal(tex()));
        for (Drop d : drops) {
            // Positions are the start of the current step, so partial ticks extrapolate along
            // velocity.
            double px = d.x + d.vx * partial;
            double py = d.y + d.vy * partial;
            double pz = d.z + d.vz * partial;
            double dc = cam.distanceToSqr(px, py, pz);
            // Drops within 0.85 blocks of the camera are skipped.
            if (dc > maxD2 || dc < 0.85 * 0.85) continue; // too far or too close to the camera
            int light = BloodRenderType.light(
                    level, net.minecraft.core.BlockPos.containing(px, py, pz));
            float[] c = BloodChemistry.blood(
                    d.color,
                    0f,
                    BloodChemistry
                            .oxygenation(0));
            // Tiny drops are not drawn.
            if (d.vol < 0.12f) continue;
            // Quad size: 1-3 steps by the cube root of volume, shrinking
            // near the camera.
            int sizeSteps = Math.max(1, Math.min(3, Math.round((float) Math.cbrt(d.vol) * 0.8f)));
            double near = Math.min(1.0, Math.sqrt(dc) / 3.0);
            double h = sizeSteps / 32.0 * near;
            // Solid pixel below VOXEL_VOL; larger drops are drawn as voxels.
            if (d.vol < VOXEL_VOL)
                square(vc, mat, px, py, pz, right, up, h, c, 1.0f, light);
            // Fast drops also get a motion streak, its length snapped to
            // 1/16 and capped at 3/16.
            double sp = Math.sqrt(d.vx * d.vx + d.vy * d.vy + d.vz * d.vz);
            if (sp > 0.1) {
                // For example, sp 0.2 gives 1.28 sixteenths, rounded to 1/16. At sp ≥ 0.4 the
                // length hits the 3/16 cap.
                double len = Math.min(0.1875,
                        Math.round(sp * 0.4 * 16.0) / 16.0);
                if (len >= 0.0625) {
                    Vec3 ax = new Vec3(d.vx / sp, d.vy / sp, d.vz / sp);
                    Vec3 view = new Vec3(px - cam.x, py - cam.y, pz - cam.z);
                    // Vanishes when the drop moves along the line of sight; no streak is drawn
                    // then.
                    Vec3 perp = ax.cross(view);
                    if (perp.lengthSqr() > 1.0e-8) {
                        perp = perp.normalize().scale(Math.max(1, sizeSteps - 1) / 32.0 * near);
                        streak(vc, mat, px, py, pz, ax.scale(-len * near), perp, c, 0.60f, light);
                    }
                }
            }
        }

        // === voxel layer ==================================================
        // Drops of at least VOXEL_VOL are also drawn as small lit boxes.
        VertexConsumer vox = null;
        org.joml.Matrix3f nm = null;
        for (Drop d : drops) {
            if (d.vol < VOXEL_VOL) continue; // below one voxel it is a pixel
            double px = d.x + d.vx * partial, py = d.y + d.vy * partial, pz = d.z + d.vz * partial;
            double dc = cam.distanceToSqr(px, py, pz);
            if (dc > maxD2 || dc < 0.85 * 0.85) continue;
            // The voxel buffer and normal matrix are set up only when some drop needs a box.
            if (vox == null) {
                vox = buffer.getBuffer(
                        BloodRenderType.voxel(tex()));
                nm = new org.joml.Matrix3f(mat);
            }
            int light = BloodRenderType.light(
                    level, net.minecraft.core.BlockPos.containing(px, py, pz));
            float[] c = BloodChemistry.blood(
                    d.color, 0f, BloodChemistry.oxygenation(0));
            // Brightens the voxel colour by 12%, clamped to 1.
            float[] bc = {Math.min(1f, c[0] * 1.12f), Math.min(1f, c[1] * 1.12f), Math.min(1f, c[2] * 1.12f)};
            int sizeSteps = Math.max(1, Math.min(2, Math.round((float) Math.cbrt(d.vol) * 0.8f)));
            // Voxels start shrinking within 1.5 blocks, closer than the 3 blocks used for pixels.
            double near = Math.min(1.0, Math.sqrt(dc) / 1.5);
            double hs = (sizeSteps / 16.0) * near;
            BloodPendants.box(vox, mat, nm, px, py + hs * 0.5, pz, hs * 0.5, hs, bc, light);
        }
    }

    private static void streak(VertexConsumer vc, Matrix4f mat, double x, double y, double z,
            Vec3 back, Vec3 perp, float[] c, float a, int light) {
        vtx(vc, mat, x - perp.x, y - perp.y, z - perp.z, 0, 1, c, a, light);
        vtx(vc, mat, x + perp.x, y + perp.y, z + perp.z, 1, 1, c, a, light);
        vtx(vc, mat, x + back.x + perp.x, y + back.y + perp.y, z + back.z + perp.z,
                1, 0, c, a, light);
        vtx(vc, mat, x + back.x - perp.x, y + back.y - perp.y, z + back.z - perp.z,
                0, 0, c, a, light);
    }

    private static void square(VertexConsumer vc, Matrix4f mat, double x, double y, double z,
            Vec3 right, Vec3 up, double h, float[] c, float a, int light) {
        Vec3 r = right.scale(h);
        Vec3 u = up.scale(h);
        vtx(vc, mat, x - r.x - u.x, y - r.y - u.y, z - r.z - u.z, 0, 1, c, a, light);
        vtx(vc, mat, x + r.x - u.x, y + r.y - u.y, z + r.z - u.z, 1, 1, c, a, light);
        vtx(vc, mat, x + r.x + u.x, y + r.y + u.y, z + r.z + u.z, 1, 0, c, a, light);
        vtx(vc, mat, x - r.x + u.x, y - r.y + u.y, z - r.z + u.z, 0, 0, c, a, light);
    }

    private static void vtx(
            VertexConsumer vc,
            Matrix4f mat,
            double x,
            double y,
            double z,
            float u,
            float v,
            float[] c,
            float a,
            int light) {
        vc.addVertex(mat, (float) x, (float) y, (float) z)
                .setColor(c[0], c[1], c[2], a)
                .setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture
                        .NO_OVERLAY)
                .setLight(light)
                .setNormal(0f, 1f, 0f);
    }
}
