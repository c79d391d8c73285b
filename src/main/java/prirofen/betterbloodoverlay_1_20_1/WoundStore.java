/*
 * Client-side store of wound visuals and status effects, keyed by entity UUID. Server packets come
 * in through applyPacket, which creates, scars, washes or drops ClientWound entries and updates
 * the regen, poison and bloody-weapon maps. Client-only hand smears and splash marks go into the
 * same wound lists, flagged as smears. tickAnimations must be called every tick with the current
 * game time: it expires faded scars and transient smears, then advances drip and drying
 * animations. Each path that takes a wound out of a list first hands it to
 * WoundTextureManager.release. remove and clear reset one entity or everything.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class WoundStore {

    /**
     * Set by any incoming packet and reset only by clear(); volatile so a write from one thread is
     * seen by reads on another.
     */
    volatile static boolean serverHasMod = false;

    /**
     * Lists are CopyOnWriteArrayList, so iterating them while removeIf, add or remove runs works
     * on a snapshot and never throws ConcurrentModificationException.
     */
    private static final Map<UUID, List<ClientWound>> wounds = new ConcurrentHashMap<>();
    /**
     * Corpse wounds only dry in tickAnimations and are never expired by time; only CORPSE_CLEAR
     * and clear() drop them.
     */
    private static final Map<UUID, List<ClientWound>> corpseWounds = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> regenActive = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> poisonAmount = new ConcurrentHashMap<>();
    /**
     * Game time at which poison rose above 0.01; read as -1 through getPoisonStart when absent.
     */
    private static final Map<UUID, Long> poisonStart = new ConcurrentHashMap<>();
    /**
     * Absolute game time at which the weapon stops counting as bloody, not a duration.
     */
    private static final Map<UUID, Long> bloodyUntil = new ConcurrentHashMap<>();
    private static final Map<UUID, float[]> bloodyWeaponColor = new ConcurrentHashMap<>();


    public static void applyPacket(WoundPacket msg, long gameTime) {
        serverHasMod = true;
        UUID uuid = msg.playerUUID;

        switch (msg.type) {
            case ADD -> {
                // Drops any wound with the same id and releases its texture first, so a resent ADD
                // replaces the wound instead of duplicating it.
                List<ClientWound> list = wounds.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
                list.removeIf(existing -> {
                    if (existing.data.woundId() == msg.wound.woundId()) {
                        WoundTextureManager.release(existing);
                        return true;
                    }
                    return false;
                });
                // apply the bloody-wounds intensity scale before creating visuals
                WoundRecord wound = applyIntensity(msg.wound);
                // mesh entities get textureless cuts; everything else gets the resolver-based UV wound
                ClientWound cw = isMeshEntity(uuid)
                        ? WoundTextureManager.createTextureless(wound)
                        : WoundTextureManager.create(uuid, wound, resolveProfile(uuid));
                cw.createdAt = gameTime;
                // Armor state is sampled once at creation; this method does not update it when
                // equipment changes.
                cw.onArmor = armorSlotWorn(uuid, wound.limb());
                list.add(cw);
                HudBloodOverlay.notifyWound(uuid, wound);
            }
            case REMOVE -> {
                List<ClientWound> list = wounds.get(uuid);
                if (list != null) {
                    for (ClientWound cw : list) {
                        // Only the first match that is not yet scarred or released is healed, so a
                        // repeated REMOVE neither restarts the fade nor spawns a second puff.
                        if (cw.data.woundId() == msg.woundId && cw.scarAt < 0 && !cw.released) {
                            WoundTextureManager.applyDryScar(cw);
                            cw.scarAt = gameTime;          // healed: fade out over the scar-fade window
                            healPuff(uuid, cw.data.limb()); // mist puff as the tissue knits
                            break;
                        }
                    }
                    // Runs after every REMOVE, so scar count stays bounded even though scars
                    // linger for scarFadeTicks.
                    capScars(list);
                }
            }
            case WASH -> {
                List<ClientWound> list = wounds.get(uuid);
                if (list != null) {
                    for (ClientWound cw : list) {
                        if (cw.data.woundId() == msg.woundId) {
                            WoundTextureManager.applyDryScar(cw);
                            cw.washed = true;
                            // Unlike REMOVE, this also matches already-scarred wounds, but keeps
                            // an existing scarAt so washing does not restart the fade clock.
                            if (cw.scarAt < 0) cw.scarAt = gameTime; // then fade out with the scar window
                            break;
                        }
                    }
                }
            }
            case CORPSE_ADD -> {
                List<ClientWound> list = corpseWounds.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
                list.removeIf(existing -> {
                    if (existing.data.woundId() == msg.wound.woundId()) { WoundTextureManager.release(existing); return true; }
                    return false;
                });
                ClientWound cw = WoundTextureManager.createForCorpse(uuid, applyIntensity(msg.wound));
                cw.createdAt = gameTime;
                // Corpse wounds skip the reveal animation and are shown fully at once; onArmor is
                // never set for them.
                WoundTextureManager.revealAll(cw);
                list.add(cw);
            }
            case CORPSE_CLEAR ->
                    { List<ClientWound> old = corpseWounds.remove(uuid); if (old != null) old.forEach(WoundTextureManager::release); }
            // Clears live wounds, regen and poison only; bloody-weapon state and corpse wounds
            // survive, unlike in remove().
            case CLEAR -> {
                List<ClientWound> old = wounds.remove(uuid);
                if (old != null) old.forEach(WoundTextureManager::release);
                regenActive.remove(uuid);
                poisonAmount.remove(uuid);
                poisonStart.remove(uuid);
            }
            case REGEN    -> regenActive.put(uuid, msg.regenActive);
            case BLOODY_WEAPON -> {
                // Example: gameTime 1000 and woundId 40 give bloodyUntil 1040.
                bloodyUntil.put(uuid, gameTime + msg.woundId); // woundId = sticky duration (ticks)
                // A null or empty id drops the stored colour, so bloodyWeaponColor falls back to
                // RED.
                if (msg.entityId != null && !msg.entityId.isEmpty()) bloodyWeaponColor.put(uuid, BloodTypeRegistry.colorForId(msg.entityId));
                else bloodyWeaponColor.remove(uuid);
            }
            // An undecodable preset yields null and leaves the current override unchanged.
            case PRESET   -> { var p = BloodPreset.decode(msg.preset); if (p != null) BloodVisuals.setOverride(p); }
            case POISON -> {
                float prev = poisonAmount.getOrDefault(uuid, 0f);
                poisonAmount.put(uuid, msg.poisonAmount);
                // Start time is recorded only on the rising edge across 0.01. Going from 0 to 0.5
                // stamps gameTime; going from 0.5 to 0.7 keeps the old start. Dropping to 0 leaves
                // the stored start in place.
                if (msg.poisonAmount > 0.01f && prev <= 0.01f) poisonStart.put(uuid, gameTime);
            }
        }
    }

    public static void tickAnimations(long now) {
        // Both windows are read once per call, so a lifetime change takes effect on the next tick
        // for all wounds.
        long scarFade = scarFadeTicks();
        long smearFade = smearLifeTicks();
        wounds.forEach((u, list) -> {
            list.removeIf(existing -> {
                // With bloodLifetime 1, a scar is released 6001 ticks after scarAt.
                if (existing.scarAt >= 0 && now - existing.scarAt > scarFade) {
                    WoundTextureManager.release(existing);
                    return true;
                }
                // Smears expire by age since createdAt, not by scarring; at lifetime 1 that is
                // after 220 ticks.
                if (existing.smear && now - existing.createdAt > smearFade) {
                    WoundTextureManager.release(existing); // patches are transient: evaporate whole
                    return true;
                }
                return false;
            });
            // Only survivors of the removal pass are animated, so released textures are never
            // touched here.
            for (ClientWound cw : list) {
                WoundTextureManager.advanceAnimation(cw, now);
                WoundTextureManager.updateDryness(cw, now);
            }
        });
        // Corpse wounds get drying only, with no drip animation.
        corpseWounds.forEach((u, list) -> {
            for (ClientWound cw : list) WoundTextureManager.updateDryness(cw, now);
        });
    }

    // ── heal puff: "knitting" mist around the healed limb ──────────────────
    private static final Map<UUID, Long> lastPuffByEntity = new HashMap<>();
    /**
     * One shared dust particle option with a fixed colour and scale 0.9, reused for every heal
     * puff.
     */
    private static final DustParticleOptions HEAL_MIST =
            new DustParticleOptions(0xFF8C0A0A, 0.9f);

    /**
     * Spawns 12 drifting dust particles at a height band of the healed limb. It is rate-limited
     * per entity through lastPuffByEntity and skipped when heal smoke is off or the entity is not
     * rendered nearby.
     */
    private static void healPuff(UUID uuid, Limb limb) {
        if (!BloodVisuals.healSmoke()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        long now = mc.level.getGameTime();
        Long last = lastPuffByEntity.get(uuid);
        // At most one puff per entity every 2 ticks, so several REMOVEs in one tick make one
        // cloud.
        if (last != null && now - last < 2) return;

        Entity e = null;
        for (Entity cand : mc.level.entitiesForRendering()) {
            if (cand.getUUID().equals(uuid)) { e = cand; break; }
        }
        // 1024 is the squared distance, so the limit is 32 blocks. The timestamp is stored only
        // after this check, so a missed lookup does not use up the rate limit.
        if (e == null || e.distanceToSqr(mc.player) > 1024.0) return;
        lastPuffByEntity.put(uuid, now);

        // Heights are fractions of the bounding box; for a 1.8-tall entity a HEAD puff centres at
        // 1.53.
        double h = e.getBbHeight();
        double yOff = switch (limb) {
            case HEAD -> h * 0.85;
            case TORSO -> h * 0.55;
            case RIGHT_ARM, LEFT_ARM -> h * 0.58;
            default -> h * 0.25;
        };
        for (int i = 0; i < 12; i++) {
            mc.level.addParticle(HEAL_MIST,
                    e.getX() + (Math.random() - 0.5) * 0.55,
                    e.getY() + yOff + (Math.random() - 0.5) * 0.35,
                    e.getZ() + (Math.random() - 0.5) * 0.55,
                    (Math.random() - 0.5) * 0.01, 0.03 + Math.random() * 0.03, (Math.random() - 0.5) * 0.01);
        }
    }

    private static final int SCAR_CAP = 24;
    /**
     * The 0.1 floor keeps a zero lifetime from removing scars instantly: the fade never drops
     * below 600 ticks.
     */
    static long scarFadeTicks() { return (long) (6000f * Math.max(0.1f, BloodVisuals.bloodLifetime())); }
    /**
     * Same floor as above: a smear lives at least 22 ticks.
     */
    static long smearLifeTicks() { return (long) (220f * Math.max(0.1f, BloodVisuals.bloodLifetime())); }

    // ── local hand-smear: client-only blood patches on your own view (immediate feedback) ──────
    private static final Random SMEAR_RNG = new Random();
    /**
     * Shared by hand smears and splash marks to build local wound ids.
     */
    private static int smearCounter = 0;

    /** Smear blood onto your own view, on the given hand. */
    public static void addHandSmear(boolean leftHand, float strength) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        UUID uuid = mc.player.getUUID();
        Limb arm = leftHand ? Limb.LEFT_ARM : Limb.RIGHT_ARM;
        // The mask keeps ids in 0x8000 to 0xFFFF; the counter wraps, so ids repeat after 32768
        // local marks.
        int id = 0x8000 + (smearCounter++ & 0x7FFF);
        WoundRecord w = new WoundRecord(id, arm,
                SMEAR_RNG.nextInt(4),
                0.20f + SMEAR_RNG.nextFloat() * 0.6f,
                0.62f + SMEAR_RNG.nextFloat() * 0.3f,
                DamageCategory.BLOOD, 0.35f + strength * 0.3f, SMEAR_RNG.nextInt(), WoundShape.SLASH);
        List<ClientWound> list = wounds.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
        ClientWound cw = WoundTextureManager.create(uuid, w, resolveProfile(uuid));
        cw.createdAt = mc.level.getGameTime();
        cw.smear = true;
        WoundTextureManager.revealAll(cw);
        list.add(cw);
    }

    // ── splash landings: power-scaled blood *mark* wherever an impact hit ───────────────────────
    // combat blood fades out: smears/marks are transient
    private static final Map<UUID, long[]> lastSplash = new ConcurrentHashMap<>();

    /**
     * Maps a world-space hit on the target to a limb, face and UV, then adds a transient coloured
     * mark. It gives up once the entity already carries 12 smear-flagged wounds.
     */
    public static void addSplashMark(LivingEntity target,
                                      Vec3 at, Vec3 vel,
                                      float vol, float[] color) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || target.getBbHeight() <= 0f) return;
        long now = mc.level.getGameTime();
        UUID uuid = target.getUUID();
        List<ClientWound> list = wounds.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
        int splashes = 0;
        for (ClientWound cw : list) if (cw.smear) splashes++;
        if (splashes >= 12) return;

        // body-relative height (feet → crown) so the bands hold for any mob size
        double relY = Math.max(0, Math.min(1, (at.y - target.getY()) / target.getBbHeight()));
        // entity-local axes: right/forward in horizontal plane (yBodyRot so the body orients the hit)
        double yaw = Math.toRadians(target.yBodyRot);
        // yBodyRot is in degrees. These unit vectors give the body's right and forward directions
        // in the XZ plane.
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw); // +right
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);  // +forward
        // face by reversed travel direction; falls back to the hit offset when there is no velocity
        double tx = -vel.x, tz = -vel.z;
        // A near-zero horizontal velocity would leave no direction, so the offset of the hit from
        // the body centre is used instead.
        if (tx * tx + tz * tz < 1e-6) { tx = at.x - target.getX(); tz = at.z - target.getZ(); }
        double tl = Math.sqrt(tx * tx + tz * tz);
        tx /= Math.max(1e-6, tl); tz /= Math.max(1e-6, tl);
        // If both directions are zero, lat is 0 and fwd is 1, so face 0 is chosen.
        double lat = tl < 1e-6 ? 0 : (tx * rx + tz * rz);
        double fwd = tl < 1e-6 ? 1 : (tx * fx + tz * fz);
        // Example: a direction equal to forward gives fwd 1, face 0. A sideways one with lat 0.9
        // gives face 2, and with lat -0.9 face 3.
        int face = fwd > 0.5 ? 0 : (fwd < -0.5 ? 1 : (lat > 0 ? 2 : 3));
        // metric perpendicular offsets → normalized across the face's 2D unwrap
        double w = Math.max(0.3, target.getBbWidth());
        double ox = at.x - target.getX(), oz = at.z - target.getZ();
        double aR = (ox * rx + oz * rz) / w;   // −0.5..0.5
        double aF = (ox * fx + oz * fz) / w;   // −0.5..0.5
        // Mirrored per face: aR 0.2 gives u 0.7 on face 0 but 0.3 on face 1.
        double u = switch (face) {
            case 0 -> 0.5 + aR;
            case 1 -> 0.5 - aR;
            case 2 -> 0.5 + aF;
            default -> 0.5 - aF;
        };
        boolean rightSide = aR > 0;
        // Bands: above 0.833 is HEAD. Above 0.417, faces 2 and 3 become an arm chosen by the sign
        // of aR, and faces 0 and 1 become TORSO. Below that is a leg, also chosen by the sign of
        // aR.
        Limb limb = relY > 0.833 ? Limb.HEAD
                : relY > 0.417 ? (face >= 2 ? (rightSide ? Limb.RIGHT_ARM : Limb.LEFT_ARM) : Limb.TORSO)
                : (rightSide ? Limb.RIGHT_LEG : Limb.LEFT_LEG);
        // v runs top-down within the band. relY 0.9 on the head gives about 0.60, 0.6 on the torso
        // about 0.56, and 0.2 on a leg about 0.52.
        double v = switch (limb) {
            case HEAD -> 1.0 - (relY - 0.833) / 0.167;
            case TORSO, RIGHT_ARM, LEFT_ARM -> 1.0 - (relY - 0.417) / 0.416;
            default -> 1.0 - (relY / 0.417);
        };
        // per-zone debounce of 6 ticks: a sustained stream keeps laying new marks at a capped rate
        long[] last = lastSplash.computeIfAbsent(uuid, k -> new long[7]);
        int slot = limb.ordinal() % 7;
        // Example: marks on the same limb at ticks 100 and 103 keep only the first; tick 106 lays
        // a new one.
        if (now - last[slot] < 6) return;
        last[slot] = now;

        // Size is 0.10 + 0.07·vol clamped to 0.12 to 0.40, so vol 2 gives 0.24 and vol 5 caps at
        // 0.40. UV is clamped to 0.05 to 0.95.
        int id = 0x8000 + (smearCounter++ & 0x7FFF);
        WoundRecord rec = new WoundRecord(id, limb, face,
                (float) Math.max(0.05, Math.min(0.95, u)), (float) Math.max(0.05, Math.min(0.95, v)),
                DamageCategory.BLOOD, Math.max(0.12f, Math.min(0.40f, 0.10f + vol * 0.07f)),
                SMEAR_RNG.nextInt(), WoundShape.PUNCTURE);
        // mesh entities get a textureless mark; the classic path keeps the resolver-based colored splash.
        // Both go through the same ClientWound lifetime and cap as other splashes.
        ClientWound cw = isMeshEntity(uuid)
                ? WoundTextureManager.createTextureless(rec)
                : WoundTextureManager.createColored(uuid, rec, resolveProfile(uuid), color);
        // Set on both paths so later code has the splash colour even for textureless mesh marks.
        cw.bloodColor = color;
        cw.createdAt = now;
        cw.smear = true;
        cw.onArmor = armorSlotWorn(uuid, limb);
        WoundTextureManager.revealAll(cw);
        list.add(cw);
    }

    /** Is this entity wearing ANY piece of armor on the slot covering this limb? */
    private static boolean armorSlotWorn(UUID uuid, Limb limb) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e.getUUID().equals(uuid) && e instanceof LivingEntity le) {
                return !le.getItemBySlot(armorSlot(limb)).isEmpty();
            }
        }
        return false;
    }

    /**
     * Both arms share the chest slot with the torso.
     */
    static EquipmentSlot armorSlot(Limb limb) {
        return switch (limb) {
            case HEAD -> EquipmentSlot.HEAD;
            case TORSO, RIGHT_ARM, LEFT_ARM -> EquipmentSlot.CHEST;
            case RIGHT_LEG, LEFT_LEG -> EquipmentSlot.LEGS;
        };
    }

    /** Wipe every hand-smear patch for an entity. */
    public static void clearSmears(UUID uuid) {
        List<ClientWound> list = wounds.get(uuid);
        if (list == null) return;
        for (ClientWound cw : list) {
            if (cw.smear) { WoundTextureManager.release(cw); list.remove(cw); }
        }
    }

    /** Keep at most SCAR_CAP scars per entity — release the oldest beyond that. */
    private static void capScars(List<ClientWound> list) {
        int scars = 0;
        for (ClientWound cw : list) if (cw.scarAt >= 0) scars++;
        while (scars > SCAR_CAP) {
            ClientWound oldest = null;
            for (ClientWound cw : list)
                if (cw.scarAt >= 0 && (oldest == null || cw.scarAt < oldest.scarAt)) oldest = cw;
            if (oldest == null) break;
            WoundTextureManager.release(oldest);
            list.remove(oldest);
            scars--;
        }
    }

    /** Rebuild a wound record with severity scaled by the bloody-wounds dial. */
    private static WoundRecord applyIntensity(WoundRecord w) {
        float k = BloodVisuals.bloodIntensity();
        if (Math.abs(k - 1f) < 0.01f) return w;
        float sev = Math.max(0.02f, Math.min(1.0f, w.severity() * k));
        return new WoundRecord(w.woundId(), w.limb(), w.faceIndex(), w.normU(), w.normV(),
                w.category(), sev, w.seed(), w.shape());
    }

    /** Is this entity a mesh type? (drives the textureless vs the UV path) */
    private static boolean isMeshEntity(UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e.getUUID().equals(uuid)) return BloodOverlayRenderer.MESH_TYPES.contains(e.getType());
        }
        return false;
    }

    /**
     * Players, types without a profile and entities not found all fall back to the PLAYER profile.
     */
    private static MobWoundProfiles.MobProfile resolveProfile(UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e.getUUID().equals(uuid)) {
                    if (e instanceof Player) return MobWoundProfiles.PLAYER;
                    MobWoundProfiles.MobProfile p = MobWoundProfiles.get(e.getType());
                    return p != null ? p : MobWoundProfiles.PLAYER;
                }
            }
        }
        return MobWoundProfiles.PLAYER;
    }

    /**
     * Returns the stored list itself, or an immutable empty list when the entity has none.
     */
    public static List<ClientWound> getWounds(UUID uuid) {
        List<ClientWound> list = wounds.get(uuid);
        return list != null ? list : Collections.emptyList();
    }

    public static List<ClientWound> getCorpseWounds(UUID uuid) {
        List<ClientWound> list = corpseWounds.get(uuid);
        return list != null ? list : Collections.emptyList();
    }

    public static boolean hasServerMod() { return serverHasMod; }
    public static boolean isRegenActive(UUID uuid) { Boolean v = regenActive.get(uuid); return v != null && v; }
    public static float getPoisonAmount(UUID uuid) { return poisonAmount.getOrDefault(uuid, 0f); }
    /**
     * -1 means no poison onset has been recorded.
     */
    public static long getPoisonStart(UUID uuid) { Long t = poisonStart.get(uuid); return t != null ? t : -1L; }
    /**
     * Expired entries are pruned on read, but the stored colour stays until clearBloodyWeapon or
     * remove.
     */
    public static boolean isWeaponBloody(UUID uuid, long now) { Long until = bloodyUntil.get(uuid); if (until == null) return false; if (now >= until) { bloodyUntil.remove(uuid); return false; } return true; }
    public static long bloodyUntil(UUID uuid) { Long u = bloodyUntil.get(uuid); return u != null ? u : -1L; }
    public static void clearBloodyWeapon(UUID uuid) { bloodyUntil.remove(uuid); bloodyWeaponColor.remove(uuid); }
    /**
     * Falls back to RED when no colour was sent or it was cleared.
     */
    public static float[] bloodyWeaponColor(UUID uuid) { return bloodyWeaponColor.getOrDefault(uuid, BloodTypeRegistry.RED); }

    /**
     * Drops all live state for one entity; corpse wounds and splash debounce times are kept.
     */
    public static void remove(UUID uuid) {
        List<ClientWound> list = wounds.remove(uuid);
        if (list != null) list.forEach(WoundTextureManager::release);
        regenActive.remove(uuid);
        poisonAmount.remove(uuid);
        poisonStart.remove(uuid);
        bloodyUntil.remove(uuid);
        bloodyWeaponColor.remove(uuid);
        lastPuffByEntity.remove(uuid);
    }

    /**
     * Full reset: releases every live and corpse texture and marks the server as lacking the mod
     * until the next packet.
     */
    public static void clear() {
        wounds.forEach((u, list) -> list.forEach(WoundTextureManager::release));
        wounds.clear();
        corpseWounds.forEach((u, list) -> list.forEach(WoundTextureManager::release));
        corpseWounds.clear();
        regenActive.clear();
        poisonAmount.clear();
        poisonStart.clear();
        bloodyUntil.clear();
        bloodyWeaponColor.clear();
        lastPuffByEntity.clear();
        // Debounce times from an earlier world would hold back marks in one whose game time is lower.
        lastSplash.clear();
        serverHasMod = false;
    }

    /**
     * Per-wound render state. The final fields are fixed when WoundTextureManager builds it. The
     * mutable fields are changed by this store and by that manager's animation, drying and release
     * calls.
     */
    static class ClientWound {
        final WoundRecord data;
        final DynamicTexture texture;
        final Identifier texLocation;
        final List<int[]> dripPath;
        final MobWoundProfiles.MobProfile profile;

        int revealedPixels;
        boolean animationDone;
        boolean isDry;
        float[] bloodColor = {1f, 0f, 0f};
        boolean splatterDone;
        long createdAt;
        /**
         * -1 means not healed; any other value is the game time the scar fade began, compared
         * against scarFadeTicks.
         */
        long scarAt = -1;
        boolean smear;            // transient hand-smear, not a lasting wound
        boolean onArmor;          // wound is drawn on the armor piece of this slot, not the body
        boolean washed;           // set by WASH
        int meshBox = -1;         // mesh quad index
        int meshBoxCount = -1;    // # elements of this entity's cuboid mesh (cached)
        int meshAxis;
        float meshSign;
        float[] meshP;
        float lastDryness = -1f;  // last dryness applied to this wound
        volatile boolean released = false; // set once the texture has been released

        ClientWound(WoundRecord data, DynamicTexture texture, Identifier texLocation,
                    List<int[]> dripPath, MobWoundProfiles.MobProfile profile) {
            this.data = data;
            this.texture = texture;
            this.texLocation = texLocation;
            this.dripPath = dripPath;
            this.profile = profile;
        }
    }
}
