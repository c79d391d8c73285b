/*
 * Checks the blood layers BloodOverlayRenderer.onRendererCreated attaches to each entity type,
 * using the renderers built by EntityRenderers. It also checks how resolvePart maps part names to
 * model parts, where MeshBloodLayer.renderWounds places wounds by casting rays at cubes, which
 * armour slot covers each limb, and how computeAlpha sets opacity. The static RENDERERS map is
 * shared by the layer and part tests, so every lookup sees the same renderer instances. wound()
 * builds client wounds with a fixed id, centre, seed and shape, so only limb, face, category and
 * severity vary between cases.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The rules the entity layers rest on: layer choice, part resolution, the ray hit on cubes, armour slots, alpha. */
class EntityLayerRulesTest {
    /**
     * Built once for the class. The casts in layers() and partNamesResolveByModelKind assume that
     * the entry for every type used here is a LivingEntityRenderer.
     */
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = EntityRenderers.createEntityRenderers();

    private static List<String> layers(EntityType<?> type) {
        List<String> out = new ArrayList<>();
        // Records the simple class name of each layer as the callback receives it, so the
        // assertions check both which layers are added and their order.
        BloodOverlayRenderer.onRendererCreated(type, (LivingEntityRenderer<?, ?, ?>) RENDERERS.get(type), l -> out.add(l.getClass().getSimpleName()));
        return out;
    }

    /**
     * Every wound made here has id 1, centre (0.5, 0.5), seed 7, the SLASH shape and the PLAYER
     * profile. The three middle constructor arguments are passed as null.
     */
    private static WoundStore.ClientWound wound(Limb limb, int face, DamageCategory cat, float severity) {
        return new WoundStore.ClientWound(new WoundRecord(1, limb, face, 0.5f, 0.5f, cat, severity, 7, WoundShape.SLASH), null, null, null, MobWoundProfiles.PLAYER);
    }

    @Test
    void eachRendererGetsTheLayersOfItsKind() {
        assertEquals(List.of("BloodLayer", "ArmorBloodLayer"), layers(EntityTypes.PLAYER));
        assertEquals(List.of("MobBloodLayer", "ArmorBloodLayer"), layers(EntityTypes.ZOMBIE));
        // Humanoid without a profile (skeleton), profile without a humanoid model (villager), neither (pig).
        assertEquals(List.of("MobBloodLayer", "ArmorBloodLayer"), layers(EntityTypes.SKELETON));
        // The villager loses ArmorBloodLayer and the pig gets only MeshBloodLayer. The next two
        // lines tie the mesh choice to membership in MESH_TYPES.
        assertEquals(List.of("MobBloodLayer"), layers(EntityTypes.VILLAGER));
        assertEquals(List.of("MeshBloodLayer"), layers(EntityTypes.PIG));
        assertTrue(BloodOverlayRenderer.MESH_TYPES.contains(EntityTypes.PIG));
        assertFalse(BloodOverlayRenderer.MESH_TYPES.contains(EntityTypes.VILLAGER));
    }

    @Test
    void partNamesResolveByModelKind() throws Exception {
        // resolvePart is private, so it is fetched by reflection. It is invoked with a null
        // receiver, which works because the method is static.
        Method resolve = BloodOverlayRenderer.class.getDeclaredMethod("resolvePart", EntityModel.class, String.class);
        resolve.setAccessible(true);
        PlayerModel player = ((LivingEntityRenderer<?, ?, PlayerModel>) RENDERERS.get(EntityTypes.PLAYER)).getModel();
        EntityModel<?> zombie = ((LivingEntityRenderer<?, ?, ?>) RENDERERS.get(EntityTypes.ZOMBIE)).getModel();
        EntityModel<?> villager = ((LivingEntityRenderer<?, ?, ?>) RENDERERS.get(EntityTypes.VILLAGER)).getModel();
        // On the player model a name maps to the matching field. On the villager, names resolve
        // through root().getChild, and unknown names such as hat or tail return null rather than
        // throwing.
        assertSame(player.rightSleeve, resolve.invoke(null, player, "right_sleeve"));
        assertSame(player.leftLeg, resolve.invoke(null, player, "left_leg"));
        assertSame(((net.minecraft.client.model.HumanoidModel<?>) zombie).head, resolve.invoke(null, zombie, "head"));
        assertNull(resolve.invoke(null, zombie, "hat"));
        assertSame(villager.root().getChild("arms"), resolve.invoke(null, villager, "arms"));
        assertNull(resolve.invoke(null, villager, "tail"));
    }

