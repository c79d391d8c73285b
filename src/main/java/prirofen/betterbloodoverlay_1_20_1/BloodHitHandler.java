package prirofen.betterbloodoverlay_1_20_1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;

public class BloodHitHandler {

    /** Per-entity server-side wound and poison state, used to re-sync newly tracking clients. */
    private static final Map<UUID, ServerEntityState> serverStates = new ConcurrentHashMap<>();

    /** Pending wound flows: when to spawn the next wound on a different limb. */
    private static final Map<UUID, List<PendingWound>> pendingWounds = new ConcurrentHashMap<>();

    /** Last sent regeneration state per player, to avoid re-sending every tick. */
    private static final Map<UUID, Boolean> lastRegenState = new ConcurrentHashMap<>();

    /** Share of the healed health fraction taken off each wound's severity. */
    private static final float HEAL_REDUCTION_FACTOR = 0.70f;

    /**
     * Checked once at class load. A mod loaded after that isn't seen.
     */
    private static final boolean CORPSE_MOD_LOADED = FabricLoader.getInstance().isModLoaded("corpse");
    // With this mod loaded, cancelled hurt events on living entities still leave wounds.
    private static final boolean DAMAGE_CONTROL_LOADED = FabricLoader.getInstance().isModLoaded("moderndamage");

    /** Snapshot of a dead player's un-healed wounds, keyed by player UUID. */
    private static final Map<UUID, List<WoundRecord>> corpseSnapshots = new ConcurrentHashMap<>();

    /** Dry wounds older than 10 minutes disappear. */
    private static final long SCAR_PERSIST_TICKS = 12_000L;

    private record PendingWound(long fireAt, WoundRecord wound) {}

    /**
     * Server copy of one wound. dryTick stays −1 until the wound dries.
     */
    private static class ServerWound {
        WoundRecord record;
        float severity;       // current severity (decays as it washes dry)
        boolean isDry;        // wound has dried
        long createdTick;     // game-time tick this wound was created
        long dryTick = -1;    // tick at which the wound first dried (for scar expiry)

        ServerWound(WoundRecord r, long now) {
            record = r;
            severity = r.severity();
            createdTick = now;
        }
    }

    /**
     * nextId is shared by direct wounds and queued flows, so their ids never clash before
     * wrapping.
     */
    private static class ServerEntityState {
        final List<ServerWound> wounds = new ArrayList<>();
        int nextId = 0;
        float poisonAmount = 0f;
    }

    // -----------------------------------------------------------------------
    // Events
    // -----------------------------------------------------------------------

