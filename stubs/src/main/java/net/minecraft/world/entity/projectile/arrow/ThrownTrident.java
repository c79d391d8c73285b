// Stand-in for ThrownTrident (net.minecraft.world.entity.projectile.arrow): a thrown trident.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<?> type, Level level) { super(type, level); }
}
