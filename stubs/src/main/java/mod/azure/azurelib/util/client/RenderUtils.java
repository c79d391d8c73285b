// Stand-in for RenderUtils (mod.azure.azurelib.util.client): pose helpers around a cube's pivot.
package mod.azure.azurelib.util.client;

import com.mojang.blaze3d.vertex.PoseStack;
import mod.azure.azurelib.cache.object.AzCube;
import org.joml.Quaternionf;

public final class RenderUtils {
    public static void translateToPivotPoint(PoseStack ps, AzCube c) { ps.translate(c.pivot().x / 16f, c.pivot().y / 16f, c.pivot().z / 16f); }
    public static void rotateMatrixAroundCube(PoseStack ps, AzCube c) { ps.mulPose(new Quaternionf().rotationZYX(c.rotation().z, c.rotation().y, c.rotation().x)); }
    public static void translateAwayFromPivotPoint(PoseStack ps, AzCube c) { ps.translate(-c.pivot().x / 16f, -c.pivot().y / 16f, -c.pivot().z / 16f); }
}