    public static void onLivingHurt(FabricEvents.LivingHurt event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        // A cancelled hurt event normally leaves no wound. It still passes when moderndamage is
        // loaded and the victim is alive.
        if (event.isCanceled() && !(DAMAGE_CONTROL_LOADED && victim.isAlive())) return;
        boolean isPlayer = victim instanceof ServerPlayer;
        if (!isPlayer && !isWoundableMob(victim)) return;

        DamageSource source = event.getSource();
        float damage = event.getAmount();
        String msgId = source.getMsgId();

        // Zero/negative damage never wounds.
        if (damage <= 0.0f) return;

        // Skip internal ailments that don't stem from physical combat.
        if (isInternalDamage(source)) return;

        // ---- Resolve hit geometry (direction, height, face, UV) ----
        Entity origin = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();

        // ---- Determine limb, face, and UV from hit position / source direction ----
        // Victim y-rotation is in Minecraft convention: 0 = facing South (+Z), 90 = West (−X).
        double relY = hitRelativeHeight(origin, victim);
        Limb    primary  = determineLimb(origin, victim, relY);
        double  toOriginX = 0.0, toOriginZ = 0.0, dist2D = 0.0;
        double  lateralSin = 0.0, forwardDot = 0.0;
        float   normU    = 0.5f, normV = 0.5f;
        // Defaults used when the origin is almost directly above or below the victim.
        int     faceIndex = 0;

        if (origin == null) {
            // No source entity — random face, seeded from the victim and game time
            Random srng = new Random(victim.getUUID().getLeastSignificantBits() ^ (victim.level().getGameTime() * 2654435769L));
            // Face 0..3; U and V land in 0.15..0.85, away from the face edges.
            faceIndex = srng.nextInt(4);
            normU = 0.15f + srng.nextFloat() * 0.70f;
            normV = 0.15f + srng.nextFloat() * 0.70f;
        }

        if (origin != null) {
            toOriginX = origin.getX() - victim.getX();
            toOriginZ = origin.getZ() - victim.getZ();
            dist2D    = Math.sqrt(toOriginX * toOriginX + toOriginZ * toOriginZ);
            double yawRad = Math.toRadians(victim.yBodyRot);
            // Right and facing unit vectors from body yaw. At yaw 0, facing is +Z and right is −X,
            // matching the convention noted above.
            double rightX = -Math.cos(yawRad), rightZ = -Math.sin(yawRad);
            double facingX = -Math.sin(yawRad), facingZ = Math.cos(yawRad);

            // Guards the division below. Closer than 0.1 horizontally, the face stays 0 and U
            // stays 0.5.
            if (dist2D > 0.1) {
                // Face from primary direction
                lateralSin = (toOriginX * rightX + toOriginZ * rightZ) / dist2D;
                forwardDot = (toOriginX * facingX + toOriginZ * facingZ) / dist2D;

                // Face 0 = front (origin within 60° of facing), 1 = back, 2 = right side, 3 = left
                // side. U is mirrored on faces 1 and 3 so it runs the same way across the skin
                // texture.
                if      (forwardDot > 0.5)  { faceIndex = 0; normU = (float) Math.max(0.05, Math.min(0.95, 0.5 + lateralSin * 0.40)); }
                else if (forwardDot < -0.5) { faceIndex = 1; normU = (float) Math.max(0.05, Math.min(0.95, 0.5 - lateralSin * 0.40)); }
                else if (lateralSin > 0)    { faceIndex = 2; normU = (float) Math.max(0.05, Math.min(0.95, 0.5 + forwardDot * 0.40)); }
                else                        { faceIndex = 3; normU = (float) Math.max(0.05, Math.min(0.95, 0.5 - forwardDot * 0.40)); }

                // Refine U from where the attacker's look ray meets the victim.
                Vec3 hp = hitPoint(origin, victim);
                if (hp != null) {
                    double ox = hp.x - victim.getX(), oz = hp.z - victim.getZ();
                    // Width is floored at 0.3 so a very thin hitbox doesn't blow the offsets far
                    // past the face edges before the clamp.
                    double w  = Math.max(0.3, victim.getBbWidth());
                    double alongRight = (ox * rightX + oz * rightZ) / w;
                    double alongFront = (ox * facingX + oz * facingZ) / w;
                    double u = switch (faceIndex) {
                        case 0 -> 0.5 + alongRight;
                        case 1 -> 0.5 - alongRight;
                        case 2 -> 0.5 + alongFront;
                        default -> 0.5 - alongFront;
                    };
                    normU = (float) Math.max(0.05, Math.min(0.95, u));
                }
            }

            normV = switch (primary) {
                // V grows downward within each limb's height band: head 0.833..1.0, torso and arms
                // 0.417..0.833, legs 0..0.417. Example: a torso hit at relY 0.625 gives V = 1 −
                // 0.208 / 0.416 = 0.5.
                case HEAD -> (float) Math.max(0.05, Math.min(0.95, 1.0 - (relY - 0.833) / 0.167));
                case TORSO, RIGHT_ARM, LEFT_ARM -> (float) Math.max(0.05, Math.min(0.95, 1.0 - (relY - 0.417) / 0.416));
                default -> (float) Math.max(0.05, Math.min(0.95, 1.0 - relY / 0.417));
            };

            // Head hits from non-player attackers get scattered along the face's height,
            // seeded from the victim and game time. Player attackers keep the exact V.
            if (primary == Limb.HEAD && !(origin instanceof Player)) {
                long headSeed = victim.getUUID().getMostSignificantBits() ^ (victim.level().getGameTime() * 2654435769L);
                // Jitter is ±0.15 in V. It is deterministic for the same victim on the same tick.
                float jitter = (new Random(headSeed).nextFloat() - 0.5f) * 0.30f;
                normV = Math.max(0.05f, Math.min(0.95f, normV + jitter));
            }
        }

        // ---- Resolve wound category, weapon shape and severity ----------------
        boolean explosion = source.is(DamageTypeTags.IS_EXPLOSION);
        DamageCategory category;
        WoundShape typeShape = null;

        if (isFireDamage(source) || explosion) {
            category = DamageCategory.BURN;
        } else {
            WoundType wt = WoundTypeResolver.resolve(source);
            // Gun damage from the optional guns mod is handled by GunCompat.
            if (wt != WoundType.BULLET && GunCompat.isGunDamage(source)) {
                GunCompat.wound(victim, source, damage);
                return;
            }
            if (wt == WoundType.BULLET) return; // bullets get their wound through createBulletWound
            category = wt.category();
            typeShape = wt.defaultShape();
        }

        // Bruises: opt-in, and only ever one mark (never a fan of tracks).
        if (category == DamageCategory.BRUISE && !BloodConfig.bruises()) return;

        // Severity multiplier: fixed for burns and bruises, weapon-based for blood wounds.
        float weaponMult = category == DamageCategory.BURN ? 1.3f
                         : category == DamageCategory.BRUISE ? 0.5f
                         : weaponMultiplier(source);
        float effective = damage;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Severity uses armour-reduced damage, so armour makes wounds smaller as well as
            // damage lower.
            effective = CombatRules.getDamageAfterAbsorb(
                    victim, damage, source,
                    victim.getArmorValue(),
                    (float) victim.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        // Example: 4 effective damage on 20 max health gives frac 0.2, so 0.2 × 0.2 × 5 + 0.2 ×
        // 0.8 = 0.36. An axe's 1.8 then makes 0.648, which draws 3 tracks. The product can exceed
        // 1.0.
        float severity = scaleDamage(effective, victim.getMaxHealth()) * weaponMult;

        // ---- Fall: wound both legs ------------------------
        if (category == DamageCategory.BLOOD && (msgId.equals("fall") || msgId.equals("flyIntoWall"))) {
            // Fall wounds sit in V 0.55..0.9, the lower part of the leg. The left leg gets 80% of
            // the right's severity.
            Random fallRng = new Random(victim.getUUID().getLeastSignificantBits() ^ victim.level().getGameTime());
            createWound(victim, Limb.RIGHT_LEG, fallRng.nextInt(4), 0.20f + fallRng.nextFloat() * 0.60f, 0.55f + fallRng.nextFloat() * 0.35f, DamageCategory.BLOOD, severity);
            createWound(victim, Limb.LEFT_LEG,  fallRng.nextInt(4), 0.20f + fallRng.nextFloat() * 0.60f, 0.55f + fallRng.nextFloat() * 0.35f, DamageCategory.BLOOD, severity * 0.8f);
            return;
        }

        // ---- Burns cover several spots; explosions also tear a few new gashes ------------
        if (category == DamageCategory.BURN) {
            Random burnRng = new Random(victim.getUUID().getLeastSignificantBits() ^ victim.level().getGameTime());
            Limb[] allLimbs = Limb.values();
            // Example: severity 0.468 gives round(1.638) = 2 burns. At least one burn is always
            // made.
            int numBurns = Math.max(1, Math.round(severity * 3.5f));
            for (int i = 0; i < numBurns; i++) {
                Limb bl = allLimbs[burnRng.nextInt(allLimbs.length)];
                int bf = burnRng.nextInt(4);
                float bu = 0.15f + burnRng.nextFloat() * 0.70f;
                float bv = 0.15f + burnRng.nextFloat() * 0.70f;
                // Each burn gets 0.5..1.2 × severity. Shrapnel below gets 0.4..1.0 ×.
                float bSev = severity * (0.5f + burnRng.nextFloat() * 0.7f);
                createWound(victim, bl, bf, bu, bv, DamageCategory.BURN, bSev);
            }

            if (explosion) {
                // The blast also tears shrapnel wounds scattered over the body.
                int cuts = Math.max(1, Math.round(severity * 2.5f));
                for (int i = 0; i < cuts; i++) {
                    Limb cl = allLimbs[burnRng.nextInt(allLimbs.length)];
                    float cu = 0.15f + burnRng.nextFloat() * 0.70f;
                    float cv = 0.15f + burnRng.nextFloat() * 0.70f;
                    float cSev = severity * (0.4f + burnRng.nextFloat() * 0.6f);
                    createWound(victim, cl, burnRng.nextInt(4), cu, cv, DamageCategory.BLOOD, cSev, WoundShape.PUNCTURE);
                }
            }
            return;
        }

        // ---- Bruises: a single mark at the hit spot ----------
        if (category == DamageCategory.BRUISE) {
            createWound(victim, primary, faceIndex, normU, normV, category, severity);
            return;
        }

        // ---- Slashes draw several parallel tracks: gore scales with severity --------
        WoundShape shape = (typeShape == WoundShape.PUNCTURE)
                ? WoundShape.PUNCTURE
                : (BloodConfig.weaponSpecificWounds() ? weaponShape(source) : WoundShape.SLASH);
        // Punctures are always a single track. Otherwise severity below 0.25 draws 1 track, below
        // 0.55 draws 2, and 3 from there on.
        int tracks = shape == WoundShape.PUNCTURE ? 1
                : severity < 0.25f ? 1 : severity < 0.55f ? 2 : 3;
        float spread = 0.07f;
        for (int i = 0; i < tracks; i++) {
            // Tracks are centred on the hit point. With 3 tracks the offsets are −0.07, 0 and
            // +0.07; each is clamped to 0.05..0.95.
            float wu = normU + (i - (tracks - 1) / 2.0f) * spread;
            wu = Math.max(0.05f, Math.min(0.95f, wu));
            createWound(victim, primary, faceIndex, wu, normV, DamageCategory.BLOOD, severity, shape);
        }

        // ---- Flow: blood runs down from the wound to lower limbs -------------
        if (victim instanceof Player || MobWoundProfiles.supports(victim.getType())) {
            scheduleWoundFlow(victim, primary, faceIndex, normU, normV, severity);
        }

        // ---- Attacker's held weapon gets bloodied with the victim's blood for 600 ticks ----------------------
        if (source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker
                && !attacker.getMainHandItem().isEmpty()) {
            Identifier vid = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
            BloodNetworking.sendToTracking(attacker, WoundPacket.bloodyWeapon(
                    attacker.getUUID(), 600, vid != null ? vid.toString() : ""));
        }
    }

    /** Runs the wound-healing logic for a heal amount reported outside the event system. */
    public static void fabricHeal(LivingEntity e, float amount) { onLivingHeal(new FabricEvents.LivingHeal(e, amount)); }

    /**
     * Entities without wound state are ignored. Healing never creates state.
     */
    public static void onLivingHeal(FabricEvents.LivingHeal event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        ServerEntityState state = serverStates.get(entity.getUUID());
        if (state == null) return;

        // Example: healing 4 of 20 health gives 0.2 × 0.70 = 0.14 off every wound's severity, and
        // off poison too.
        float healFraction = event.getAmount() / entity.getMaxHealth();
        float reduction = healFraction * HEAL_REDUCTION_FACTOR;
        UUID uuid = entity.getUUID();

        Iterator<ServerWound> it = state.wounds.iterator();
        while (it.hasNext()) {
            ServerWound sw = it.next();
            // Dry wounds and burns are removed only at 0. Wet wounds use the 0.04 threshold below.
            if (sw.isDry) {
                sw.severity = Math.max(0f, sw.severity - reduction);
                if (sw.severity <= 0f) {
                    BloodNetworking.sendToTracking(entity, WoundPacket.remove(uuid, sw.record.woundId()));
                    it.remove();
                }
            } else if (sw.record.category() == DamageCategory.BURN) {
                // Healing closes burns at 30% of the normal speed.
                sw.severity = Math.max(0f, sw.severity - reduction * 0.30f);
                if (sw.severity <= 0f) {
                    BloodNetworking.sendToTracking(entity, WoundPacket.remove(uuid, sw.record.woundId()));
                    it.remove();
                }
            } else {
                sw.severity = Math.max(0f, sw.severity - reduction);
                // Wet wounds are removed at 0.04, the floor scaleDamage gives. A minimum-severity
                // wound therefore disappears on the first heal.
                if (sw.severity <= 0.04f) {
                    BloodNetworking.sendToTracking(entity, WoundPacket.remove(uuid, sw.record.woundId()));
                    it.remove();
                }
            }
        }

        if (state.poisonAmount > 0f) {
            state.poisonAmount = Math.max(0f, state.poisonAmount - reduction);
            BloodNetworking.sendToTracking(entity, WoundPacket.poison(uuid, state.poisonAmount));
        }
    }

    public static void onPlayerTick(FabricEvents.EntityEvt event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;

        // Sync the regeneration flag when it changes.
        UUID uuid = player.getUUID();
        boolean hasRegen = player.hasEffect(Objects.requireNonNull(MobEffects.REGENERATION));
        Boolean prevRegen = lastRegenState.get(uuid);
        // Sent on the first tick after login or removal as well as on every change.
        if (prevRegen == null || prevRegen != hasRegen) {
            lastRegenState.put(uuid, hasRegen);
            BloodNetworking.sendToTracking(player, WoundPacket.regen(uuid, hasRegen));
        }

        // Poison: accrue infection every 10 ticks while poisoned.
        if (player.level().getGameTime() % 10 == 0 && player.hasEffect(Objects.requireNonNull(MobEffects.POISON))) {
            // Poison alone can create the state entry, so healing and washing apply to it later.
            ServerEntityState state = serverStates.computeIfAbsent(uuid, k -> new ServerEntityState());
            if (state.poisonAmount < 1.0f) {
                state.poisonAmount = Math.min(1.0f, state.poisonAmount + 0.08f);
                BloodNetworking.sendToTracking(player, WoundPacket.poison(uuid, state.poisonAmount));
            }
        }

        // Washing runs before natural drying. A wound washed clean this tick is already dry and is
        // skipped by the drying pass.
        tickWashing(player);
        tickNaturalDry(player);
        tickScarExpiry(player);
        tickFireBurns(player);
        tickPendingFlows(player);
    }

    /** Washing, drying, scar expiry, flows and fire burns for woundable mobs. */
    public static void onLivingTick(FabricEvents.EntityEvt event) {
        Entity e = event.getEntity();
        // Players are ticked separately in onPlayerTick.
        if (!(e instanceof LivingEntity living) || living instanceof Player) return;
        if (living.level().isClientSide()) return;
        boolean hasState = serverStates.containsKey(living.getUUID());
        boolean onFire = living.getRemainingFireTicks() > 0;
        // Mobs are ticked only if they already have wounds or are burning, and only while they
        // count as woundable.
        if (!(hasState || onFire) || !isWoundableMob(living)) return;
        if (onFire && BloodConfig.mobWounds()) tickFireBurns(living);
        if (hasState) {
            tickWashing(living);
            tickNaturalDry(living);
            tickScarExpiry(living);
            tickPendingFlows(living);
        }
    }

    /** After {@code naturalDrySeconds}, every wet wound dries on its own — even without a bath or rain. */
    private static void tickNaturalDry(LivingEntity entity) {
        // Checked every 20 ticks, so a wound can dry up to one second later than
        // naturalDrySeconds.
        if (entity.level().getGameTime() % 20L != 0) return;
        if (entity.isInWater()) return; // bathing handles the faster case
        ServerEntityState state = serverStates.get(entity.getUUID());
        if (state == null) return;
        long now = entity.level().getGameTime();
        // Seconds to ticks at 20 ticks per second.
        long dryTicks = BloodConfig.naturalDrySeconds() * 20L;
        UUID uuid = entity.getUUID();
        for (ServerWound sw : state.wounds) {
            // Burns never dry by time; they only shrink through healing.
            if (sw.isDry || sw.record.category() == DamageCategory.BURN) continue;
            if (now - sw.createdTick < dryTicks) continue;
            sw.isDry = true;
            sw.dryTick = now;
            BloodNetworking.sendToTracking(entity, WoundPacket.wash(uuid, sw.record.woundId()));
        }
    }

    /** Dry wounds disappear after {@link #SCAR_PERSIST_TICKS}. */
    private static void tickScarExpiry(LivingEntity entity) {
        if (entity.level().getGameTime() % 40L != 0) return;
        ServerEntityState state = serverStates.get(entity.getUUID());
        if (state == null) return;
        long now = entity.level().getGameTime();
        UUID uuid = entity.getUUID();
        var it = state.wounds.iterator();
        while (it.hasNext()) {
            ServerWound sw = it.next();
            // The scar lifetime of 12,000 ticks counts from drying, not creation. Checking every
            // 40 ticks lets removal lag by up to 40 ticks.
            if (sw.isDry && sw.dryTick >= 0 && now - sw.dryTick > SCAR_PERSIST_TICKS) {
                BloodNetworking.sendToTracking(entity, WoundPacket.remove(uuid, sw.record.woundId()));
                it.remove();
            }
        }
    }

    /**
     * Instantly washes every wet wound (burns and bruises excepted), leaving a scar that expires over time.
     */
    static void washAll(LivingEntity entity) {
        ServerEntityState state = serverStates.get(entity.getUUID());
        if (state == null) return;
        long now = entity.level().getGameTime();
        for (ServerWound sw : state.wounds) {
            if (!sw.isDry && sw.record.category() != DamageCategory.BURN
                    && sw.record.category() != DamageCategory.BRUISE) {
                sw.isDry = true;
                // Washed wounds settle at one uniform scar severity.
                sw.severity = 0.25f;
                sw.dryTick = now;
                BloodNetworking.sendToTracking(entity, WoundPacket.wash(entity.getUUID(), sw.record.woundId()));
            }
        }
    }

    /** Cleaning a weapon also clears its blood. */
    static void cleanWeapon(ServerPlayer player) {
        BloodNetworking.sendToTracking(player, WoundPacket.bloodyWeapon(player.getUUID(), 0, ""));
    }

    /** Water and rain wash fresh wet wounds clean (ticked every 4 game-ticks). */
    private static void tickWashing(LivingEntity entity) {
        if (entity.level().getGameTime() % 4L != 0) return;
        boolean inWater = entity.isInWater();
        // Rain is checked one block above the feet. Standing in water takes precedence over rain.
        boolean inRain  = !inWater && entity.level().isRainingAt(entity.blockPosition().above());
        if (!inWater && !inRain) return;

        // Example: a 0.5 wound washes in 20 steps (80 ticks) in water, or in 63 steps (252 ticks)
        // in rain.
        float rate = inWater ? 0.025f : 0.008f; // per 4 ticks
        ServerEntityState state = serverStates.get(entity.getUUID());
        if (state == null) return;
        UUID uuid = entity.getUUID();
        for (ServerWound sw : state.wounds) {
            if (!sw.isDry && sw.record.category() != DamageCategory.BURN) {
                // In water only limbs whose sample point is inside water wash. A wader's legs
                // clean while the torso stays bloody.
                if (inWater && !isLimbSubmerged(entity, sw.record.limb())) continue;
                sw.severity = Math.max(0f, sw.severity - rate);
                if (sw.severity <= 0f) {
                    sw.isDry = true;
                    // A washed-clean wound keeps a faint, uniform scar.
                    sw.severity = 0.25f;
                    sw.dryTick = entity.level().getGameTime();
                    BloodNetworking.sendToTracking(entity, WoundPacket.wash(uuid, sw.record.woundId()));
                }
            }
        }
        // Poison washes at the same rate and is resent every 4 ticks while above 0.
        if (state.poisonAmount > 0f) {
            state.poisonAmount = Math.max(0f, state.poisonAmount - rate);
            BloodNetworking.sendToTracking(entity, WoundPacket.poison(uuid, state.poisonAmount));
        }
    }

    private static boolean isLimbSubmerged(LivingEntity entity, Limb limb) {
        // Samples water at a fixed fraction of the hitbox height per limb, from limbHeightFrac.
        double y = entity.getY() + entity.getBbHeight() * limbHeightFrac(limb);
        BlockPos bp = BlockPos.containing(entity.getX(), y, entity.getZ());
        return entity.level().getFluidState(bp).is(FluidTags.WATER);
    }

    private static float limbHeightFrac(Limb limb) {
        return switch (limb) {
            case HEAD -> 0.90f; case TORSO -> 0.55f;
            case RIGHT_ARM, LEFT_ARM -> 0.60f;
            case RIGHT_LEG, LEFT_LEG -> 0.20f;
        };
    }

    /** While a living entity is burning it gets a new burn at a steady rhythm. */
    private static void tickFireBurns(LivingEntity entity) {
        if (entity.getRemainingFireTicks() <= 0) return;
        // Burns are only added on ticks that are a multiple of the configured interval.
        if (entity.level().getGameTime() % BloodConfig.fireBurnIntervalTicks() != 0L) return;
        // Seeded from game time and entity
        Random rng = new Random(entity.level().getGameTime() ^ entity.getUUID().getLeastSignificantBits());

        Limb[] allLimbs = Limb.values();
        Limb randomLimb = allLimbs[rng.nextInt(allLimbs.length)];
        int randomFace = rng.nextInt(4);
        float randomU = 0.15f + rng.nextFloat() * 0.70f;
        float randomV = 0.15f + rng.nextFloat() * 0.70f;
        // Burn severity uses a random 0.5..2.0 damage run through the usual scale, times the burn
        // multiplier 1.3.
        float burnSev = scaleDamage(0.5f + rng.nextFloat() * 1.5f, entity.getMaxHealth()) * 1.3f;
        createWound(entity, randomLimb, randomFace, randomU, randomV, DamageCategory.BURN, burnSev);
    }

    private static void tickPendingFlows(LivingEntity entity) {
        List<PendingWound> flows = pendingWounds.get(entity.getUUID());
        if (flows == null || flows.isEmpty()) return;
        long gameTime = entity.level().getGameTime();
        Iterator<PendingWound> it = flows.iterator();
        while (it.hasNext()) {
            PendingWound pw = it.next();
            // The entry is removed before the wound is added. addWound doesn't touch
            // pendingWounds, so the iterator stays valid.
            if (gameTime >= pw.fireAt()) {
                it.remove();
                addWound(entity, pw.wound());
            }
        }
    }

    /** Sends a target's wound state to a player who starts tracking it; corpses get the owner's death snapshot. */
    public static void onStartTracking(FabricEvents.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        Entity target = event.getTarget();
        // Corpses get the owner's death snapshot instead of their own state. The clear is sent
        // first so a repeat tracking start doesn't duplicate wounds.
        if (CORPSE_MOD_LOADED && CorpseCompat.isCorpseEntity(target)) {
            UUID dead = CorpseCompat.ownerOf(target);
            if (dead == null) return;
            List<WoundRecord> snapshot = corpseSnapshots.get(dead);
            if (snapshot == null) return;
            BloodNetworking.sendToPlayer(watcher, WoundPacket.corpseClear(dead));
            for (WoundRecord record : snapshot) {
                BloodNetworking.sendToPlayer(watcher, WoundPacket.corpseAdd(dead, record));
            }
            return;
        }
        if (!(target instanceof LivingEntity living)) return;
        ServerEntityState state = serverStates.get(living.getUUID());
        if (state == null || state.wounds.isEmpty()) return;
        UUID uuid = living.getUUID();
        for (ServerWound sw : state.wounds) {
            BloodNetworking.sendToPlayer(watcher, WoundPacket.add(uuid, sw.record));
            // Wounds are re-added wet and then washed, because a record alone doesn't carry the
            // dry flag.
            if (sw.isDry) {
                BloodNetworking.sendToPlayer(watcher, WoundPacket.wash(uuid, sw.record.woundId()));
            }
        }
        // Poison at or below 0.01 isn't sent to new watchers.
        if (state.poisonAmount > 0.01f) {
            BloodNetworking.sendToPlayer(watcher, WoundPacket.poison(uuid, state.poisonAmount));
        }
    }

    /** Drops a mob's wound state once it leaves the world —
     *  never for players (handled by {@link #onPlayerLogoff}). */
    public static void onEntityLeave(FabricEvents.EntityLeave event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        // Players keep their state across level changes; logoff and respawn clear it.
        if (e instanceof Player || !(e instanceof LivingEntity)) return;
        UUID uuid = e.getUUID();
        serverStates.remove(uuid);
        pendingWounds.remove(uuid);
    }

    /** Respawned players start without wounds. */
    public static void onPlayerRespawn(FabricEvents.EntityEvt event) {
        Entity e = event.getEntity();
        if (e instanceof ServerPlayer p) clearEntity(p);
    }

    /** Re-syncs a joining player's wounds, poison, regeneration and the shared preset. */
    public static void onPlayerLogin(FabricEvents.EntityEvt event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;

        UUID uuid = player.getUUID();

        // Ensure state is registered
        ServerEntityState state = serverStates.computeIfAbsent(uuid, k -> new ServerEntityState());

        // Step 1: clear any stale wounds the client may still hold.
        BloodNetworking.sendToPlayer(player, WoundPacket.clear(uuid));

        // Step 2: re-add every currently-tracked wound.
        for (ServerWound sw : state.wounds) {
            BloodNetworking.sendToPlayer(player, WoundPacket.add(uuid, sw.record));
            if (sw.isDry) {
                BloodNetworking.sendToPlayer(player, WoundPacket.wash(uuid, sw.record.woundId()));
            }
        }

        // Sync poison
        if (state.poisonAmount > 0.01f) {
            BloodNetworking.sendToPlayer(player, WoundPacket.poison(uuid, state.poisonAmount));
        }

        // Sync regeneration and seed the tracking cache
        boolean hasRegen = player.hasEffect(Objects.requireNonNull(MobEffects.REGENERATION));
        lastRegenState.put(uuid, hasRegen);
        BloodNetworking.sendToPlayer(player, WoundPacket.regen(uuid, hasRegen));

        // Push the server-shared blood preset if one is configured and valid.
        String sharedPreset = BloodConfig.SERVER.sharedPreset.get();
        // Only a non-blank preset that BloodPreset decodes is sent, and it is sent trimmed.
        if (!sharedPreset.isBlank() && BloodPreset.decode(sharedPreset) != null) {
            BloodNetworking.sendToPlayer(player, WoundPacket.preset(uuid, sharedPreset.trim()));
        }
    }

    /**
     * Death gore for players and woundable mobs; with the Corpse mod, a dead player's
     * wet wounds are kept for the corpse.
     */
    public static void onLivingDeath(FabricEvents.LivingDeath event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;

        // ---- Death gore: intensity from wet wounds and body size --------------------------------------
        if ((dead instanceof ServerPlayer || isWoundableMob(dead))
                && dead.level() instanceof ServerLevel sl) {
            DamageSource src = event.getSource();
            float load = 0f;
            ServerEntityState state = serverStates.get(dead.getUUID());
            if (state != null) for (ServerWound sw : state.wounds)
                if (!sw.isDry) load += sw.severity;
            float bw = dead.getBbWidth(), bh = dead.getBbHeight();
            // Volume is relative to a 0.6 × 0.6 × 1.8 box (0.648), so a player-sized body gives
            // 1.0. It is clamped to 0.15..5 so tiny or huge mobs stay within range.
            float vol = Math.max(0.15f, Math.min(5f, (bw * bw * bh) / 0.648f));
            // Example: a player with wet severities summing to 1.0 gives (0.22 + 0.22) × √1 =
            // 0.44. Intensity never exceeds 2.5.
            float intensity = Math.min(2.5f, (0.22f + load * 0.22f) * (float) Math.sqrt(vol));
            if (BloodConfig.deathBlood() && !isFireDamage(src)) {
                Entity from = src.getDirectEntity() != null ? src.getDirectEntity() : src.getEntity();
                float dirX = 0, dirZ = 0;
                // Direction points from the killer to the body, so the spray is thrown away from
                // the hit. With no source entity it stays 0.
                if (from != null) { dirX = (float) (dead.getX() - from.getX()); dirZ = (float) (dead.getZ() - from.getZ()); }
                int seed = dead.getUUID().hashCode() ^ (int) dead.level().getGameTime();
                Identifier did = BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType());
                BloodNetworking.sendNear(sl, dead.position(),
                        new DeathGorePacket(
                                dead.getX(), dead.getY(), dead.getZ(), intensity, dirX, dirZ, seed,
                                did != null ? did.toString() : ""));
            }

            // Gore feedback for a player who killed by direct melee within 4 blocks.
            if (src.getEntity() instanceof ServerPlayer killer
                    && src.getDirectEntity() == killer && killer.distanceToSqr(dead) < 16.0) {
                BloodNetworking.sendToOnePlayer(killer, new GoreFeedbackPacket(0.6f + intensity * 0.4f));
            }
        }

        if (!CORPSE_MOD_LOADED) return;

        if (dead instanceof ServerPlayer player) {
            ServerEntityState state = serverStates.get(player.getUUID());
            if (state == null) return;

            // Snapshot the still-wet wounds for the corpse.
            List<WoundRecord> snapshot = new ArrayList<>();
            for (ServerWound sw : state.wounds) if (!sw.isDry) snapshot.add(sw.record);
            // With no wet wounds, nothing is sent, and any earlier snapshot for this player is
            // kept.
            if (snapshot.isEmpty()) return;

            UUID uuid = player.getUUID();
            // Snapshots are keyed by player UUID and never removed here; a later death with wet
            // wounds replaces them.
            corpseSnapshots.put(uuid, snapshot);
            BloodNetworking.sendToTracking(player, WoundPacket.corpseClear(uuid));
            for (WoundRecord record : snapshot) {
                BloodNetworking.sendToTracking(player, WoundPacket.corpseAdd(uuid, record));
            }
            return;
        }
    }

