/*
 * Hooks the mod's client side into Forge event buses through a single static init call. It first
 * loads the client config file and refreshes the config cache. It then registers listeners for a
 * HUD overlay layer, blood render layers on player and living-entity renderers, end-of-tick and
 * logout callbacks, client-side entity removal, screen-init hooks and client commands. Apart from
 * the config load, init only registers listeners; their bodies run later, when Forge fires each
 * event.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge client-side glue — registers all client event listeners into the Forge event bus.
 */
final class BetterBloodForgeClient {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * init.
     */
    private BetterBloodForgeClient() {}

    static void init(FMLJavaModLoadingContext context) {
        // Force BloodRenderType static initialization.
        @SuppressWarnings("unused")
        RenderPipeline forceInit = BloodRenderType.DECAL_PIPELINE; // stamp pipeline
        // 1. Load client config from disk
        BloodConfig.CLIENT_SPEC.load(
                FMLPaths.CONFIGDIR.get().resolve("betterbloodoverlay_1_20_1-client.json"));
        // This runs after the load so the cache holds the values just read from disk rather than
        // defaults.
        BloodConfig.refreshCache();
        // 2. HUD overlay
        AddGuiOverlayLayersEvent.BUS.addListener(e ->
                e.getLayeredDraw().add(
                        Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "blood_hud"),
                        (g, dt) -> HudBloodOverlay.renderHud(g)));

        // 3. Register BloodOverlayRenderer as a RenderLayer on every living mob renderer.
        EntityRenderersEvent.AddLayers.BUS.addListener(e -> {
            // Reset the shared mesh type state
            BloodOverlayRenderer.MESH_TYPES.clear();
            // Add layers to player renderers (one per player model type)
            for (PlayerModelType modelType : e.getModelTypes()) {
                // The renderer arrives as Object; the instanceof check below skips any renderer
                // that is not a LivingEntityRenderer.
                Object renderer = e.getPlayerRenderer(modelType);
                if (renderer instanceof LivingEntityRenderer lr) {
                    BloodOverlayRenderer.onRendererCreated(
                            EntityTypes.PLAYER, lr, layer -> lr.addLayer(layer));
                }
            }
            // Add layers to all registered mob renderers
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                Object r;
                // If the lookup throws for a type, that type is skipped, so one failing entity
                // type cannot abort the loop over the whole registry.
                try { r = e.getEntityRenderer(type); }
                catch (Exception ignored) { continue; }
                // Non-living entity types fail this check and get no blood layer.
                if (r instanceof LivingEntityRenderer lr) {
                    BloodOverlayRenderer.onRendererCreated(
                            type, lr, layer -> lr.addLayer(layer));
                }
            }
        });

        // 4. End-of-tick callbacks
        TickEvent.ClientTickEvent.Post.BUS.addListener(e -> {
            // Null is passed in place of a tick event, and the three handlers run in this fixed
            // order on every post-tick.
            ClientEventHandler.onClientTick(null);
            BloodWritingHandler.onClientTick(null);
            AutoTest.onClientTick(null);
        });

        // 5. Disconnect handling
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(e -> ClientEventHandler.onLogout(null));

        // 6. Client-side entity leave
        EntityLeaveLevelEvent.BUS.addListener(e -> {
            // Leave events from non-client levels are ignored; the entity and level are wrapped in
            // FabricEvents.EntityLeave before being handed to the handler.
            if (e.getLevel().isClientSide())
                ClientEventHandler.onEntityLeave(new FabricEvents.EntityLeave(e.getEntity(), e.getLevel()));
        });

        // 7. First-launch handling and options screen hook
        ScreenEvent.Init.Post.BUS.addListener(e -> {
            // Runs on every screen init, before the options hook below.
            FirstLaunchHandler.onScreenOpening(Minecraft.getInstance(), e.getScreen());
            // The callback passes each value it receives to the event's addListener.
            FirstLaunchHandler.onOptionsScreenInit(e.getScreen(), b -> e.addListener(b));
        });

        // 8. Client commands
        RegisterClientCommandsEvent.BUS.addListener(e ->
                FirstLaunchHandler.onRegisterClientCommands(e.getDispatcher()));
    }
}
