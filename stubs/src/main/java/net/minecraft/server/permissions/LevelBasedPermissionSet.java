// Stand-in for LevelBasedPermissionSet (net.minecraft.server.permissions): an operator level 0..4.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(int level) {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(2);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);

    public boolean hasPermission(LevelBasedPermissionSet required) { return level >= required.level; }
}
