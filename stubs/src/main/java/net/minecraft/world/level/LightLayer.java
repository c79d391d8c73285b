// Stand-in for LightLayer (net.minecraft.world.level): sky light or block light.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
