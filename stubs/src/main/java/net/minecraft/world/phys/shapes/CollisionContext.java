// Stand-in for CollisionContext (net.minecraft.world.phys.shapes): who is colliding (shapes here do not depend on it).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
