/*
 * Plain event holders that carry an entity, damage source, amount or level into handlers, with
 * getter names like getEntity and getAmount; ClientEventHandler.onEntityLeave reads EntityLeave.
 * LivingHurt is the one holder with a mutable field, a cancel flag that a handler can set and the
 * caller can read back afterwards.
 */
package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

final class FabricEvents {
    private FabricEvents() {}

    record EntityEvt(Entity entity) { Entity getEntity() { return entity; } }

    static final class LivingHurt {
        private final LivingEntity entity;
        private final DamageSource source;
        private final float amount;
        /**
         * Starts false; only setCanceled changes it.
         */
        private boolean canceled;
        LivingHurt(LivingEntity e, DamageSource s, float a) { entity = e; source = s; amount = a; }
        LivingEntity getEntity() { return entity; }
        DamageSource getSource() { return source; }
        float getAmount() { return amount; }
        boolean isCanceled() { return canceled; }
        void setCanceled(boolean c) { canceled = c; }
    }

    record LivingHeal(LivingEntity entity, float amount) {
        LivingEntity getEntity() { return entity; }
        float getAmount() { return amount; }
    }

    record LivingDeath(LivingEntity entity, DamageSource source) {
        LivingEntity getEntity() { return entity; }
        DamageSource getSource() { return source; }
    }

    /**
     * getEntity returns the tracking player and getTarget the entity being tracked.
     */
    record StartTracking(Player entity, Entity target) {
        Player getEntity() { return entity; }
        Entity getTarget() { return target; }
    }

    /**
     * Handlers use getLevel to tell client from server, as onEntityLeave does with isClientSide.
     */
    record EntityLeave(Entity entity, Level level) {
        Entity getEntity() { return entity; }
        Level getLevel() { return level; }
    }
}