    @Test
    void woundsRayHitTheNearestCubeFaceElseFallBackToTheBand() {
        LivingEntity pig = new LivingEntity(EntityTypes.PIG, new ClientLevel());
        // A body cube (1 block) and a head cube in front of it along +z (front).
        List<MeshBloodLayer.Box> cubes = List.of(
                MeshBloodLayer.Box.of(new Matrix4f(), new Matrix3f(), new float[] {-8, -8, -8}, new float[] {8, 8, 8}),
                MeshBloodLayer.Box.of(new Matrix4f(), new Matrix3f(), new float[] {-4, -8, 8}, new float[] {4, 8, 12}));
        // These vectors fix the body frame: front is +z, right is +x, and the feet at (0, -0.5, 0)
        // are the origin the rays are cast from.
        Vector3f up = new Vector3f(0, 1, 0), front = new Vector3f(0, 0, 1), right = new Vector3f(1, 0, 0);
        WoundStore.ClientWound fromFront = wound(Limb.TORSO, 0, DamageCategory.BLOOD, 0.8f), fromRight = wound(Limb.TORSO, 2, DamageCategory.BLOOD, 0.8f);
        BloodBuffers buf = new BloodBuffers();
        MeshBloodLayer.renderWounds(buf, 0, 0, pig, List.of(fromFront, fromRight), cubes, up, front, right, new Vector3f(0, -0.5f, 0));
        // The front ray meets the head cube's +z face at z = 12 before it could reach the body's
        // face at z = 8. So box 1, axis 2 and sign +1 are recorded: the nearest face along the ray
        // wins.
        assertEquals(1, fromFront.meshBox);
        assertEquals(2, fromFront.meshAxis);
        assertEquals(1f, fromFront.meshSign);
        assertEquals(12f, fromFront.meshP[2], 1e-4);
        // Face 2 comes in along the right vector (+x). Only the body cube reaches x = 8, so box 0
        // on axis 0 is hit at x = 8.
        assertEquals(0, fromRight.meshBox);
        assertEquals(0, fromRight.meshAxis);
        assertEquals(8f, fromRight.meshP[0], 1e-4);
        assertFalse(buf.isEmpty());
        // Feet far above the cubes: every ray misses, the splat still lands on a cube of the band.
        WoundStore.ClientWound missed = wound(Limb.TORSO, 0, DamageCategory.BLOOD, 0.8f);
        BloodBuffers fallback = new BloodBuffers();
        MeshBloodLayer.renderWounds(fallback, 0, 0, pig, List.of(missed), cubes, up, front, right, new Vector3f(0, 10, 0));
        // A miss shows as meshP staying null, while the fallback still fills the buffer.
        assertNull(missed.meshP);
        assertFalse(fallback.isEmpty());
    }

    @Test
    void armourSlotsCoverTheirLimbsAndAlphaFollowsTheCategory() {
        // Head armour covers only HEAD, the chest slot covers the torso and both arms, and the
        // legs slot covers both legs.
        assertSame(EquipmentSlot.HEAD, WoundStore.armorSlot(Limb.HEAD));
        for (Limb l : new Limb[] {Limb.TORSO, Limb.RIGHT_ARM, Limb.LEFT_ARM}) assertSame(EquipmentSlot.CHEST, WoundStore.armorSlot(l));
        for (Limb l : new Limb[] {Limb.RIGHT_LEG, Limb.LEFT_LEG}) assertSame(EquipmentSlot.LEGS, WoundStore.armorSlot(l));

        // All four wounds share severity 0.4, so only the category differs: BLOOD and BRUISE give
        // 0.7, BURN gives 0.88 and BULLET gives 0.92.
        assertEquals(0.7f, BloodOverlayRenderer.computeAlpha(wound(Limb.HEAD, 0, DamageCategory.BLOOD, 0.4f)), 1e-6);
        assertEquals(0.88f, BloodOverlayRenderer.computeAlpha(wound(Limb.HEAD, 0, DamageCategory.BURN, 0.4f)), 1e-6);
        assertEquals(0.70f, BloodOverlayRenderer.computeAlpha(wound(Limb.HEAD, 0, DamageCategory.BRUISE, 0.4f)), 1e-6);
        assertEquals(0.92f, BloodOverlayRenderer.computeAlpha(wound(Limb.HEAD, 0, DamageCategory.BULLET, 0.4f)), 1e-6);
        WoundStore.ClientWound w = wound(Limb.HEAD, 0, DamageCategory.BURN, 0.4f);
        w.isDry = true;
        // Once marked dry, the same burn drops from 0.88 to 0.35.
        assertEquals(0.35f, BloodOverlayRenderer.computeAlpha(w), 1e-6);
        w.scarAt = 100;
        // Half the scar fade time after scarAt, the dry 0.35 has halved to 0.175.
        assertEquals(0.175f, BloodOverlayRenderer.computeAlpha(w, 100 + WoundStore.scarFadeTicks() / 2), 1e-3);
        WoundStore.ClientWound smear = wound(Limb.RIGHT_ARM, 0, DamageCategory.BLOOD, 0.4f);
        smear.smear = true;
        // A smear starts at 0.62 at tick 0 and is fully transparent at smearLifeTicks().
        assertEquals(0.62f, BloodOverlayRenderer.computeAlpha(smear, 0), 1e-6);
        assertEquals(0f, BloodOverlayRenderer.computeAlpha(smear, WoundStore.smearLifeTicks()), 1e-6);
    }
}
