// Stand-in for InteractionResult (net.minecraft.world): whether a use was handled.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