    public static void onPlayerLogoff(FabricEvents.EntityEvt event) {
        // Drops all three maps. Without this, the per-UUID entries would stay after the player
        // leaves.
        UUID uuid = event.getEntity().getUUID();
        serverStates.remove(uuid);
        pendingWounds.remove(uuid);
        lastRegenState.remove(uuid);
    }

    // -----------------------------------------------------------------------
    // Bullets — entry wound plus an optional exit wound
    // -----------------------------------------------------------------------

    /** Entity-based bullet impact: wound at the projectile's position/travel heading. */
    static void createBulletWound(LivingEntity victim, Entity bullet, boolean headshot, float damage) {
        createBulletWound(victim, bullet.position(), bullet.getDeltaMovement(), headshot, damage);
    }

    /**
     * Bullet wound from raw impact point + travel direction.
     * Entry always; exit only when the round was powerful enough to cross the body.
     */
    static void createBulletWound(LivingEntity victim, Vec3 impact, Vec3 vel, boolean headshot, float damage) {
        if (victim.level().isClientSide()) return;

        // Severity is the larger of the scaled damage × 1.15 and damage / 14, capped at 1. Example
        // on 20 health: 3 damage gives max(0.267, 0.214) = 0.267.
        float severity = Math.min(1.0f, Math.max(
                scaleDamage(damage, victim.getMaxHealth()) * 1.15f, damage / 14.0f));
        // The height is floored at 0.1 so a flat hitbox doesn't divide by zero.
        double relY = Math.max(0.0, Math.min(1.0, (impact.y - victim.getY()) / Math.max(0.1, victim.getBbHeight())));

        // Direction the bullet came from
        double vlen = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
        // The velocity is reversed so it points back toward the shooter. With no horizontal speed
        // it defaults to (0, 1).
        double tx = vlen > 1e-4 ? -vel.x / vlen : 0.0, tz = vlen > 1e-4 ? -vel.z / vlen : 1.0;
        double yaw = Math.toRadians(victim.yBodyRot);
        double rightX = -Math.cos(yaw), rightZ = -Math.sin(yaw);
        double facingX = -Math.sin(yaw), facingZ = Math.cos(yaw);
        double fwd = tx * facingX + tz * facingZ, lat = tx * rightX + tz * rightZ;
        int face; float normU;
        if      (fwd > 0.5)  { face = 0; normU = clampUv(0.5 + lat * 0.40); }
        else if (fwd < -0.5) { face = 1; normU = clampUv(0.5 - lat * 0.40); }
        else if (lat > 0)    { face = 2; normU = clampUv(0.5 + fwd * 0.40); }
        else                 { face = 3; normU = clampUv(0.5 - fwd * 0.40); }

        // Bullets land on the head, torso or legs, never the arms.
        Limb limb = headshot || relY > 0.833 ? Limb.HEAD
                : relY > 0.417 ? Limb.TORSO
                : lat > 0 ? Limb.RIGHT_LEG : Limb.LEFT_LEG;
        float normV = switch (limb) {
            case HEAD               -> clampUv(1.0 - (relY - 0.833) / 0.167);
            case TORSO, RIGHT_ARM, LEFT_ARM
                                    -> clampUv(1.0 - (relY - 0.417) / 0.416);
            default                 -> clampUv(1.0 - relY / 0.417);
        };

        createWound(victim, limb, face, normU, normV,
                DamageCategory.BULLET, severity, WoundShape.PUNCTURE);

        // -------- Exit wound: opposite face, mirrored U, slight drift --------
        // The damage needed grows with the body's thickness.
        float thickness = victim.getBbWidth() * (limb == Limb.HEAD ? 0.6f : 1.0f);
        // Example with width 0.6: the torso needs 7.6 damage to exit, the head 6.16.
        float needed = 4.0f + 6.0f * thickness;
        if (damage >= needed) {
            // The exit face is the opposite one: front and back swap, right and left swap.
            int exitFace = switch (face) { case 0 -> 1; case 1 -> 0; case 2 -> 3; default -> 2; };
            float exitU = clampUv(1.0 - normU + (victim.getRandom().nextFloat() - 0.5f) * 0.12f);
            float exitV = clampUv(normV + victim.getRandom().nextFloat() * 0.08f);
            // Exit severity is 1.3..1.8 × the entry severity, growing with the damage over the
            // threshold, and is capped at 1.
            float exitSev = Math.min(1.0f, severity * (1.3f + Math.min(0.5f, (damage - needed) / 20.0f)));
            createWound(victim, limb, exitFace, exitU, exitV,
                    DamageCategory.BULLET, exitSev, WoundShape.CHOP);
        }
    }

