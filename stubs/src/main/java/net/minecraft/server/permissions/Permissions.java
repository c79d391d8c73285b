// Stand-in for Permissions (net.minecraft.server.permissions): what a command may require.
package net.minecraft.server.permissions;

public class Permissions {
    public static final LevelBasedPermissionSet COMMANDS_GAMEMASTER = LevelBasedPermissionSet.GAMEMASTER;
}
