/*
 * Connects the blood overlay to NeoForge's client events. `init` first loads the client config and
 * refreshes its cache, then registers its listeners. On the mod bus it registers listeners for the
 * custom render pipelines, the HUD layer, linking each entity's render state to its entity, and
 * blood layers on player and living-entity renderers. On the game bus it registers listeners for
 * ticks, first-person arms, world decals, logout, entity removal, and first-launch screens and
 * commands. The only mutable state here is the `inArm` latch, which only the arm listener reads
 * and writes.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

final class BetterBloodNeoClient {

    private BetterBloodNeoClient() {}

    /**
     * Set just before the inner hand render and cleared in `finally`, so an exception or early
     * return inside the `try` can never leave it stuck true.
     */
    private static boolean inArm;

    static void init(IEventBus modBus) {
        // The config is loaded from a JSON file in the game's config directory before any listener
        // is registered.
        BloodConfig.CLIENT_SPEC.load(FMLPaths.CONFIGDIR.get().resolve("betterbloodoverlay_1_20_1-client.json"));
        // Runs after `load` so the cache is built from the values just read.
        BloodConfig.refreshCache();

        // Register the mod's custom render pipelines.
        modBus.addListener((RegisterRenderPipelinesEvent e) -> {
            e.registerPipeline(BloodRenderType.DECAL_PIPELINE);
            e.registerPipeline(BloodRenderType.WOUND_PIPELINE);
            e.registerPipeline(BloodRenderType.VOXEL_PIPELINE);
        });
        modBus.addListener((RegisterGuiLayersEvent e) -> e.registerAboveAll(
                Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "blood_hud"),
                (g, dt) -> HudBloodOverlay.renderHud(g)));
        // For every `LivingEntityRenderer`, links the extracted render state to the entity it came
        // from, so code holding only the state can reach the entity.
        modBus.addListener((RegisterRenderStateModifiersEvent e) ->
                e.registerEntityModifier(LivingEntityRenderer.class, (entity, state) -> EntityLink.set(state, entity)));
        // Entity/avatar overlays: add the blood layer to each player and living entity renderer.
        modBus.addListener((EntityRenderersEvent.AddLayers e) -> {
            // Reset cached mesh types before the layers are added again.
            BloodOverlayRenderer.MESH_TYPES.clear();
            // Player renderers are looked up by skin model type rather than entity type, so each
            // one is passed under `EntityTypes.PLAYER`. A skin with no renderer is skipped.
            for (PlayerModelType skin : e.getSkins()) {
                LivingEntityRenderer<?, ?, ?> pr = e.getPlayerRenderer(skin);
                if (pr != null) {
                    // The raw casts let a layer be added despite the renderer's wildcard type
                    // parameters.
                    BloodOverlayRenderer.onRendererCreated(EntityTypes.PLAYER, pr,
                            l -> ((LivingEntityRenderer) pr).addLayer((RenderLayer) l));
                }
            }
            for (EntityType<?> type : e.getEntityTypes()) {
                EntityRenderer<?, ?> r = e.getRenderer(type);
                // Only living-entity renderers receive the layer. Any other renderer type is
                // ignored.
                if (r instanceof LivingEntityRenderer<?, ?, ?> lr) {
                    BloodOverlayRenderer.onRendererCreated(type, lr,
                            l -> ((LivingEntityRenderer) lr).addLayer((RenderLayer) l));
                }
            }
        });

        IEventBus bus = NeoForge.EVENT_BUS;

        bus.addListener((ClientTickEvent.Post e) -> {
            // These shared tick handlers are called with `null` as their event argument.
            ClientEventHandler.onClientTick(null);
            BloodWritingHandler.onClientTick(null);
            AutoTest.onClientTick(null);
        });

        // 1st-person arm overlay: re-render the hand together with the blood
        // overlay and cancel the vanilla arm render. Re-entrancy-latched: the
        // inner render emits this event again and we must not recurse.
        bus.addListener(EventPriority.LOWEST, (RenderArmEvent e) -> {
            if (inArm) return;
            Minecraft mc = Minecraft.getInstance();
            // Returning here, before the latch is set, leaves the event uncanceled, so the vanilla
            // arm draws normally.
            if (mc.player == null || !BloodOverlayRenderer.hasFirstPersonBlood(mc.player)) return;
            inArm = true;
            try {
                var renderer = mc.getEntityRenderDispatcher().getRenderer(mc.player);
                // A non-avatar renderer returns without cancelling. The `finally` block still
                // clears the latch.
                if (!(renderer instanceof AvatarRenderer<?> pr)) return;
                boolean right = e.getArm() == HumanoidArm.RIGHT;
                if (right) {
                    pr.renderRightHand(e.getPoseStack(), e.getSubmitNodeCollector(),
                            e.getLightCoords(), e.getSkinTexture(), e.hasSleeve());
                } else {
                    pr.renderLeftHand(e.getPoseStack(), e.getSubmitNodeCollector(),
                            e.getLightCoords(), e.getSkinTexture(), e.hasSleeve());
                }
                // The overlay is drawn on the same arm part that was just rendered: the right arm
                // when the event is for the right hand, otherwise the left.
                BloodOverlayRenderer.afterHand(pr, e.getPoseStack(), e.getSubmitNodeCollector(),
                        e.getLightCoords(), right ? pr.getModel().rightArm : pr.getModel().leftArm);
                // Cancelled only after both the hand and the overlay were submitted. If either
                // throws, the vanilla arm render still runs.
                e.setCanceled(true);
            } catch (Throwable t) {
                // Failures are swallowed. They are logged only when the `bbo.autotest` system
                // property is set.
                if (System.getProperty("bbo.autotest") != null)
                    LogUtils.getLogger().warn("[BBO-FPARM] {}", t.toString());
            } finally {
                inArm = false;
            }
        });

        // World blood decals.
        bus.addListener((SubmitCustomGeometryEvent e) -> {
            Minecraft mc = Minecraft.getInstance();
            BloodDecalManager.onRenderLevel(e.getPoseStack(), mc.gameRenderer.mainCamera(),
                    mc.getDeltaTracker().getGameTimeDeltaPartialTick(false), e.getSubmitNodeCollector());
        });

        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientEventHandler.onLogout(null));

        bus.addListener((EntityLeaveLevelEvent e) -> {
            // Removals from server-side levels are ignored. Client-side ones are wrapped in a
            // `FabricEvents.EntityLeave` so the shared handler can take them.
            if (e.getLevel().isClientSide())
                ClientEventHandler.onEntityLeave(new FabricEvents.EntityLeave(e.getEntity(), e.getLevel()));
        });

        // First-launch config prompt
        bus.addListener((ScreenEvent.Init.Post e) -> {
            FirstLaunchHandler.onScreenOpening(Minecraft.getInstance(), e.getScreen());
            // The options-screen hook receives a callback that adds its widgets to the screen
            // through the event.
            FirstLaunchHandler.onOptionsScreenInit(e.getScreen(), b -> e.addListener(b));
        });
        bus.addListener((RegisterClientCommandsEvent e) ->
                FirstLaunchHandler.onRegisterClientCommands(e.getDispatcher()));
    }
}
