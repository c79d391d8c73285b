// Stand-in for LivingEntityRenderState (net.minecraft.client.renderer.entity.state): render state of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public boolean hasRedOverlay;
    public float bodyRot, yRot, xRot;
}
