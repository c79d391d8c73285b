package prirofen.betterbloodoverlay_1_20_1;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BetterBloodFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // The server config must load before refreshCache and before any handler reads it.
        BloodConfig.SERVER_SPEC.load(FabricLoader.getInstance().getConfigDir().resolve("betterbloodoverlay_1_20_1-server.json"));
        BloodConfig.refreshCache();

        BloodNetworking.registerTypes();

        // Server commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                BloodCommands.onRegisterCommands(dispatcher));

        // Damage hook. A hit that the invulnerability cooldown would ignore
        // (not bypassing it and no stronger than the last hit) is let through
        // without firing the hurt handler; otherwise the handler runs and its
        // cancel flag decides whether the damage is allowed.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity.invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)
                    && amount <= entity.lastHurt) {
                // Returning true leaves the hit to vanilla handling, and BloodHitHandler never
                // sees it.
                return true;
            }
            FabricEvents.LivingHurt e = new FabricEvents.LivingHurt(entity, source, amount);
            BloodHitHandler.onLivingHurt(e);
            // If the handler canceled the event, returning false blocks the damage.
            return !e.isCanceled();
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) ->
                BloodHitHandler.onLivingDeath(new FabricEvents.LivingDeath(entity, damageSource)));

        // Player tick: once per server tick for every online player.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Each online player is ticked once here. The level tick below skips players so they
            // are not ticked twice.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                BloodHitHandler.onPlayerTick(new FabricEvents.EntityEvt(player));
            }
        });

        // Living tick for every non-player living entity in each level.
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            for (net.minecraft.world.entity.Entity entity : level.getAllEntities()) {
                if (!(entity instanceof net.minecraft.world.entity.LivingEntity living)) continue;
                if (living instanceof Player) continue; // players are handled by the server tick above
                BloodHitHandler.onLivingTick(new FabricEvents.EntityEvt(living));
            }
        });

        // Player lifecycle
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                BloodHitHandler.onPlayerLogin(new FabricEvents.EntityEvt(handler.player)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                BloodHitHandler.onPlayerLogoff(new FabricEvents.EntityEvt(handler.player)));
        // The handler receives newPlayer, the instance that exists after respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alivePlayer) ->
                BloodHitHandler.onPlayerRespawn(new FabricEvents.EntityEvt(newPlayer)));

        // Entity tracking
        EntityTrackingEvents.START_TRACKING.register((tracked, player) ->
                BloodHitHandler.onStartTracking(new FabricEvents.StartTracking(player, tracked)));

        // Entity unload
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
                BloodHitHandler.onEntityLeave(new FabricEvents.EntityLeave(entity, level)));

        // Blood cleaning on item use, with and without a targeted block.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            // A null hit means no block is targeted. SUCCESS consumes the use, while PASS lets
            // other handlers and vanilla behaviour continue.
            return BloodCleaning.use(player, stack, null)
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            ItemStack stack = player.getItemInHand(hand);
            return BloodCleaning.use(player, stack, hit)
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
    }
}
