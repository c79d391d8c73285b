// Stand-in for BooleanOp (net.minecraft.world.phys.shapes): how two shapes are combined.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp AND = (a, b) -> a && b;

    boolean apply(boolean a, boolean b);
}
