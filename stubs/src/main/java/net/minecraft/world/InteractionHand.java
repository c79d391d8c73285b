// Stand-in for InteractionHand (net.minecraft.world): which hand uses an item.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
