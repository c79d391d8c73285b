package prirofen.betterbloodoverlay_1_20_1.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import prirofen.betterbloodoverlay_1_20_1.BloodHitHandler;

@Mixin(LivingEntity.class)
public abstract class LivingEntityHealMixin {
    /**
     * Runs at HEAD, so every heal (regeneration, instant health, food) shrinks the wounds by the
     * amount asked for, even when health is already full.
     */
    @Inject(method = "heal", at = @At("HEAD"))
    private void bbo$heal(float amount, CallbackInfo ci) {
        BloodHitHandler.fabricHeal((LivingEntity) (Object) this, amount);
    }
}
