// Stand-in for Direction (net.minecraft.core): the six faces of a block with their unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i step;

    Direction(int x, int y, int z) { step = new Vec3i(x, y, z); }

    public int getStepX() { return step.getX(); }
    public int getStepY() { return step.getY(); }
    public int getStepZ() { return step.getZ(); }
    public Vec3i getUnitVec3i() { return step; }
    public Axis getAxis() { return step.getX() != 0 ? Axis.X : step.getY() != 0 ? Axis.Y : Axis.Z; }
    public AxisDirection getAxisDirection() { return getStepX() + getStepY() + getStepZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public enum Axis {
        X, Y, Z;

        public boolean isVertical() { return this == Y; }
    }

    public enum AxisDirection { POSITIVE, NEGATIVE }
}
