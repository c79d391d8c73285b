// Stand-in for EvokerFangs (net.minecraft.world.entity.projectile): the evoker's biting fangs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    public EvokerFangs(EntityType<?> type, Level level) { super(type, level); }
}
