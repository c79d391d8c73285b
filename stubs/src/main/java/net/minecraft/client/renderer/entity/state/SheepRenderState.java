// Stand-in for SheepRenderState (net.minecraft.client.renderer.entity.state): render state of a sheep.
package net.minecraft.client.renderer.entity.state;

public class SheepRenderState extends LivingEntityRenderState {
    public boolean isSheared;
}
