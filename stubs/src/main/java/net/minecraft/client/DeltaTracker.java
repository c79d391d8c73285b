// Stand-in for DeltaTracker (net.minecraft.client): the partial tick of the frame being drawn.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