    /** Clamps to 0.05..0.95, the range used for U and V everywhere. */
    private static float clampUv(double v) { return (float) Math.max(0.05, Math.min(0.95, v)); }

    // -----------------------------------------------------------------------
    // Wound creation
    // -----------------------------------------------------------------------

    /** Creates a slash-shaped wound. */
    static void createWound(LivingEntity entity,
                            Limb limb, int faceIndex, float normU, float normV,
                            DamageCategory category, float severity) {
        createWound(entity, limb, faceIndex, normU, normV, category, severity, WoundShape.SLASH);
    }

    static void createWound(LivingEntity entity,
                            Limb limb, int faceIndex, float normU, float normV,
                            DamageCategory category, float severity,
                            WoundShape shape) {
        // First Aid is notified before the wound is stored, even if the cap later evicts it.
        FirstAidCompat.noteWound(entity, limb, normV, category);
        ServerEntityState state = serverStates.computeIfAbsent(entity.getUUID(), k -> new ServerEntityState());
        // Ids are masked to 15 bits, so they run 0..32767 and then wrap back to 0. Flow wounds
        // draw from the same counter when they are queued, not when they fire.
        int woundId = (state.nextId++) & 0x7FFF;
        long now = entity.level().getGameTime();
        // Multiplying the id by a large odd constant spreads consecutive ids across the int range
        // before mixing in the UUID hash and game time. Int overflow wraps silently, which is
        // harmless for a seed.
        int seed = (entity.getUUID().hashCode() ^ (woundId * 0x9E3779B9)) + (int) now;

        WoundRecord record = new WoundRecord(woundId, limb, faceIndex, normU, normV, category, severity, seed, shape);
        addWound(entity, record);
    }

