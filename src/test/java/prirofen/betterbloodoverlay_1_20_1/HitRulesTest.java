/*
 * Drives BloodHitHandler directly with server entities in a fresh overworld and captures every
 * WoundPacket it would send. The tests check which limb and face a hit picks, how torso blood
 * flows to the legs, how damage types map to categories and shapes, the wound cap, washing in
 * water, and removal on healing. capture() replaces ServerPlayNetworking.sent with a hook that
 * collects WoundPackets into the sent list. hit() clears that list, fires one LivingHurt event and
 * keeps only the ADD packets.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on, through BloodHitHandler on stand-in entities: what each hit, wash and heal sends. */
class HitRulesTest {
    /**
     * JUnit creates a new instance for each test by default, so each test gets its own server,
     * level, game time and sent list.
     */
    private final ServerLevel level = new MinecraftServer().overworld();
    private final List<WoundPacket> sent = new ArrayList<>();

    @BeforeEach
    void capture() {
        // Registering only when WoundPacket.TYPE is missing lets this run before every test
        // without registering the type twice.
        if (!PayloadTypeRegistry.clientboundPlay().has(WoundPacket.TYPE)) BloodNetworking.registerTypes();
        // Payloads that are not WoundPackets are dropped, so the tests see only wound traffic.
        ServerPlayNetworking.sent = (p, m) -> { if (m instanceof WoundPacket w) sent.add(w); };
    }

    private ServerPlayer player() {
        ServerPlayer p = new ServerPlayer(level, UUID.randomUUID(), "P");
        level.addFreshEntity(p);
        // The listener is not kept and its output is discarded; only its construction for p
        // matters here.
        new ServerGamePacketListenerImpl(p, b -> {});
        return p;
    }

    /**
     * Returns the entity it was given, so a placed entity can be passed straight into a call.
     */
    private <T extends Entity> T at(T e, double x, double y, double z) { e.setPos(x, y, z); level.addFreshEntity(e); return e; }

    /** The wounds one hit adds. */
    private List<WoundRecord> hit(LivingEntity victim, DamageType type, Entity by, float amount) {
        sent.clear();
        // The attacker is both the direct and the causing entity of the source, and the source has
        // no position of its own.
        BloodHitHandler.onLivingHurt(new FabricEvents.LivingHurt(victim, new DamageSource(type, by, by, null), amount));
        return sent.stream().filter(w -> w.type == WoundPacket.Type.ADD).map(w -> w.wound).toList();
    }

    private String limbAndFace(LivingEntity victim, double x, double y, double z) {
        // Takes the first ADD wound of a 4-damage arrow hit from the given point.
        WoundRecord w = hit(victim, DamageTypes.ARROW, at(EntityTypes.ARROW.create(level), x, y, z), 4f).get(0);
        return w.limb() + " " + w.faceIndex();
    }

    @Test
    void limbFollowsTheHitHeightAndSideAndFaceTheYaw() {
        ServerPlayer v = player();
        // Facing +Z (yaw 0), the right side is -X; an arrow counts from its own eye, 0.13 above it.
        assertEquals("HEAD 0", limbAndFace(v, 0, 1.55, 2));
        assertEquals("TORSO 0", limbAndFace(v, 0, 0.9, 2));
        // From -X, the player's right, the hit lands on the right arm, face 2. From -Z, behind, it
        // lands on the left arm, face 1.
        assertEquals("RIGHT_ARM 2", limbAndFace(v, -2, 0.9, 0));
        assertEquals("LEFT_ARM 1", limbAndFace(v, 0, 0.9, -2));
        // From +X at 0.2 high, the hit lands low on the left side: LEFT_LEG on face 3.
        assertEquals("LEFT_LEG 3", limbAndFace(v, 2, 0.2, 0));
        v.yBodyRot = 180;
        // Turning the body 180 degrees makes the same front shot land on face 1, so the face
        // follows yBodyRot.
        assertEquals("HEAD 1", limbAndFace(v, 0, 1.55, 2));
        // With no attacking entity to give a position, the wound falls on the torso.
        assertEquals(Limb.TORSO, hit(v, DamageTypes.GENERIC, null, 4f).get(0).limb());
    }

