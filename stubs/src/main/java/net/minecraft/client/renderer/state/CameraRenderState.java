// Stand-in for CameraRenderState (net.minecraft.client.renderer.state): the camera as seen by one frame.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos;
}