    /**
     * Arrows always puncture. A thrown trident is matched by msgId because its direct entity isn't
     * the holder.
     */
    private static WoundShape weaponShape(DamageSource source) {
        Entity direct = source.getDirectEntity();
        Entity attacker = source.getEntity();
        if (direct instanceof AbstractArrow) return WoundShape.PUNCTURE;
        String msgId = source.getMsgId();
        if (msgId.equals("trident")) return WoundShape.SLASH;
        if (attacker instanceof LivingEntity living) {
            ItemStack weapon = living.getMainHandItem();
            if (weapon.is(ItemTags.AXES)) return WoundShape.CHOP;
            if (weapon.is(ItemTags.SWORDS)) return WoundShape.SLASH;
            if (weapon.getItem() instanceof TridentItem) return WoundShape.SLASH;
        }
        return WoundShape.SLASH;
    }

    private static void addWound(LivingEntity entity, WoundRecord record) {
        ServerEntityState state = serverStates.computeIfAbsent(entity.getUUID(), k -> new ServerEntityState());
        // At the cap the oldest wound is evicted, and only one per add.
        int cap = entity instanceof ServerPlayer ? BloodConfig.maxWoundsPlayer() : BloodConfig.maxWoundsMob();
        if (state.wounds.size() >= cap) {
            ServerWound evicted = state.wounds.remove(0);
            BloodNetworking.sendToTracking(entity, WoundPacket.remove(entity.getUUID(), evicted.record.woundId()));
        }
        ServerWound sw = new ServerWound(record, entity.level().getGameTime());
        state.wounds.add(sw);
        BloodNetworking.sendToTracking(entity, WoundPacket.add(entity.getUUID(), record));
    }