    @Test
    void torsoBloodFlowsFirstOntoTheLegOnTheHitSide() {
        ServerPlayer v = player();
        // Facing +Z the right side is -X: hits at the front right and (close, or it is the arm) at the back right.
        assertEquals(List.of(Limb.RIGHT_LEG, Limb.LEFT_LEG), flowLimbs(v, -0.3, 2));
        assertEquals(List.of(Limb.RIGHT_LEG, Limb.LEFT_LEG), flowLimbs(v, -0.1, -0.45));
    }

    /** The limbs that an arrow's torso wound flows onto, nearest first. */
    private List<Limb> flowLimbs(ServerPlayer v, double x, double z) {
        // Asserting TORSO first ensures the flow check really starts from a torso wound.
        assertEquals(Limb.TORSO, hit(v, DamageTypes.ARROW, at(EntityTypes.ARROW.create(level), x, 0.9, z), 4f).get(0).limb());
        sent.clear();
        // Moves game time 100 ticks ahead so the player tick sees time for the blood to flow. The
        // ADD packets that follow are the flowed wounds, in the order they are sent.
        level.gameTime += 100;
        BloodHitHandler.onPlayerTick(new FabricEvents.EntityEvt(v));
        return sent.stream().filter(w -> w.type == WoundPacket.Type.ADD).map(w -> w.wound.limb()).toList();
    }

    @Test
    void damageTypesChooseBurnsLegsBruisesOrSlashes() {
        ServerPlayer v = player(), attacker = at(new ServerPlayer(level, UUID.randomUUID(), "A"), 0, 0, 2);
        // Fire gives only burns. An explosion mixes burns with punctured blood. A 5-damage fall
        // gives both legs, right first.
        assertTrue(hit(v, DamageTypes.IN_FIRE, null, 4f).stream().allMatch(w -> w.category() == DamageCategory.BURN));
        List<WoundRecord> blast = hit(v, DamageTypes.EXPLOSION, null, 6f);
        assertTrue(blast.stream().anyMatch(w -> w.category() == DamageCategory.BURN));
        assertTrue(blast.stream().anyMatch(w -> w.category() == DamageCategory.BLOOD && w.shape() == WoundShape.PUNCTURE));
        List<WoundRecord> fall = hit(v, DamageTypes.FALL, null, 5f);
        assertEquals(List.of(Limb.RIGHT_LEG, Limb.LEFT_LEG), fall.stream().map(WoundRecord::limb).toList());
        // The second leg's severity is 80% of the first's; for example, 0.5 becomes 0.4.
        assertEquals(fall.get(0).severity() * 0.8f, fall.get(1).severity(), 1e-5);
        List<WoundRecord> fist = hit(v, DamageTypes.PLAYER_ATTACK, attacker, 2f);
        // A bare-handed 2-damage hit gives one bruise. An iron axe at 8 gives three CHOP wounds
        // and a BLOODY_WEAPON packet for the attacker.
        assertEquals(1, fist.size());
        assertEquals(DamageCategory.BRUISE, fist.get(0).category());
        attacker.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        List<WoundRecord> axe = hit(v, DamageTypes.PLAYER_ATTACK, attacker, 8f);
        assertEquals(3, axe.size());
        assertTrue(axe.stream().allMatch(w -> w.shape() == WoundShape.CHOP));
        assertTrue(sent.stream().anyMatch(w -> w.type == WoundPacket.Type.BLOODY_WEAPON && w.playerUUID.equals(attacker.getUUID())));
        // Magic and drowning add no wounds at all.
        assertTrue(hit(v, DamageTypes.MAGIC, null, 4f).isEmpty());
        assertTrue(hit(v, DamageTypes.DROWN, null, 4f).isEmpty());
    }

