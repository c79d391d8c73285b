package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.logging.LogUtils;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * TACZ helpers for automated testing.
 */
final class AutoTestTacz {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private AutoTestTacz() {}

    private static final Logger LOG = LogUtils.getLogger();
    /** TACZ: put a loaded gun with 30 rounds in the main hand (server-side). */
    static void giveGun(Minecraft mc, String gunId) {
        IntegratedServer srv = mc.m_91092_();
        // The gun is built and equipped inside execute, so the change runs on the integrated
        // server's thread.
        srv.execute(() -> {
            ServerPlayer sp = srv.m_6846_().m_11259_(mc.f_91074_.m_20148_());
            // Nothing is given when the local player's UUID has no matching server player.
            if (sp == null) return;
            // Thirty rounds plus one chambered, in semi-auto, so each shoot call fires at most
            // once.
            ItemStack stack = GunItemBuilder.create()
                    .setId(new ResourceLocation(gunId))
                    .setAmmoCount(30)
                    .setAmmoInBarrel(true)
                    .setFireMode(FireMode.SEMI)
                    .build();
            sp.m_21008_(InteractionHand.MAIN_HAND, stack);
            LOG.info("[BBO-AUTOTEST] gave gun {} -> {}", gunId, stack);
        });
    }

    /** Make one shoot attempt through TACZ's public API. */
    static void shoot(Minecraft mc) {
        IClientPlayerGunOperator op = IClientPlayerGunOperator.fromLocalPlayer(mc.f_91074_);
        // The result of shoot is logged so a failed attempt shows up in the log.
        LOG.info("[BBO-AUTOTEST] shoot -> {}", op.shoot());
    }

    /** Trigger the draw animation for the main-hand item through the
     *  local-player gun operator. */
    static void draw(Minecraft mc) {
        IClientPlayerGunOperator.fromLocalPlayer(mc.f_91074_)
                .draw(mc.f_91074_.m_21205_());
    }
}