    /** Clears server-side wound state for an entity and notifies tracking clients. */
    static void clearEntity(LivingEntity entity) {
        // Also sends a clear, so tracking clients drop every mark at once instead of per wound.
        UUID uuid = entity.getUUID();
        serverStates.remove(uuid);
        pendingWounds.remove(uuid);
        lastRegenState.remove(uuid);
        BloodNetworking.sendToTracking(entity, WoundPacket.clear(uuid));
    }

    // -----------------------------------------------------------------------
    // Wound flow — blood runs down from a wound onto lower limbs
    // -----------------------------------------------------------------------

    /**
     * Queues wounds on the limbs below the wound; the delay grows with the distance
     * from the wound to the bottom of its face.
     */
    private static void scheduleWoundFlow(LivingEntity entity, Limb fromLimb, int faceIndex,
                                          float normU, float normV, float severity) {
        long now = entity.level().getGameTime();
        // Entries 2 and 3 of a face's UV entry are used as its width and height.
        int[] srcFace = Limb.FACE_UVS[fromLimb.index][faceIndex];
        int srcFaceW = srcFace[2];
        int srcFaceH = srcFace[3];
        long pixelsToBottom = (long) Math.ceil((1.0f - normV) * srcFaceH);
        // Example: V 0.5 on a face 12 tall gives ceil(6) = 6, so 6 × 2 + 5 = 17 ticks.
        long dripDelay = pixelsToBottom * 2L + 5L;
        List<PendingWound> flows = pendingWounds.computeIfAbsent(entity.getUUID(), k -> new ArrayList<>());

        switch (fromLimb) {
            case HEAD -> {
                int[] destFace = Limb.FACE_UVS[Limb.TORSO.index][faceIndex];
                // U is rescaled by the width ratio of the two faces and capped at 1.0, not 0.95.
                float destU = Math.min(1.0f, normU * srcFaceW / destFace[2]);
                flows.add(pendingWound(now + dripDelay, Limb.TORSO, faceIndex, destU, 0.05f, severity * 0.55f, entity));
            }
            case TORSO -> {
                if (faceIndex == 0 || faceIndex == 1) {
                    // U runs toward the right side on the front face and toward the left on the
                    // back, so U below 0.5 drips to the left leg first in front and to the right
                    // leg behind. The far leg gets a weaker flow 16 ticks later.
                    boolean rightSide = (normU < 0.5f) == (faceIndex == 1);
                    Limb    nearLeg = rightSide ? Limb.RIGHT_LEG : Limb.LEFT_LEG;
                    Limb    farLeg  = rightSide ? Limb.LEFT_LEG  : Limb.RIGHT_LEG;
                    // Remaps the half of the torso above the near leg to the full 0..1 width of
                    // that leg.
                    float   nearU   = normU < 0.5f ? normU / 0.5f   : (normU - 0.5f) / 0.5f;
                    float   farU    = 1.0f - nearU;
                    flows.add(pendingWound(now + dripDelay,       nearLeg, faceIndex, nearU, 0.05f, severity * 0.45f, entity));
                    flows.add(pendingWound(now + dripDelay + 16L, farLeg,  faceIndex, farU,  0.05f, severity * 0.20f, entity));
                }
                // Side wounds flow onto the arm on that side
                if (faceIndex == 2) {
                    // Face 2 is the right side, so it drips onto the right arm; face 3 drips onto
                    // the left arm.
                    flows.add(pendingWound(now + dripDelay, Limb.RIGHT_ARM, faceIndex, normU, 0.05f, severity * 0.15f, entity));
                }
                if (faceIndex == 3) {
                    flows.add(pendingWound(now + dripDelay, Limb.LEFT_ARM, faceIndex, normU, 0.05f, severity * 0.15f, entity));
                }
            }
            case RIGHT_ARM, LEFT_ARM -> {
                flows.add(pendingWound(now + dripDelay, Limb.TORSO, faceIndex, normU, 0.05f, severity * 0.10f, entity));
            }
            default -> {} // legs don't flow further
        }
    }

