// Stand-in for ClipContext (net.minecraft.world.level): a block ray trace request.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    final Vec3 from, to;
    final Block block;
    final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collision) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this(from, to, block, fluid, CollisionContext.empty()); }

    /** Which shape of a block stops the ray. */
    public enum Block { COLLIDER, OUTLINE }

    /** Whether fluids stop the ray. */
    public enum Fluid { NONE, ANY }
}
