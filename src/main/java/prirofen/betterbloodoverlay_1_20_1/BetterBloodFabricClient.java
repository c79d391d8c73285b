/*
 * Client entry point that wires the blood overlay into the game. It loads and caches the client
 * config and registers networking, then hooks client ticks, level and HUD rendering, per-renderer
 * living-entity layers, disconnect and entity-unload cleanup, screen setup and client commands.
 * Config loading comes first, so the cache refresh and every later handler see the file's values.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class BetterBloodFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The config file sits in Fabric's config directory, and refreshCache must follow the load
        // so the cached values match the file.
        BloodConfig.CLIENT_SPEC.load(FabricLoader.getInstance().getConfigDir().resolve("betterbloodoverlay_1_20_1-client.json"));
        BloodConfig.refreshCache();

        BloodNetworkingClient.register();

        // Client tick
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // The three tick handlers take no event object here and run in this order once per
            // client tick.
            ClientEventHandler.onClientTick(null);
            BloodWritingHandler.onClientTick(null);
            AutoTest.onClientTick(null);
        });

        // World rendering: submit the blood decals.
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            Minecraft mc = Minecraft.getInstance();
            // Decals are submitted with the main camera and the partial tick of the game-time
            // delta, passing false to getGameTimeDeltaPartialTick.
            BloodDecalManager.onRenderLevel(ctx.poseStack(), mc.gameRenderer.mainCamera(),
                    mc.getDeltaTracker().getGameTimeDeltaPartialTick(false), ctx.submitNodeCollector());
        });

        // HUD overlay.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "blood_hud"),
                (graphics, deltaTracker) -> HudBloodOverlay.renderHud(graphics));

        // Living-entity render layers
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, helper, context) ->
                BloodOverlayRenderer.onRendererCreated(type, renderer, helper::register));

        // Disconnect: handled on the client thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) ->
                mc.execute(() -> ClientEventHandler.onLogout(null)));

        // Entity unload
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
                ClientEventHandler.onEntityLeave(new FabricEvents.EntityLeave(entity, level)));

        // Screen init
        ScreenEvents.AFTER_INIT.register((mc, screen, scaledWidth, scaledHeight) -> {
            // Every screen initialization goes first to the first-launch check and then to the
            // options-screen hook, and both receive the same screen.
            FirstLaunchHandler.onScreenOpening(mc, screen);
            FirstLaunchHandler.onOptionsScreenInit(screen);
        });

        // Client commands
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                FirstLaunchHandler.onRegisterClientCommands(dispatcher));
    }
}
