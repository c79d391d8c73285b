// Stand-in for Sheep (net.minecraft.world.entity.animal.sheep): a mob whose wool can be sheared.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Sheep extends LivingEntity {
    public boolean sheared;

    public Sheep(EntityType<?> type, Level level) { super(type, level); }

    public boolean isSheared() { return sheared; }
}
