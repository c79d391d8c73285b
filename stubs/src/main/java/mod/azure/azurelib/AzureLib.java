// Stand-in for the AzureLib mod (mod.azure.azurelib), with one animated mob made with it: azurelib:beast, a two-block
// biped whose arms and legs swing, drawn by an AzureLib entity renderer from a baked model.
package mod.azure.azurelib;

import java.util.ArrayList;
import java.util.List;
import mod.azure.azurelib.cache.object.AzCube;
import mod.azure.azurelib.cache.object.AzQuad;
import mod.azure.azurelib.cache.object.AzVertex;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.entity.AzEntityRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Vector3f;

public final class AzureLib {
    public static final EntityType<LivingEntity> BEAST = new EntityType<>("azurelib:beast", 0.6f, 2f, 1.7f, LivingEntity::new);

    /** Bones of the beast, facing +z: pivot x y z, swing, then the cube's corner x y z and size (pixels, y up). */
    static final float[][] BONES = {{0, 24, 0, 0, -4, 12, -2, 8, 12, 4}, {0, 24, 0, 0, -4, 24, -4, 8, 8, 8},
            {-6, 22, 0, 1, -8, 12, -2, 4, 12, 4}, {6, 22, 0, -1, 4, 12, -2, 4, 12, 4}, {-2, 12, 0, -1, -4, 0, -2, 4, 12, 4}, {2, 12, 0, 1, 0, 0, -2, 4, 12, 4}};

    public static void init() {
        List<AzBone> bones = new ArrayList<>();
        for (float[] b : BONES) bones.add(new AzBone(List.of(cube(b)), new Vector3f(b[0], b[1], b[2]), b[3]));
        AzBakedModel model = new AzBakedModel(bones);
        EntityRendererRegistry.register(BEAST, () -> new AzEntityRenderer(new AzEntityRenderer.Config(new ArrayList<>()), model,
                Identifier.parse("azurelib:textures/entity/beast.png")));
    }

    /** A cube's six faces, each four corners, in blocks. */
    static AzCube cube(float[] b) {
        AzQuad[] quads = new AzQuad[6];
        for (int f = 0; f < 6; f++) {
            AzVertex[] v = new AzVertex[4];
            for (int k = 0; k < 4; k++) {
                float[] p = new float[3];
                int a = f / 2, u = (a + 1) % 3, w = (a + 2) % 3;
                p[a] = b[4 + a] + (f % 2) * b[7 + a];
                p[u] = b[4 + u] + (k == 1 || k == 2 ? b[7 + u] : 0);
                p[w] = b[4 + w] + (k >= 2 ? b[7 + w] : 0);
                v[k] = new AzVertex(new Vector3f(p[0], p[1], p[2]).div(16));
            }
            quads[f] = new AzQuad(v);
        }
        return new AzCube(quads, new Vector3f(), new Vector3f());
    }
}
