// Stand-in for AbstractArrow (net.minecraft.world.entity.projectile.arrow): a fired arrow.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Concrete here, though the real AbstractArrow is abstract.
 */
public class AbstractArrow extends Entity {
    public AbstractArrow(EntityType<?> type, Level level) { super(type, level); }
}
