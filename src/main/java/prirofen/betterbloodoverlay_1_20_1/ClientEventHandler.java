/*
 * Drives the client-side blood effects. It first checks that a level exists, the game is not
 * paused and the server has the mod. It then advances the wound, decal, HUD and cast-off
 * subsystems on every tick. On every third tick it walks the rendered entities to drip blood from
 * wounds and bloody weapons, feed ground pools, leave footprint trails and cloud water. Per-entity
 * state lives in static maps keyed by UUID, and the logout and entity-leave handlers clear it so
 * nothing carries over to another world or to mobs that have left.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ClientEventHandler {

    private static final Random DRIP_RNG = new Random();

    /**
     * Number of footprint checks an entity keeps printing after leaving a fresh pool; the
     * remaining count divided by this gives the print strength, so prints fade from 1.0 down to
     * 0.125.
     */
    private static final int BLOODY_FOOT_STEPS = 8;
    /**
     * Remaining footprint steps per entity; an entry exists only while steps are left.
     */
    private static final Map<UUID, Integer> bloodyFeet = new HashMap<>();
    /**
     * Colour of the pool the entity last stepped through, reused for every footprint until the
     * steps run out.
     */
    private static final Map<UUID, float[]> bloodyFeetColor = new HashMap<>();

    // Total fresh blood actually poured on the ground, per wounded mob, capped so
    // each creature only bleeds its own volume of blood (bloodVolume * 15).
    private static final Map<UUID, Float> bloodBudget = new HashMap<>();

    private static final long DRIP_DURATION_TICKS = 200; // 10 seconds
    /**
     * Wounds below this severity never drip or add to fresh bleed, though they still count toward
     * underwater clouding and still spray wall splats.
     */
    private static final float DRIP_MIN_SEVERITY = 0.3f;

    /**
     * Drops all cached blood state, both here and in the other stores, so nothing from one world
     * shows up in the next.
     */
    public static void onLogout(Object event) {
        WoundStore.clear();
        BloodDecalManager.clear();
        bloodyFeet.clear();
        bloodyFeetColor.clear();
        bloodBudget.clear();
        BloodVisuals.clearOverride();
        HudBloodOverlay.clear();
    }

    /**
     * Ignores server-side leaves and keeps the local player, so the player's own wounds survive;
     * other living entities lose all their wound, footprint and budget entries.
     */
    public static void onEntityLeave(FabricEvents.EntityLeave event) {
        if (!event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (e == Minecraft.getInstance().player) return;
        if (e instanceof net.minecraft.world.entity.LivingEntity) {
            UUID id = e.getUUID();
            WoundStore.remove(id);
            bloodyFeet.remove(id);
            bloodyFeetColor.remove(id);
            bloodBudget.remove(id);
        }
    }

    public static void onClientTick(Object event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused()) return;

        // Effects only run when the server has the mod.
        if (!WoundStore.hasServerMod()) return;

        // Game time serves both as the throttle clock (now % 3, now % 6) and as the timestamp
        // compared with wound ages and pool freshness.
        long now = level.getGameTime();
        // GeckoLib animation tick
        BloodOverlayRenderer.geckoTick(Minecraft.getInstance());
        WoundStore.tickAnimations(now);
        BloodDecalManager.tick(level, now);
        HudBloodOverlay.tick(mc, now);
        tickCastOff(level, now);

        // The per-entity work below runs only on multiples of 3. Trail checks further require now
        // % 6 == 0, and since 6 is a multiple of 3 they fire on every other pass.
        if (now % 3 != 0) return;

        boolean particles = BloodVisuals.dripParticles();
        boolean pools = BloodVisuals.groundPools();
        boolean splats = BloodVisuals.wallSplats();
        boolean bloodyWpn = BloodVisuals.bloodyWeapons();
        boolean trails = BloodVisuals.bloodTrails();
        if (!particles && !pools && !splats && !bloodyWpn && !trails) return;

        for (Entity entity : level.entitiesForRendering()) {
            // Non-living entities skip all wound logic but may still feed a pool as corpses.
            if (!(entity instanceof LivingEntity living)) {
                if (pools) BloodDecalManager.maybeFeedCorpse(level, entity, now);
                continue;
            }

            // Rain occasionally washes smears off
            boolean inRain = level.isRainingAt(living.blockPosition().above());
            // At 0.004 per pass and one pass every 3 ticks, a mob standing in rain keeps its
            // smears for about 250 passes (roughly 750 ticks) on average.
            if (inRain && DRIP_RNG.nextFloat() < 0.004f) {
                WoundStore.clearSmears(living.getUUID());
            }

            // Bloody weapon: occasional drips; water or rain rinses it
            if (bloodyWpn && WoundStore.isWeaponBloody(living.getUUID(), now)) {
                // A separate 0.004 rain roll here decides rinsing; water or a successful roll
                // falls to the else branch, which clears the blood.
                if (!living.isInWater() && !(inRain && DRIP_RNG.nextFloat() < 0.004f)) {
                    if (isMeleeWeapon(living.getMainHandItem())
                            && DRIP_RNG.nextFloat() < 0.45f) {
                        // Colour of the blood on the blade
                        float[] wpnColor = WoundStore.bloodyWeaponColor(living.getUUID());
                        spawnWeaponDripParticle(level, living, wpnColor);
                        // Standing still: the drip feeds the pool at the feet
                        net.minecraft.world.phys.Vec3 mv = living.getDeltaMovement();
                        // Squared horizontal speed below 0.002 (about 0.045 blocks per tick)
                        // counts as standing still; then 15% of the drips add 0.18 to the pool at
                        // the feet.
                        if (pools && mv.x * mv.x + mv.z * mv.z < 0.002
                                && DRIP_RNG.nextFloat() < 0.15f) {
                            BloodDecalManager.feedPool(level, living, 0.18f, now, wpnColor);
                        }
                    }
                } else {
                    WoundStore.clearBloodyWeapon(living.getUUID()); // rinsed by water/rain
                }
            }

            // Stepping through a fresh pool leaves pool-coloured footprints for a few steps
            if (trails && living.onGround() && now % 6 == 0) {
                net.minecraft.world.phys.Vec3 mv = living.getDeltaMovement();
                boolean moving = mv.x * mv.x + mv.z * mv.z > 0.0009; // ~0.03 blocks/tick
                // Moving through a fresh pool resets the counter to the full 8 steps and records
                // that pool's colour, so wading through again keeps the trail at full strength.
                if (moving && BloodDecalManager.freshPoolAt(living.getX(), living.getY() + 0.05, living.getZ(), now)) {
                    bloodyFeet.put(living.getUUID(), BLOODY_FOOT_STEPS);
                    bloodyFeetColor.put(living.getUUID(),
                            BloodDecalManager.freshPoolColorAt(living.getX(), living.getY() + 0.05, living.getZ(), now));
                }
                Integer steps = bloodyFeet.get(living.getUUID());
                if (steps != null && moving) {
                    float[] footColor = bloodyFeetColor.getOrDefault(living.getUUID(), BloodDecalManager.RED_COLOR);
                    // Strength is steps / 8; for example, the third print after leaving the pool
                    // has 6 steps left and gets strength 0.75.
                    BloodDecalManager.spawnTrail(level, living, now, steps / (float) BLOODY_FOOT_STEPS, footColor);
                    // On the last step both entries are removed, so the maps hold only entities
                    // that are still printing.
                    if (steps <= 1) {
                        bloodyFeet.remove(living.getUUID());
                        bloodyFeetColor.remove(living.getUUID());
                    } else bloodyFeet.put(living.getUUID(), steps - 1);
                }
            }

            List<WoundStore.ClientWound> wounds = WoundStore.getWounds(living.getUUID());
            if (wounds.isEmpty()) {
                // An unwounded entity's budget is dropped, so wounds taken later can pour the full
                // volume again.
                bloodBudget.remove(living.getUUID());
                continue;
            }

            boolean inWater = living.isInWater();
            float freshBleed = 0f;
            float waterBlood = 0f;

            for (WoundStore.ClientWound cw : wounds) {
                boolean open = cw.data.category() == DamageCategory.BLOOD
                        || cw.data.category() == DamageCategory.BULLET;
                // Only open wounds (BLOOD or BULLET) that are neither dry nor smears count.
                if (!open || cw.isDry || cw.smear) continue;

                // waterBlood sums every open wound regardless of age or severity, while freshBleed
                // counts only wounds under 200 ticks old with severity at least 0.3.
                waterBlood += cw.data.severity();
                // The flag on the wound makes each wound spray wall splats once, on the first pass
                // that sees it.
                if (splats && !cw.splatterDone) {
                    cw.splatterDone = true;
                    BloodDecalManager.spawnWallSplats(level, living, cw.data);
                }

                long age = now - cw.createdAt;
                if (age > DRIP_DURATION_TICKS) continue;

                float severity = cw.data.severity();
                if (severity < DRIP_MIN_SEVERITY) continue;

                freshBleed += severity;

                if (particles && !inWater) {
                    // A spurt needs severity above 0.72, age under 140 ticks, the config switch
                    // on, and a mob that is not undead.
                    boolean arterial = severity > 0.72f && age < 140
                            && arterialEnabled() && hasHeartbeat(living);
                    if (arterial) {
                        // Heartbeat rhythm: one spurt per 18-tick period
                        int period = 18;
                        // The id offset keeps mobs out of step with each other. Phase 0–2 covers
                        // three consecutive ticks, and exactly one of them is a multiple of 3, so
                        // each 18-tick period yields one spurt.
                        long phase = (now + living.getId() * 7L) % period;
                        if (phase < 3) spurt(living, cw.data, severity);
                        // Arterial wounds skip the ordinary drip roll.
                        continue;
                    }
                    // Drip chance rises with severity: 0.08 + 0.22 × severity, so severity 0.5
                    // gives 0.19 per pass.
                    if (DRIP_RNG.nextFloat() <= (0.08f + severity * 0.22f)) {
                        spawnDripParticle(level, living, cw.data.limb());
                    }
                }
            }

            // Bleeding under water clouds the water
            if (particles && inWater && waterBlood > 0.25f && DRIP_RNG.nextFloat() < 0.75f) {
                BloodDecalManager.spawnWaterCloud(level, living, 2 + DRIP_RNG.nextInt(3));
            }

            float[] ownColor = BloodTypeRegistry.colorFor(living.getType());

            // Pools are fed only on land with fresh bleed above 0.4. The cap is bloodVolume × 15;
            // for example, volume 2 allows 30. The cap is checked before adding, so a feed goes
            // through whenever spent is still below it.
            if (pools && !inWater && freshBleed > 0.4f) {
                float maxBlood = BloodDecalManager.bloodVolume(living) * 15f;
                float spent = bloodBudget.getOrDefault(living.getUUID(), 0f);
                if (spent < maxBlood) {
                    BloodDecalManager.feedPool(level, living, freshBleed, now, ownColor);
                    bloodBudget.put(living.getUUID(), spent + freshBleed);
                }
            }
            // Bleeding trails need fresh bleed above 0.35 and the same ~0.03 blocks-per-tick
            // movement threshold used for footprints.
            if (trails && freshBleed > 0.35f && now % 6 == 0) {
                net.minecraft.world.phys.Vec3 mv = living.getDeltaMovement();
                if (mv.x * mv.x + mv.z * mv.z > 0.0009) {
                    BloodDecalManager.spawnTrail(level, living, now, ownColor);
                }
            }
        }
    }

    // Swing state per player, used to detect the start of a swing.
    private static final Map<UUID, Boolean> wasSwinging = new HashMap<>();
    // Per-player follow-through: every consecutive swing inside one bloodied window
    // flings less blood.
    private static final Map<UUID, long[]> castState = new HashMap<>(); // [bloodyUntil, count]

    // Flings blood off a bloody weapon right away, in the given swing style
    static void castOffNow(net.minecraft.world.entity.player.Player p, long now, int style, boolean leftward) {
        UUID id = p.getUUID();
        if (p.isInWater() || !WoundStore.isWeaponBloody(id, now)) return;
        long until = WoundStore.bloodyUntil(id);
        // Per player, the array holds the bloodyUntil it was counted against and the number of
        // swings so far.
        long[] st = castState.computeIfAbsent(id, k -> new long[]{until, 0});
        // A new bloodying changes bloodyUntil, which restarts the swing count.
        if (st[0] != until) { st[0] = until; st[1] = 0; }
        // The post-increment means the first swing uses count 0: load 1.0, then 1/1.6 = 0.625,
        // then 1/2.2 ≈ 0.45.
        float load = 1f / (1f + 0.6f * st[1]++);
        BloodFlight.castOff(p.getEyePosition(), p.getViewVector(1f), load,
                WoundStore.bloodyWeaponColor(id), style, leftward);
    }

    private static void tickCastOff(ClientLevel level, long now) {
        boolean on;
        // If the config value cannot be read, cast-off stays on.
        try { on = BloodConfig.CLIENT.castOff.get(); } catch (Exception e) { on = true; }
        if (!on || !BloodVisuals.bloodyWeapons() || BloodVisuals.bloodAmount() <= 0.01f) return;
        BetterCombatCompat.ensure();
        BetterCombatCompat.tick(level, now);
        for (var p : level.players()) {
            UUID id = p.getUUID();
            boolean swinging = p.isSwinging();
            // Edge detection: started is true only on the tick isSwinging turns from false to
            // true, so one swing casts at most once.
            boolean started = swinging && !wasSwinging.getOrDefault(id, false);
            // The state is stored before the filters below, so a swing start that gets filtered
            // out cannot fire again on the next tick.
            wasSwinging.put(id, swinging);
            if (!started || p.isInWater() || !isMeleeWeapon(p.getMainHandItem())) continue;
            // With Better Combat active, the local player's cast-off is not triggered here
            if (BetterCombatCompat.active && p == Minecraft.getInstance().player) continue;
            if (WoundStore.isWeaponBloody(id, now)) {
                long until = WoundStore.bloodyUntil(id);
                long[] st = castState.computeIfAbsent(id, k -> new long[]{until, 0});
                if (st[0] != until) { st[0] = until; st[1] = 0; }
                float load = 1f / (1f + 0.6f * st[1]++);
                BloodFlight.castOff(p.getEyePosition(), p.getViewVector(1f), load,
                        WoundStore.bloodyWeaponColor(id));
            }
        }
        // The maps are pruned only once they pass 64 entries, dropping players no longer found in
        // this level.
        if (wasSwinging.size() > 64) wasSwinging.keySet().removeIf(u -> level.getPlayerByUUID(u) == null);
        if (castState.size() > 64) castState.keySet().removeIf(u -> level.getPlayerByUUID(u) == null);
    }

    public static boolean isMeleeWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Tagged swords and axes and tridents count; otherwise any item with
        // main-hand attack damage.
        if (stack.is(net.minecraft.tags.ItemTags.SWORDS) || stack.is(net.minecraft.tags.ItemTags.AXES)
                || stack.getItem() instanceof net.minecraft.world.item.TridentItem) return true;
        // Items without the attribute component fall back to EMPTY and so return false unless
        // tagged above.
        var mods = stack.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        // Needs an attack-damage modifier whose slot group covers the main hand.
        return mods.modifiers().stream().anyMatch(e ->
                e.attribute().is(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                        && e.slot().test(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
    }

    private static void spawnWeaponDripParticle(ClientLevel level, LivingEntity e, float[] color) {
        // Drip from the weapon hand's position, not from the body center.
        double yaw = Math.toRadians(e.yBodyRot);
        // (rx, rz) is the sideways vector woundPos also uses for RIGHT_ARM, and (fx, fz) is
        // forward from body yaw.
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The drip point sits 0.38 to that side, 0.3 forward and at 45% of the box height,
        // jittered ±0.05 horizontally.
        double x = e.getX() + rx * 0.38 + fx * 0.3;
        double y = e.getY() + e.getBbHeight() * 0.45;
        double z = e.getZ() + rz * 0.38 + fz * 0.3;
        x += (DRIP_RNG.nextDouble() - 0.5) * 0.1;
        z += (DRIP_RNG.nextDouble() - 0.5) * 0.1;
        net.minecraft.world.phys.Vec3 pos = new net.minecraft.world.phys.Vec3(x, y, z);
        // Weapon drip size ranges from 0.35 to 0.75.
        BloodFlight.dripAt(level, pos, 0.35f + DRIP_RNG.nextFloat() * 0.4f, color,
                BloodDecalManager.carrier(e));
    }

    private static void spawnDripParticle(ClientLevel level, LivingEntity p, Limb limb) {
        net.minecraft.world.phys.Vec3 w = woundPos(p, limb);
        // Wound drip size ranges from 0.5 to 1.2, coloured by entity type.
        BloodFlight.dripAt(level, w, 0.5f + DRIP_RNG.nextFloat() * 0.7f,
                BloodTypeRegistry.colorFor(p.getType()), BloodDecalManager.carrier(p));
    }

    private static boolean arterialEnabled() {
        // A config read failure leaves arterial spurts enabled.
        try { return BloodConfig.CLIENT.arterialSpurts.get(); } catch (Exception e) { return true; }
    }

    // Undead have no heartbeat, so no arterial spurts
    private static boolean hasHeartbeat(LivingEntity e) {
        return !e.getType().builtInRegistryHolder().is(net.minecraft.tags.EntityTypeTags.UNDEAD);
    }

    // Arterial spurt: one jet leaving the body on the wounded side
    private static void spurt(LivingEntity e, WoundRecord w, float severity) {
        double yaw = Math.toRadians(e.yBodyRot);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double nx, nz;
        // faceIndex 1 aims the jet backward, 2 and 3 to either side, and any other value forward.
        switch (w.faceIndex()) {
            case 1 -> { nx = -fx; nz = -fz; }
            case 2 -> { nx = rx; nz = rz; }
            case 3 -> { nx = -rx; nz = -rz; }
            default -> { nx = fx; nz = fz; }
        }
        // The start point is pushed out half the box width along the jet direction.
        net.minecraft.world.phys.Vec3 at = woundPos(e, w.limb())
                .add(nx * e.getBbWidth() * 0.5, 0, nz * e.getBbWidth() * 0.5); // from skin level
        // Head wounds spurt more steeply upward (0.85 against 0.4).
        double upward = w.limb() == Limb.HEAD ? 0.85 : 0.4;
        BloodFlight.spurt(at, new net.minecraft.world.phys.Vec3(nx, upward, nz), severity,
                BloodTypeRegistry.colorFor(e.getType()));
    }

    // World position of a wound's body part
    private static net.minecraft.world.phys.Vec3 woundPos(LivingEntity p, Limb limb) {
        double h = p.getBbHeight(); // baby-safe: part heights scale with the box
        // These defaults (0.55 of the height, no sideways shift) apply to any limb not matched
        // below.
        double yOff = h * 0.55, side = 0;
        switch (limb) {
            case HEAD -> yOff = h * 0.85;
            case TORSO -> yOff = h * 0.55;
            case RIGHT_ARM -> { yOff = h * 0.58; side = 0.4; }
            case LEFT_ARM -> { yOff = h * 0.58; side = -0.4; }
            case RIGHT_LEG -> { yOff = h * 0.22; side = 0.13; }
            case LEFT_LEG -> { yOff = h * 0.22; side = -0.13; }
        }
        // A width of 0.6 keeps the arm offset at 0.4, while a width of 1.2 doubles it to 0.8.
        side *= p.getBbWidth() / 0.6; // limb spread scales with width
        double yaw = Math.toRadians(p.yBodyRot);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        // Jitter is ±0.125 horizontally and ±0.075 vertically, so repeated drips scatter around
        // the body part.
        return new net.minecraft.world.phys.Vec3(
                p.getX() + rx * side + (DRIP_RNG.nextDouble() - 0.5) * 0.25,
                p.getY() + yOff + (DRIP_RNG.nextDouble() - 0.5) * 0.15,
                p.getZ() + rz * side + (DRIP_RNG.nextDouble() - 0.5) * 0.25);
    }

}
