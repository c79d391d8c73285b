/*
 * Draws wound, smear and poison textures over living-entity models on the client, reading wound
 * lists from WoundStore. onRendererCreated picks the layers for each renderer: player layers for
 * avatar renderers, a mesh layer for types with neither a wound profile nor a humanoid model, and
 * a mob layer otherwise. Each layer's submit gathers the entity's wounds and hands them to
 * renderWounds, which maps each wounded limb to model parts through the wound's profile, then
 * submits one fresh BloodBuffers per call. Opacity is computeAlpha times fadeIn, with scars and
 * smears fading out over game time. A separate first-person path, afterHand into
 * renderFirstPersonArm, draws arm blood onto the held arm and its sleeve, while geckoTick drives
 * the AzureLib and GeckoLib scans.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class BloodOverlayRenderer {

    /**
     * Poison animation: four frames, each shown for 15 ticks, so the last frame is reached after
     * 45 ticks and then held.
     */
    private static final int NUM_FRAMES    = 4;
    private static final int TICKS_PER_FRAME = 15;

    /**
     * Checked once at class load; in BloodLayer it short-circuits the corpse check so CorpseCompat
     * is only called when that mod is present.
     */
    private static final boolean CORPSE_MOD_LOADED = FabricLoader.getInstance().isModLoaded("corpse");
    private static final Identifier[] POISON_TEXTURES   = buildPoisonTextures();

    /**
     * Builds one texture identifier per poison frame, indexed by the value poisonFrame returns (0
     * to NUM_FRAMES - 1).
     */
    private static Identifier[] buildPoisonTextures() {
        Identifier[] textures = new Identifier[NUM_FRAMES];
        for (int i = 0; i < NUM_FRAMES; i++) {
            textures[i] = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1",
                    "textures/overlay/blood_poison_" + i + ".png");
        }
        return textures;
    }

    // Entity types that got the mesh-fallback layer.
    static final java.util.Set<net.minecraft.world.entity.EntityType<?>> MESH_TYPES =
            java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * GECKO and AZURE are tri-state: null until geckoTick first checks whether the mod is loaded,
     * then true, or false once the mod is absent or its scan has thrown.
     */
    private static Boolean GECKO;
    private static Boolean AZURE;

    /**
     * Order of checks matters: avatar renderers always get the player layer plus the armor layer;
     * otherwise a type with no MobWoundProfiles entry and a non-humanoid model gets the mesh layer
     * and is recorded in MESH_TYPES; everything else gets MobBloodLayer, with ArmorBloodLayer
     * added only for humanoid models.
     */
    public static void onRendererCreated(EntityType<?> type,
            net.minecraft.client.renderer.entity.LivingEntityRenderer renderer,
            java.util.function.Consumer<net.minecraft.client.renderer.entity.layers.RenderLayer> add) {

        if (renderer instanceof AvatarRenderer avatarRenderer) {
            add.accept(new BloodLayer(avatarRenderer));
            add.accept(new ArmorBloodLayer<>(avatarRenderer));
        } else if (!MobWoundProfiles.supports(type) && !(renderer.getModel() instanceof HumanoidModel)) {
            // No part-name profile and no humanoid model: fall back to the mesh overlay layer.
            add.accept(new MeshBloodLayer<>(renderer));
            MESH_TYPES.add(type);
        } else {
            add.accept(new MobBloodLayer<>(renderer));
            if (renderer.getModel() instanceof HumanoidModel) {
                add.accept(new ArmorBloodLayer<>(renderer));
            }
        }
    }

    /**
     * Shared client tick: scans for AzureLib and GeckoLib renderers when those
     * mods are loaded; a compat is disabled after its first failure.
     */
    static void geckoTick(net.minecraft.client.Minecraft mc) {
        // The loaded check is made lazily on the first call and cached in the field.
        if (AZURE == null) {
            AZURE = net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("azurelib");
        }
        if (AZURE) {
            try {
                int n = AzureCompat.scan(mc);
                // A negative count means nothing to report, so only non-negative counts are
                // logged.
                if (n >= 0) {
                    LogUtils.getLogger().info("[BetterBloodOverlay] AzureLib wounds on {} entity renderers", n);
                }
            } catch (Throwable t) {
                // Setting the flag to false rather than null keeps it off for the rest of the
                // session, since the loaded check above only runs while the field is null.
                AZURE = false;
                LogUtils.getLogger().warn("[BetterBloodOverlay] AzureLib compat disabled: {}", t.toString());
            }
        }
        if (GECKO == null) {
            GECKO = net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("geckolib");
        }
        // Returning here ends the tick; the AzureLib branch above has already run regardless of
        // GeckoLib.
        if (!GECKO) return;
        try {
            int n = GeckoCompat.scan(mc);
            if (n >= 0) {
                LogUtils.getLogger().info("[BetterBloodOverlay] GeckoLib wounds on {} entity renderers", n);
            }
        } catch (Throwable t) {
            GECKO = false;
            LogUtils.getLogger().warn("[BetterBloodOverlay] GeckoLib compat disabled: {}", t.toString());
        }
    }

    /**
     * First-person arm blood pass: renders arm wounds and smears onto the given
     * arm (and its sleeve) into fresh buffers and submits them.
     */
    public static void renderFirstPersonArm(PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector collector, int light,
            AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        // Bails out before any sleeve visibility is touched when there is nothing arm-related to
        // draw.
        if (!hasFirstPersonBlood(player)) return;

        List<WoundStore.ClientWound> wounds = WoundStore.getWounds(player.getUUID());
        long now = player.level().getGameTime();
        // With overlay blood off, a sleeve attached as a child of the arm is hidden
        // for this pass; its visibility is restored afterwards.
        boolean overlayOn  = BloodVisuals.overlayBlood();
        // A sleeve counts as a child when the arm has a child part named right_sleeve or
        // left_sleeve; rendering the arm then draws the sleeve too, so it needs no separate pass.
        boolean sleeveChild = sleeve != null && (arm.hasChild("right_sleeve") || arm.hasChild("left_sleeve"));
        // Visibility is captured before any change so the finally block can restore it even if
        // rendering throws.
        boolean sleeveVis  = sleeve != null && sleeve.visible;
        if (sleeveChild && !overlayOn) sleeve.visible = false;

        try {
            BloodBuffers buffer = new BloodBuffers();
            for (WoundStore.ClientWound wound : wounds) {
                if (wound.texLocation == null) continue;
                Limb limb = wound.data.limb();
                // Non-arm wounds are skipped unless they are smears, which are drawn on the arm
                // whatever limb they came from.
                if ((limb != Limb.RIGHT_ARM && limb != Limb.LEFT_ARM) && !wound.smear) {
                    continue;
                }
                float alpha = computeAlpha(wound, now) * fadeIn(wound, now);
                // Near-invisible wounds are dropped, e.g. a smear past its lifetime whose alpha
                // has reached 0.
                if (alpha <= 0.01f) continue;
                int col = argb(wound.profile.tintR(), wound.profile.tintG(), wound.profile.tintB(), alpha);
                com.mojang.blaze3d.vertex.VertexConsumer vc =
                        buffer.getBuffer(BloodRenderType.woundOverlay(wound.texLocation));
                arm.render(poseStack, vc, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, col);
                // Skipped when the sleeve is a child (already drawn through the arm), overlay
                // blood is off, or the sleeve was hidden before this pass.
                if (!sleeveChild && overlayOn && sleeveVis) {
                    // A separate (non-child) sleeve gets the same overlay.
                    sleeve.render(poseStack, vc, light,
                            net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, col);
                }
            }
            // All wounds share one BloodBuffers; nothing reaches the collector until this submit.
            buffer.submit(collector);
        } finally {
            // Restores the captured visibility whether or not it was changed above, and even if
            // rendering threw.
            if (sleeve != null) sleeve.visible = sleeveVis;
        }
    }

    /** Whether the player has any arm wound or smear to draw in first person. */
    public static boolean hasFirstPersonBlood(AbstractClientPlayer player) {
        // Returns false whenever WoundStore reports no server mod, whatever wounds are stored.
        if (!WoundStore.hasServerMod()) return false;
        for (WoundStore.ClientWound wound : WoundStore.getWounds(player.getUUID())) {
            if (wound.texLocation != null
                    && (wound.smear
                    || wound.data.limb() == Limb.RIGHT_ARM || wound.data.limb() == Limb.LEFT_ARM)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook after a first-person hand render: resolves the matching sleeve from the
     * renderer's player model by part identity and draws the arm blood. Errors are
     * swallowed and only logged when the "bbo.autotest" property is set.
     */
    public static void afterHand(Object avatarRenderer, PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector collector, int light, ModelPart arm) {
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player == null || !hasFirstPersonBlood(mc.player)) return;
            ModelPart sleeve = null;
            if (avatarRenderer instanceof LivingEntityRenderer<?, ?, ?> lr
                    && lr.getModel() instanceof PlayerModel pm) {
                // The sleeve is matched by reference identity against the model's arms; an arm
                // that is neither yields no sleeve, so only the arm itself is drawn.
                sleeve = (arm == pm.rightArm) ? pm.rightSleeve : (arm == pm.leftArm) ? pm.leftSleeve : null;
            }
            renderFirstPersonArm(poseStack, collector, light, mc.player, arm, sleeve);
        } catch (Throwable t) {
            if (System.getProperty("bbo.autotest") != null) {
                LogUtils.getLogger().warn("[BBO-FPARM] {}", t.toString());
            }
        }
    }

    /**
     * Outer skin-layer part names; with overlay blood off, sites naming these are skipped in
     * renderWounds.
     */
    private static final Set<String> OVERLAY_PARTS = Set.of(
            "hat", "jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants"
    );
    /**
     * Fade-in length in ticks, used by fadeIn.
     */
    private static final float FADE_IN_TICKS = 5f;

    /**
     * Generic wound pass shared by the render layers: renders each wound's texture
     * onto the model parts its profile maps the wounded limb to.
     */
    static void renderWounds(List<WoundStore.ClientWound> wounds, EntityModel<?> model,
            PoseStack poseStack, BloodBuffers buffer, int packedLight, int overlay,
            long now, boolean young) {
        boolean overlayOn = BloodVisuals.overlayBlood();
        for (WoundStore.ClientWound wound : wounds) {
            if (wound.texLocation == null) continue;
            // A limb that the wound's profile maps to no sites produces no drawing.
            List<MobWoundProfiles.WoundSite> sites = wound.profile.sites().get(wound.data.limb());
            if (sites == null) continue;
            // Limb chance gate: a deterministic roll from the wound seed (no live RNG)
            // keeps about limbChance of the wounds on this limb.
            float limbChance = BloodVisuals.limbChance(wound.data.limb());
            if (limbChance <= 0f) continue;
            if (limbChance < 1f) {
                // The multiply spreads the seed's bits; (h >>> 8) & 0xFFFFFF keeps 24 bits,
                // divided by 2^24 to give r in [0, 1). With limbChance 0.25 a wound is kept only
                // when r < 0.25, and the same seed makes the same choice every frame.
                int h = wound.data.seed() * 0x9E3779B1;
                float r = ((h >>> 8) & 0xFFFFFF) / (float) (1 << 24);
                if (r >= limbChance) continue;
            }

            VertexConsumer vc = buffer.getBuffer(BloodRenderType.woundOverlay(wound.texLocation));
            float alpha = computeAlpha(wound, now) * fadeIn(wound, now);
            if (alpha <= 0.01f) continue;

            float r = wound.profile.tintR(), g = wound.profile.tintG(), b = wound.profile.tintB();

            for (MobWoundProfiles.WoundSite site : sites) {
                // Show Overlay Blood off → skip the skin-layer parts (hat/jacket/sleeves/
                // pants), not whole limbs.
                if (!overlayOn && OVERLAY_PARTS.contains(site.part())) continue;
                ModelPart part = resolvePart(model, site.part());
                // Parts the model lacks are skipped instead of failing the whole pass.
                if (part == null) continue;
                part.render(poseStack, vc, packedLight,
                        overlay, argb(r, g, b, alpha));
            }
        }
    }

    /** Fades a fresh wound in over its first ticks; otherwise (or for negative age) 1. */
    private static float fadeIn(WoundStore.ClientWound wound, long now) {
        // Example: a wound created at tick 100 has age 2 at tick 102, giving 2 / 5 = 0.4; from
        // tick 105 on the factor is 1. At age 0 the factor is 0, so the wound is skipped on its
        // first tick.
        long age = now - wound.createdAt;
        if (age >= FADE_IN_TICKS || age < 0) return 1f;
        return Math.max(0f, age / FADE_IN_TICKS);
    }

    /** Resolves a part name to a ModelPart of the given model, or null. */
    private static ModelPart resolvePart(EntityModel<?> model, String name) {
        // Player models are checked first so the outer-layer names map to PlayerModel fields; any
        // other name falls through to the humanoid lookup below.
        if (model instanceof net.minecraft.client.model.player.PlayerModel pm) {
            ModelPart overlayPart = switch (name) {
                case "hat"         -> pm.hat;
                case "jacket"      -> pm.jacket;
                case "right_sleeve" -> pm.rightSleeve;
                case "left_sleeve"  -> pm.leftSleeve;
                case "right_pants"  -> pm.rightPants;
                case "left_pants"   -> pm.leftPants;
                default            -> null;
            };
            if (overlayPart != null) return overlayPart;
        }
        // Humanoid models answer only the six base part names; any other name returns null here
        // without trying the root lookup.
        if (model instanceof net.minecraft.client.model.HumanoidModel<?> hm) {
            return switch (name) {
                case "head"      -> hm.head;
                case "body"      -> hm.body;
                case "right_arm" -> hm.rightArm;
                case "left_arm"  -> hm.leftArm;
                case "right_leg" -> hm.rightLeg;
                case "left_leg"  -> hm.leftLeg;
                default          -> null;
            };
        }
        // Other models: name-based child lookup on the root; missing names yield null.
        try {
            return model.root().getChild(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base alpha of a wound by its category. */
    static float computeAlpha(WoundStore.ClientWound wound) {
        // Dry wounds use a fixed 0.35 whatever their category.
        if (wound.isDry) return 0.35f;
        // The switch has no default, so a new category value needs its own case here before this
        // compiles.
        return switch (wound.data.category()) {
            case BLOOD  -> 0.5f + wound.data.severity() * 0.5f; // 0.5..1.0 by severity
            case BURN   -> 0.88f;
            case BRUISE -> 0.70f;
            case BULLET -> 0.92f;
        };
    }

    /** Runtime alpha: scars and smears fade out over time, otherwise the base alpha. */
    static float computeAlpha(WoundStore.ClientWound wound, long now) {
        // A non-negative scarAt marks a scar and takes precedence over smears: alpha falls
        // linearly from 0.35 to 0 over scarFadeTicks. E.g. with scarFadeTicks 200 and 50 ticks
        // since scarAt, t = 0.25 and alpha = 0.35 * 0.75 = 0.2625.
        if (wound.scarAt >= 0) {
            float t = (float) (now - wound.scarAt) / WoundStore.scarFadeTicks();
            return 0.35f * Math.max(0f, 1f - t);
        }
        if (wound.smear) {
            // Example: halfway through smearLifeTicks, alpha is 0.62 * 0.5 = 0.31; from the end of
            // the lifetime on it stays 0.
            float t = (float) (now - wound.createdAt) / WoundStore.smearLifeTicks();
            return 0.62f * Math.max(0f, 1f - t); // short-lived blood trail
        }
        return computeAlpha(wound);
    }

    /** Poison frame 0..3 by elapsed ticks; an unknown start shows the last frame. */
    private static int poisonFrame(UUID uuid, long now) {
        long start = WoundStore.getPoisonStart(uuid);
        if (start == -1) return NUM_FRAMES - 1;
        long elapsed = Math.max(0, now - start);
        // Example: 40 ticks elapsed gives 40 / 15 = 2, frame 2; from 45 ticks on the frame stays
        // 3. A start in the future is clamped to 0 elapsed, frame 0.
        return (int) Math.min(NUM_FRAMES - 1, elapsed / TICKS_PER_FRAME);
    }

    /** True if the entity is farther from the camera than the blood render distance. */
    static boolean tooFarToRender(net.minecraft.world.entity.Entity e) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.world.entity.Entity cam = mc.getCameraEntity();
        // With no camera entity there is no distance limit.
        if (cam == null) return false;
        int d = BloodVisuals.renderDistance();
        // Squared distances avoid a square root; with a render distance of 32 the limit is 1024.
        return e.distanceToSqr(cam) > (double) d * d;
    }

    // -------------------------------------------------------------------------

    public static class BloodLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

        public BloodLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
            super(renderer);
        }

        /**
         * Player layer: draws the player's wounds, or corpse wounds for corpse dummies, plus a
         * head-only poison overlay, all through one BloodBuffers submitted at the end.
         */
        @Override
        public void submit(PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector,
                           int packedLight, AvatarRenderState state, float yRot, float xRot) {
            if (!WoundStore.hasServerMod()) return;
            // The render state is linked back to its entity through EntityLink; a state with no
            // linked client player draws nothing.
            if (!(EntityLink.get(state) instanceof AbstractClientPlayer player)) return;

            if (tooFarToRender(player)) return;

            UUID uuid = player.getUUID();
            // Corpse-mod dummy players show only their corpse wounds and no poison.
            boolean isCorpse = CORPSE_MOD_LOADED && CorpseCompat.isDummyPlayer(player);

            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Without a level the time is taken as 0.
            long now = mc.level != null ? mc.level.getGameTime() : 0;
            // Uses the same overlay coordinates as the entity, so the wounds take on its hurt
            // tint.
            int overlay = net.minecraft.client.renderer.entity.LivingEntityRenderer.getOverlayCoords(state, 0f);
            PlayerModel model = getParentModel();

            List<WoundStore.ClientWound> playerWounds =
                    isCorpse ? WoundStore.getCorpseWounds(uuid) : WoundStore.getWounds(uuid);

            float poison = isCorpse ? 0f : WoundStore.getPoisonAmount(uuid);
            // Returning here when there are no wounds and poison is at or below 0.01 avoids
            // allocating a buffer.
            if (playerWounds.isEmpty() && poison <= 0.01f) return;

            BloodBuffers buffer = new BloodBuffers();
            renderWounds(playerWounds, model, poseStack, buffer, packedLight, overlay, now, false);

            // Greenish poison overlay, head only.
            if (poison > 0.01f) {
                // Poison 0..1 maps to alpha 0.5..1.0, e.g. poison 0.4 gives 0.7.
                float pAlpha = 0.5f + poison * 0.5f;
                VertexConsumer vc = buffer.getBuffer(
                        BloodRenderType.woundOverlay(POISON_TEXTURES[poisonFrame(uuid, now)]));
                model.head.render(poseStack, vc, packedLight, overlay,
                        argb(0.20f, 1.00f, 0.20f, pAlpha));
            }

            buffer.submit(collector);
        }
    }

    // -------------------------------------------------------------------------

    public static class MobBloodLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLayer<S, M> {

        public MobBloodLayer(RenderLayerParent<S, M> parent) {
            super(parent);
        }

        /**
         * Same flow as BloodLayer without corpse or poison handling; nothing is drawn without the
         * server mod, beyond render distance, or with an empty wound list.
         */
        @Override
        public void submit(PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector,
                           int packedLight, S state, float yRot, float xRot) {
            if (!WoundStore.hasServerMod()) return;
            if (!(EntityLink.get(state) instanceof LivingEntity entity)) return;

            // Far mobs render nothing.
            if (tooFarToRender(entity)) return;

            List<WoundStore.ClientWound> wounds = WoundStore.getWounds(entity.getUUID());
            if (wounds.isEmpty()) return;

            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            long now = mc.level != null ? mc.level.getGameTime() : 0;
            int overlay = net.minecraft.client.renderer.entity.LivingEntityRenderer.getOverlayCoords(state, 0f);

            BloodBuffers buffer = new BloodBuffers();
            renderWounds(wounds, getParentModel(), poseStack, buffer, packedLight, overlay, now, false);
            buffer.submit(collector);
        }
    }

    /** Packs float color components (0..1) into an ARGB int. */
    static int argb(float r, float g, float b, float a) {
        // Each component is scaled to 0..255 and rounded, e.g. a = 0.5 becomes 128, so opaque red
        // (1, 0, 0, 1) packs as 0xFFFF0000.
        int ai = Math.round(a * 255f);
        int ri = Math.round(r * 255f);
        int gi = Math.round(g * 255f);
        int bi = Math.round(b * 255f);
        return ARGB.color(ai, ri, gi, bi);
    }
}
