/*
 * Supplies, per entity type, a texture size, a tint and the texture rectangles a wound may be
 * drawn on for each Limb. Each rectangle table holds four [u, v, sizeX, sizeY] entries for one
 * model cube. Private builders group the tables into immutable Limb-to-site maps, and a static
 * block binds those maps into MobProfile instances keyed by EntityType, some of them shared
 * between types. get, supports and supportedTypes read that registry, while PLAYER is kept apart
 * from it.
 */
package prirofen.betterbloodoverlay_1_20_1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

/** Per-mob wound-site definitions, expressed as {@code [u, v, sizeX, sizeY]} face-UV rectangles. */
public class MobWoundProfiles {

    /**
     * part names the cube and faceUvs holds its four rectangles; the array is held by reference,
     * so sites built from the same table share one array.
     */
    public record WoundSite(String part, int[][] faceUvs) {}
    /**
     * texW and texH give the texture width and height the rectangles are laid out within. The
     * three tint components are 0.62, 0.80 and 0.80 for the undead types registered below and 1
     * for every other profile.
     */
    public record MobProfile(int texW, int texH, Map<Limb, List<WoundSite>> sites,
                             float tintR, float tintG, float tintB) {}

    // Vanilla humanoid cubes
    private static final int[][] HUM_HEAD  = { {8,8,8,8},  {24,8,8,8},  {0,8,8,8},  {16,8,8,8}  };
    /**
     * The four body rectangles sit on row 20 at u 20, 32, 16 and 28: two 8 wide and two 4 wide,
     * all 12 tall.
     */
    private static final int[][] HUM_BODY  = { {20,20,8,12},{32,20,8,12},{16,20,4,12},{28,20,4,12} };
    private static final int[][] HUM_ARM   = { {44,20,4,12},{52,20,4,12},{40,20,4,12},{48,20,4,12} };
    private static final int[][] HUM_LEG   = { {4,20,4,12}, {12,20,4,12}, {0,20,4,12}, {8,20,4,12}  };
    /**
     * These left-limb tables sit at v 52, below the matching right-limb tables at v 20; only
     * piglinSites uses them.
     */
    private static final int[][] PLR_LARM  = { {36,52,4,12},{44,52,4,12},{32,52,4,12},{40,52,4,12} }; // 64x64 left arm
    private static final int[][] PLR_LLEG  = { {20,52,4,12},{28,52,4,12},{16,52,4,12},{24,52,4,12} }; // 64x64 left leg

    // Piglin-family (human limbs + piglin head)
    private static final int[][] PIG_HEAD  = { {8,8,10,8}, {26,8,10,8}, {0,8,8,8}, {18,8,8,8} };

    // Villager-family body and limb cubes live at y=26 in the 64x64 layout
    private static final int[][] VIL_HEAD  = { {8,8,8,10}, {24,8,8,10}, {0,8,8,10}, {16,8,8,10} }; // deep head cube
    private static final int[][] VIL_BODY  = { {22,26,8,12},{36,26,8,12},{16,26,6,12},{30,26,6,12} }; // broad body
    private static final int[][] VIL_LEG   = { {4,26,4,12}, {12,26,4,12}, {0,26,4,12}, {8,26,4,12}  };
    // Villager crossed arms
    private static final int[][] VIL_ARMS  = { {48,26,4,8}, {56,26,4,8}, {44,26,4,8}, {52,26,4,8} };
    // Zombie villager: separate 4x12 arms at y=26
    private static final int[][] ZVIL_ARM  = { {48,26,4,12},{56,26,4,12},{44,26,4,12},{52,26,4,12} };
    // Illager arms at y=50
    private static final int[][] ILL_ARM   = { {44,50,4,12},{52,50,4,12},{40,50,4,12},{48,50,4,12} };

    // Enderman (64x32 texture)
    private static final int[][] END_BODY  = { {36,20,8,12},{48,20,8,12},{32,20,4,12},{44,20,4,12} };
    /**
     * Each limb face is 2 wide and 30 tall starting at v 2, so it ends exactly at the 32-pixel
     * bottom edge of the declared enderman texture.
     */
    private static final int[][] END_LIMB  = { {58,2,2,30}, {62,2,2,30}, {56,2,2,30}, {60,2,2,30} }; // long slim limb

    // --- builders -----------------------------------------------------------------------------

