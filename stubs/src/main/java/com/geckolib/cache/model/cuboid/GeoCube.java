// Stand-in for GeoCube (com.geckolib.cache.model.cuboid): a cube's faces (null for a culled face), pivot in pixels, rotation in radians.
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoQuad;
import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation) {
    public void translateToPivotPoint(PoseStack ps) { ps.translate(pivot.x / 16f, pivot.y / 16f, pivot.z / 16f); }
    public void rotate(PoseStack ps) { ps.mulPose(new Quaternionf().rotationZYX(rotation.z, rotation.y, rotation.x)); }
    public void translateAwayFromPivotPoint(PoseStack ps) { ps.translate(-pivot.x / 16f, -pivot.y / 16f, -pivot.z / 16f); }
}