    private static PendingWound pendingWound(long fireAt, Limb limb, int faceIndex,
                                             float normU, float normV, float severity, LivingEntity entity) {
        ServerEntityState state = serverStates.computeIfAbsent(entity.getUUID(), k -> new ServerEntityState());
        // The id is taken now, when the flow is queued, so the seed uses the queueing tick.
        int woundId = (state.nextId++) & 0x7FFF;
        long now = entity.level().getGameTime();
        int seed = (entity.getUUID().hashCode() ^ (woundId * 0x9E3779B9)) + (int) now;
        return new PendingWound(fireAt, new WoundRecord(woundId, limb, faceIndex, normU, normV,
                DamageCategory.BLOOD, severity, seed,
                WoundShape.SLASH));
    }

    // -----------------------------------------------------------------------
    // Whitelist
    // -----------------------------------------------------------------------

    /**
     * True for living entities that should receive wounds when {@code mobWounds} is on:
     * profiled types always; otherwise every mob not blacklisted when {@code universalMobBlood}
     * is on, or only the configured extra mobs.
     */
    static boolean isWoundableMob(LivingEntity e) {
        // With mobWounds off, no mob is woundable, including profiled ones.
        if (!BloodConfig.mobWounds()) return false;
        if (MobWoundProfiles.supports(e.getType())) return true;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (id == null) return false;
        if (BloodConfig.universalMobBlood()) {
            return !BloodConfig.mobBloodBlacklist().contains(id.toString());
        }
        Set<String> extra = BloodConfig.extraWoundMobs();
        return !extra.isEmpty() && extra.contains(id.toString());
    }

