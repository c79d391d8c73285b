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
import net.minecraft.client.model.geom.ModelPart;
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
        ModelPart.Polygon[] faces = new ModelPart.Cube(0, 0, b[4], b[5], b[6], b[7], b[8], b[9], 0, 64, 64).polygons;
        AzQuad[] quads = new AzQuad[faces.length];
        for (int f = 0; f < faces.length; f++) {
            ModelPart.Vertex[] corners = faces[f].vertices();
            AzVertex[] v = new AzVertex[corners.length];
            for (int k = 0; k < corners.length; k++) v[k] = new AzVertex(new Vector3f(corners[k].x(), corners[k].y(), corners[k].z()).div(16));
            quads[f] = new AzQuad(v);
        }
        return new AzCube(quads, new Vector3f(), new Vector3f());
    }
}
