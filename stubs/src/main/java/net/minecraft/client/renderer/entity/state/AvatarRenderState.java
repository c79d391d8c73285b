// Stand-in for AvatarRenderState (net.minecraft.client.renderer.entity.state): render state of a player.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