    // -----------------------------------------------------------------------
    // Severity & weapon multipliers
    // -----------------------------------------------------------------------

    /** Non-linear severity scale (superlinear: heavy hits dominate) clamped to [0.04, 1.0]. */
    private static float scaleDamage(float damage, float maxHealth) {
        // The fraction is capped at 1, so overkill hits don't grow further. Example: 10 of 20
        // health gives 0.25 + 0.4 = 1.05, clamped to 1.0. The 0.04 floor means even a scratch
        // leaves a visible wound.
        float frac = Math.min(1.0f, damage / maxHealth);
        float scaled = (frac * frac * 5.0f) + (frac * 0.8f);
        return Math.max(0.04f, Math.min(1.0f, scaled));
    }

    /** Multiplier applied to wound severity based on damage source. */
    private static float weaponMultiplier(DamageSource source) {
        String msgId     = source.getMsgId();
        Entity direct    = source.getDirectEntity();
        Entity attacker  = source.getEntity();

        // Sources tagged as explosions take the fixed burn multiplier before this is called. This
        // branch is only reached when the msgId contains "explosion" but the tag is missing.
        if (msgId.contains("explosion"))
            return 2.5f;     // blast: massive severity

        if (msgId.equals("fall") || msgId.equals("flyIntoWall"))
            return 0.5f;     // blunt impact: modest severity

        if (msgId.equals("trident"))
            return 1.5f;     // thrown trident: deep piercing wounds

        if (direct instanceof AbstractArrow)
            return 1.0f;

        if (attacker instanceof LivingEntity liv) {
            ItemStack weapon = liv.getMainHandItem();
            if (weapon.is(ItemTags.AXES))   return 1.8f; // heavy impact: deep gaping wounds
            if (weapon.is(ItemTags.SWORDS))  return 1.2f; // sword: standard cut
            if (weapon.getItem() instanceof TridentItem) return 1.5f;
        }

        return 1.0f; // baseline — fist/mob melee
    }

    // -----------------------------------------------------------------------
    // Damage-type helpers
    // -----------------------------------------------------------------------

    private static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_LIGHTNING)
                || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypes.DRAGON_BREATH);
    }

    private static boolean isInternalDamage(DamageSource source) {
        // Evoker fangs always count as a physical hit
        Entity direct = source.getDirectEntity();
        // Checked first, so fangs still wound even if their source carries one of the tags below.
        if (direct instanceof EvokerFangs) return false;

        return source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_FREEZING)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypes.STARVE)
                || source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.SONIC_BOOM)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.DRY_OUT)
                || source.is(DamageTypes.OUTSIDE_BORDER)
                || source.is(DamageTypes.GENERIC_KILL)
                || source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    // -----------------------------------------------------------------------
    // Hit geometry helpers
    // -----------------------------------------------------------------------

    /** Where the attacker's 8-block look ray meets the victim's slightly inflated hitbox, or null. */
    private static Vec3 hitPoint(Entity origin, LivingEntity victim) {
        if (!(origin instanceof LivingEntity liv)) return null;
        Vec3 eye = liv.getEyePosition();
        Vec3 end = eye.add(liv.getLookAngle().scale(8.0));
        // The box is inflated by 0.15 so grazing look rays still count as a hit.
        return victim.getBoundingBox().inflate(0.15).clip(eye, end).orElse(null);
    }

    private static double hitRelativeHeight(Entity origin, LivingEntity victim) {
        if (origin == null) return 0.5;
        double hitY;
        if (origin instanceof LivingEntity liv) {
            Vec3 eye = liv.getEyePosition();
            Vec3 end = eye.add(liv.getLookAngle().scale(8.0));
            Optional<Vec3> clip = victim.getBoundingBox().inflate(0.15).clip(eye, end);
            // If the look ray misses, the attacker's eye height is used.
            hitY = clip.isPresent() ? clip.get().y : liv.getEyeY();
        } else {
            hitY = origin.getEyeY();
        }
        // The result is clamped to 0..1; 0 is the feet and 1 the top of the hitbox.
        return Math.max(0.0, Math.min(1.0, (hitY - victim.getY()) / victim.getBbHeight()));
    }

    private static Limb determineLimb(Entity origin, LivingEntity victim, double relY) {
        // With no source entity the torso is hit, with the random face chosen by the caller.
        if (origin == null) return Limb.TORSO;
        boolean right = isFromRight(origin, victim);

        if (relY > 0.833) return Limb.HEAD;
        if (relY > 0.417) {
            // Attacks that don't come from the front hit the arm on that side.
            Vec3 toOrigin = new Vec3(origin.getX() - victim.getX(), 0.0, origin.getZ() - victim.getZ());
            double dist2D = Math.sqrt(toOrigin.x * toOrigin.x + toOrigin.z * toOrigin.z);
            // Origins within 0.5 horizontally always hit the torso in this band.
            if (dist2D > 0.5) {
                double facingX = -Math.sin(Math.toRadians(victim.yBodyRot));
                double facingZ =  Math.cos(Math.toRadians(victim.yBodyRot));
                double dot = (toOrigin.x * facingX + toOrigin.z * facingZ) / dist2D;
                // More than 60° off the front hits the arm on the origin's side.
                if (dot < 0.5) return right ? Limb.RIGHT_ARM : Limb.LEFT_ARM;
            }
            return Limb.TORSO;
        }
        return right ? Limb.RIGHT_LEG : Limb.LEFT_LEG;
    }

    private static boolean isFromRight(Entity origin, LivingEntity victim) {
        double yawRad  = Math.toRadians(victim.yBodyRot);
        double rightX  = -Math.cos(yawRad);
        double rightZ  = -Math.sin(yawRad);
        // A positive projection on the right vector means the origin is on the victim's right.
        return (origin.getX() - victim.getX()) * rightX + (origin.getZ() - victim.getZ()) * rightZ > 0;
    }
}
