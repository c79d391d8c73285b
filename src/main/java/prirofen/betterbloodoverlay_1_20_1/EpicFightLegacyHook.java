/*
 * Listens on the mod event bus for Epic Fight's patched-renderer Modify event and forwards it to
 * EpicFightCompat.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.api.client.neoevent.PatchedRenderersEvent;

final class EpicFightLegacyHook {
    private EpicFightLegacyHook() {
    }

    static void register(IEventBus modEventBus) {
        // Only the event's get method is passed on, as a method reference, rather than the event
        // itself.
        modEventBus.addListener(
                (PatchedRenderersEvent.Modify event) -> EpicFightCompat.modify(event::get));
    }
}
