/*
 * Binds each of the five client-bound packet types to its own static handle method through
 * Fabric's global receivers; register() has to run on the client before any of these packets can
 * be handled.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

final class BloodNetworkingClient {

    private BloodNetworkingClient() {}

    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(WoundPacket.TYPE, WoundPacket::handle);
        ClientPlayNetworking.registerGlobalReceiver(BulletHolePacket.TYPE, BulletHolePacket::handle);
        ClientPlayNetworking.registerGlobalReceiver(DeathGorePacket.TYPE, DeathGorePacket::handle);
        ClientPlayNetworking.registerGlobalReceiver(GoreFeedbackPacket.TYPE, GoreFeedbackPacket::handle);
        ClientPlayNetworking.registerGlobalReceiver(CleanPacket.TYPE, CleanPacket::handle);
    }
}
