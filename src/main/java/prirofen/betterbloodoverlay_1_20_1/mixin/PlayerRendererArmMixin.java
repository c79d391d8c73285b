package prirofen.betterbloodoverlay_1_20_1.mixin;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import prirofen.betterbloodoverlay_1_20_1.BloodOverlayRenderer;

/**
 * Stains the first-person arm after it is rendered. The injection is {@code require = 0},
 * so a missing target method does not fail mixin application.
 */
@Mixin(class_1007.class)
public abstract class PlayerRendererArmMixin {

    /**
     * TAIL runs after the arm and sleeve are drawn, so the stain lies on top of them.
     */
    @Inject(method = "method_23205", at = @At("TAIL"), require = 0)
    private void bbo$armBlood(class_4587 ps, class_4597 buffer, int light, class_742 player, class_630 arm, class_630 sleeve, CallbackInfo ci) {
        // Every Throwable from the overlay is swallowed, so a failure skips only the stain and the
        // arm rendered before it stays intact.
        try {
            // Arms of players without first-person blood are left untouched.
            if (BloodOverlayRenderer.hasFirstPersonBlood(player)) {
                BloodOverlayRenderer.renderFirstPersonArm(ps, buffer, light, player, arm, sleeve);
            }
        } catch (Throwable ignored) {
        }
    }
}
