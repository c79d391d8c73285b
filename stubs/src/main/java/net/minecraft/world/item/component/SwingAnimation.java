// Stand-in for SwingAnimation (net.minecraft.world.item.component): how an arm swing is played.
package net.minecraft.world.item.component;

public enum SwingAnimation { DEFAULT }
