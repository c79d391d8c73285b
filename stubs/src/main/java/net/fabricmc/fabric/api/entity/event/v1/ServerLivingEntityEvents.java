// Stand-in for ServerLivingEntityEvents (net.fabricmc.fabric.api.entity.event.v1): damage and death of living entities.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    /** Damage goes ahead only if every listener allows it. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(ls -> (e, s, a) -> ls.stream().allMatch(l -> l.allowDamage(e, s, a)));
    /** After a hit took health: the health it took. */
    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(ls -> (e, s, t) -> ls.forEach(l -> l.afterDamage(e, s, t)));
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(ls -> (e, s) -> ls.forEach(l -> l.afterDeath(e, s)));

    public interface AllowDamage { boolean allowDamage(LivingEntity entity, DamageSource source, float amount); }
    public interface AfterDamage { void afterDamage(LivingEntity entity, DamageSource source, float damageTaken); }
    public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource source); }
}
