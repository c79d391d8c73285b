/*
 * Mixin into AvatarRenderer that adds a blood overlay to the rendered arm: after renderHand, it
 * passes the renderer, pose stack, collector, light and arm part to
 * BloodOverlayRenderer.afterHand.
 */
package prirofen.betterbloodoverlay_1_20_1.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import prirofen.betterbloodoverlay_1_20_1.BloodOverlayRenderer;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererArmMixin {
    /**
     * TAIL runs the hook after the hand has been drawn; require = 0 makes a failed injection
     * non-fatal, so the overlay is just skipped.
     */
    @Inject(method = "renderHand", at = @At("TAIL"), require = 0)
    private void bbo$armBlood(PoseStack ps, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm,
            boolean sleeve, CallbackInfo ci) {
        // At runtime this is the AvatarRenderer instance; skin and sleeve are not forwarded.
        BloodOverlayRenderer.afterHand(this, ps, collector, light, arm);
    }
}