    private static Map<Limb, List<WoundSite>> humanoidLegacySites() {
        // Map.of yields an immutable map that rejects duplicate keys, so no builder may repeat a
        // limb. Left and right limbs here reuse the same arm and leg tables, so a wound on either
        // side lands on the same texture area.
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", HUM_HEAD)),
                Limb.TORSO, List.of(new WoundSite("body", HUM_BODY)),
                Limb.RIGHT_ARM, List.of(new WoundSite("right_arm", HUM_ARM)),
                Limb.LEFT_ARM, List.of(new WoundSite("left_arm", HUM_ARM)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", HUM_LEG)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", HUM_LEG)));
    }

    /**
     * The left arm and leg instead take the v-52 tables, and the head takes PIG_HEAD, whose first
     * two faces are 10 wide rather than 8.
     */
    private static Map<Limb, List<WoundSite>> piglinSites() { // right arm shares the humanoid arm
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", PIG_HEAD)),
                Limb.TORSO, List.of(new WoundSite("body", HUM_BODY)),
                Limb.RIGHT_ARM, List.of(new WoundSite("right_arm", HUM_ARM)),
                Limb.LEFT_ARM, List.of(new WoundSite("left_arm", PLR_LARM)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", HUM_LEG)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", PLR_LLEG)));
    }

    /**
     * Head, body and legs match villagerSites, but each arm gets the 4x12 ZVIL_ARM cube instead of
     * the 4x8 crossed-arms cube.
     */
    private static Map<Limb, List<WoundSite>> zombieVillagerSites() {
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", VIL_HEAD)),
                Limb.TORSO, List.of(new WoundSite("body", VIL_BODY)),
                Limb.RIGHT_ARM, List.of(new WoundSite("right_arm", ZVIL_ARM)),
                Limb.LEFT_ARM, List.of(new WoundSite("left_arm", ZVIL_ARM)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", VIL_LEG)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", VIL_LEG)));
    }

    /**
     * Both arm limbs resolve to one site named arms on VIL_ARMS, so a hit on either arm marks the
     * same crossed-arms rectangles.
     */
    private static Map<Limb, List<WoundSite>> villagerSites() {
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", VIL_HEAD)),
                Limb.TORSO, List.of(new WoundSite("body", VIL_BODY)),
                Limb.RIGHT_ARM, List.of(new WoundSite("arms", VIL_ARMS)),
                Limb.LEFT_ARM, List.of(new WoundSite("arms", VIL_ARMS)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", VIL_LEG)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", VIL_LEG)));
    }

    /**
     * Each arm limb lists two sites, crossed arms first and the v-50 arm cube second, so one arm
     * limb maps to both regions; left and right share ILL_ARM.
     */
    private static Map<Limb, List<WoundSite>> illagerSites() { // crossed arms + the separate arm cubes
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", VIL_HEAD)),
                Limb.TORSO, List.of(new WoundSite("body", VIL_BODY)),
                Limb.RIGHT_ARM, List.of(new WoundSite("arms", VIL_ARMS), new WoundSite("right_arm", ILL_ARM)),
                Limb.LEFT_ARM, List.of(new WoundSite("arms", VIL_ARMS), new WoundSite("left_arm", ILL_ARM)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", VIL_LEG)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", VIL_LEG)));
    }

    /**
     * Reuses the humanoid head rectangles, takes the enderman body, and gives all four limbs the
     * single END_LIMB table.
     */
    private static Map<Limb, List<WoundSite>> endermanSites() {
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", HUM_HEAD)),
                Limb.TORSO, List.of(new WoundSite("body", END_BODY)),
                Limb.RIGHT_ARM, List.of(new WoundSite("right_arm", END_LIMB)),
                Limb.LEFT_ARM, List.of(new WoundSite("left_arm", END_LIMB)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", END_LIMB)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", END_LIMB)));
    }

    // --- player & its overlay layers ----------------------------------------------------------

    private static final int[][] OVL_HAT     = { {40,8,8,8},{56,8,8,8},{32,8,8,8},{48,8,8,8} };
    /**
     * Outer-layer tables sit beside their inner cubes: the hat is the head shifted 32 to the
     * right, and the jacket, right sleeve and right pants are the body, arm and leg shifted 16
     * down.
     */
    private static final int[][] OVL_JACKET  = { {20,36,8,12},{32,36,8,12},{16,36,4,12},{28,36,4,12} };
    private static final int[][] OVL_RSLEEVE = { {44,36,4,12},{52,36,4,12},{40,36,4,12},{48,36,4,12} };
    /**
     * On row 52 the left sleeve sits 16 to the right of the left arm, while the left pants sit 16
     * to the left of the left leg.
     */
    private static final int[][] OVL_LSLEEVE = { {52,52,4,12},{60,52,4,12},{48,52,4,12},{56,52,4,12} };
    private static final int[][] OVL_RPANTS  = { {4,36,4,12},{12,36,4,12},{0,36,4,12},{8,36,4,12} };
    private static final int[][] OVL_LPANTS  = { {4,52,4,12},{12,52,4,12},{0,52,4,12},{8,52,4,12} };

    /**
     * Each limb gets its inner cube from Limb.FACE_UVS, indexed 0 to 5 in the order HEAD, TORSO,
     * RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG, followed by its outer-layer site.
     */
    private static Map<Limb, List<WoundSite>> playerSites() {
        return Map.of(
                Limb.HEAD, List.of(new WoundSite("head", Limb.FACE_UVS[0]), new WoundSite("hat", OVL_HAT)),
                Limb.TORSO, List.of(new WoundSite("body", Limb.FACE_UVS[1]), new WoundSite("jacket", OVL_JACKET)),
                Limb.RIGHT_ARM, List.of(new WoundSite("right_arm", Limb.FACE_UVS[2]), new WoundSite("right_sleeve", OVL_RSLEEVE)),
                Limb.LEFT_ARM, List.of(new WoundSite("left_arm", Limb.FACE_UVS[3]), new WoundSite("left_sleeve", OVL_LSLEEVE)),
                Limb.RIGHT_LEG, List.of(new WoundSite("right_leg", Limb.FACE_UVS[4]), new WoundSite("right_pants", OVL_RPANTS)),
                Limb.LEFT_LEG, List.of(new WoundSite("left_leg", Limb.FACE_UVS[5]), new WoundSite("left_pants", OVL_LPANTS)));
    }

    /**
     * Declared below the OVL tables because static fields initialise in textual order; placed
     * above them, playerSites would read null arrays. PLAYER is never entered in PROFILES, so get
     * and supports do not cover it.
     */
    public static final MobProfile PLAYER = new MobProfile(64, 64, playerSites(), 1f, 1f, 1f);

    /**
     * Filled once by the static block below, then only read through get, supports and
     * supportedTypes.
     */
    private static final Map<EntityType<?>, MobProfile> PROFILES = new HashMap<>();
    static {
        // Undead
        MobProfile zombie = new MobProfile(64, 64, humanoidLegacySites(), 0.62f, 0.80f, 0.80f);
        // One zombie profile instance serves three types, so all three share the same site lists
        // and tint.
        PROFILES.put(EntityTypes.ZOMBIE, zombie);
        PROFILES.put(EntityTypes.HUSK, zombie);
        PROFILES.put(EntityTypes.DROWNED, zombie);
        // The zombie villager needs its own profile because its cubes follow the villager layout
        // rather than the humanoid one.
        PROFILES.put(EntityTypes.ZOMBIE_VILLAGER, new MobProfile(64, 64, zombieVillagerSites(), 0.62f, 0.80f, 0.80f));
        // Piglins
        MobProfile piglin = new MobProfile(64, 64, piglinSites(), 1f, 1f, 1f);
        PROFILES.put(EntityTypes.PIGLIN, piglin);
        PROFILES.put(EntityTypes.PIGLIN_BRUTE, piglin);
        // Built from the same piglin sites as the piglin profile, differing only in its undead
        // tint.
        PROFILES.put(EntityTypes.ZOMBIFIED_PIGLIN, new MobProfile(64, 64, piglinSites(), 0.62f, 0.80f, 0.80f));
        // Villagers & hostile-ish NPCs
        MobProfile villager = new MobProfile(64, 64, villagerSites(), 1f, 1f, 1f);
        PROFILES.put(EntityTypes.VILLAGER, villager);
        PROFILES.put(EntityTypes.WANDERING_TRADER, villager);
        // The witch reuses the villager sites but declares a 64x128 texture, unlike the shared
        // 64x64 villager profile.
        PROFILES.put(EntityTypes.WITCH, new MobProfile(64, 128, villagerSites(), 1f, 1f, 1f));
        MobProfile illager = new MobProfile(64, 64, illagerSites(), 1f, 1f, 1f);
        PROFILES.put(EntityTypes.VINDICATOR, illager);
        PROFILES.put(EntityTypes.PILLAGER, illager);
        PROFILES.put(EntityTypes.EVOKER, illager);
        PROFILES.put(EntityTypes.ILLUSIONER, illager);
        // Other humanoid
        PROFILES.put(EntityTypes.ENDERMAN, new MobProfile(64, 32, endermanSites(), 1f, 1f, 1f));
    }

    /**
     * An unregistered type yields null, as HashMap.get does for an absent key, so a null result
     * means no profile.
     */
    public static MobProfile get(EntityType<?> type) {
        return PROFILES.get(type);
    }

    public static boolean supports(EntityType<?> type) {
        return PROFILES.containsKey(type);
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public static Set<EntityType<?>> supportedTypes() {
        return PROFILES.keySet();
    }
}
