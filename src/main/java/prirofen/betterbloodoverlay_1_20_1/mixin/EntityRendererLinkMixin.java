package prirofen.betterbloodoverlay_1_20_1.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import prirofen.betterbloodoverlay_1_20_1.EntityLink;

@Mixin(EntityRenderer.class)
public abstract class EntityRendererLinkMixin {
    /**
     * Links each extracted render state back to its entity, so the blood layers (which only get the
     * state) can find the entity's wounds.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void bbo$linkEntity(Entity entity, EntityRenderState state, float partialTick, CallbackInfo ci) {
        EntityLink.set(state, entity);
    }
}
