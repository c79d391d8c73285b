// Stand-in for HumanoidRenderState (net.minecraft.client.renderer.entity.state): render state of a humanoid.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
