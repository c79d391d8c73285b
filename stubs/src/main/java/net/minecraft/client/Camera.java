// Stand-in for Camera (net.minecraft.client): eye position and yaw/pitch, with its axes.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position = new Vec3(0, 0, 0);
    /** Degrees, as entities: yaw 0 looks to +z, positive pitch looks down. */
    public float yRot, xRot;

    public Vec3 position() { return position; }
    public Vector3f leftVector() { return rotation().transform(new Vector3f(1, 0, 0)); }
    public Vector3f upVector() { return rotation().transform(new Vector3f(0, 1, 0)); }

    private Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }
}