    @Test
    void theOldestWoundIsEvictedAtTheCap() {
        player();
        LivingEntity zombie = at(EntityTypes.ZOMBIE.create(level), 1, 0, 1);
        // Ids run from 0 to 12. Because sent is cleared each pass, only the 13th creation's
        // packets remain: a REMOVE of id 0 sent before the ADD of id 12. So this zombie holds at
        // most 12 wounds.
        for (int i = 0; i < 13; i++) {
            sent.clear();
            BloodHitHandler.createWound(zombie, Limb.TORSO, 0, 0.5f, 0.5f, DamageCategory.BLOOD, 0.5f);
        }
        assertEquals(List.of(WoundPacket.Type.REMOVE, WoundPacket.Type.ADD), sent.stream().map(w -> w.type).toList());
        assertEquals(0, sent.get(0).woundId);
        assertEquals(12, sent.get(1).wound.woundId());
    }

    @Test
    void waterWashesOnlySubmergedWetWounds() {
        player();
        LivingEntity zombie = at(EntityTypes.ZOMBIE.create(level), 0.5, 0, 0.5);
        // Both blood wounds start at 0.05. Only the right leg is at the water block placed at the
        // zombie's feet; the head is above it.
        BloodHitHandler.createWound(zombie, Limb.RIGHT_LEG, 0, 0.5f, 0.5f, DamageCategory.BLOOD, 0.05f);
        BloodHitHandler.createWound(zombie, Limb.HEAD, 0, 0.5f, 0.5f, DamageCategory.BLOOD, 0.05f);
        BloodHitHandler.createWound(zombie, Limb.LEFT_LEG, 0, 0.5f, 0.5f, DamageCategory.BURN, 0.05f);
        level.setBlock(BlockPos.containing(0.5, 0, 0.5), Blocks.WATER.defaultBlockState());
        zombie.inWater = true;
        sent.clear();
        // Game time steps through 4, 8 and 12 so that each tick falls on a wash step.
        for (long t = 4; t <= 12; t += 4) {
            level.gameTime = t;
            BloodHitHandler.onLivingTick(new FabricEvents.EntityEvt(zombie));
        }
        // 0.025 per 4 ticks: the wet leg wound is clean after two steps, the head is dry land, burns never wash.
        assertEquals(1, sent.size());
        assertEquals(WoundPacket.Type.WASH, sent.get(0).type);
        assertEquals(0, sent.get(0).woundId);
        sent.clear();
        BloodHitHandler.washAll(zombie);
        // washAll then washes only the remaining blood wound on the head (id 1). The burn (id 2)
        // is skipped again.
        assertEquals(List.of(1), sent.stream().map(w -> w.woundId).toList());
    }

    @Test
    void healingRemovesWetWoundsFirstAndBurnsSlowly() {
        ServerPlayer p = player();
        BloodHitHandler.createWound(p, Limb.LEFT_ARM, 0, 0.5f, 0.5f, DamageCategory.BLOOD, 0.5f);
        BloodHitHandler.washAll(p);
        BloodHitHandler.createWound(p, Limb.HEAD, 0, 0.5f, 0.5f, DamageCategory.BURN, 0.1f);
        BloodHitHandler.createWound(p, Limb.TORSO, 0, 0.5f, 0.5f, DamageCategory.BLOOD, 0.1f);
        BloodHitHandler.createWound(p, Limb.RIGHT_ARM, 0, 0.5f, 0.5f, DamageCategory.BLOOD, 0.3f);
        sent.clear();
        // Healing 4 of 20 takes 0.14 off: the wet 0.1 wound goes (at or below 0.04); the washed scar (0.25), the burn
        // (which loses 30% of that) and the wet 0.3 one stay; healing 8 more takes off 0.28 and ends them all.
        BloodHitHandler.fabricHeal(p, 4f);
        // Only the 0.1 torso wound (id 2) is removed. Wound ids here are 0 arm scar, 1 burn, 2
        // torso, 3 right arm.
        assertEquals(List.of(2), sent.stream().map(w -> w.woundId).toList());
        sent.clear();
        BloodHitHandler.fabricHeal(p, 8f);
        // Over both heals the burn loses 0.042 + 0.084 and drops from 0.1 to 0.016. The 0.3 wound
        // and the 0.25 scar each lose 0.42.
        assertEquals(List.of(0, 1, 3), sent.stream().map(w -> w.woundId).toList());
    }
}
