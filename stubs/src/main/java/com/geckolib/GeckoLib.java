// Stand-in for the GeckoLib mod (com.geckolib), with one animated mob made with it: geckolib:beast, a two-block biped
// whose arms and legs swing, drawn by a GeckoLib entity renderer from a baked model (head, arms and legs under the body).
package com.geckolib;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoQuad;
import com.geckolib.cache.model.GeoVertex;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;

public final class GeckoLib {
    public static final EntityType<Beast> BEAST = new EntityType<>("geckolib:beast", 0.6f, 2f, 1.7f, Beast::new);

    /** Bones of the beast, facing +z: pivot x y z, swing, then the cube's corner x y z and size (pixels, y up); the first is the body. */
    static final float[][] BONES = {{0, 24, 0, 0, -4, 12, -2, 8, 12, 4}, {0, 24, 0, 0, -4, 24, -4, 8, 8, 8},
            {-6, 22, 0, 1, -8, 12, -2, 4, 12, 4}, {6, 22, 0, -1, 4, 12, -2, 4, 12, 4}, {-2, 12, 0, -1, -4, 0, -2, 4, 12, 4}, {2, 12, 0, 1, 0, 0, -2, 4, 12, 4}};

    public static class Beast extends LivingEntity implements GeoAnimatable {
        public Beast(EntityType<?> type, Level level) { super(type, level); }
    }

    public static class State extends EntityRenderState implements GeoRenderState {}

    public static void init() {
        List<GeoBone> limbs = new ArrayList<>();
        for (int i = 1; i < BONES.length; i++) limbs.add(bone(BONES[i], List.of()));
        BakedGeoModel model = new BakedGeoModel(List.of(bone(BONES[0], limbs)));
        EntityRendererRegistry.register(BEAST, () -> new GeoEntityRenderer<Beast, Void, State>(model, Identifier.parse("geckolib:textures/entity/beast.png"), State::new));
    }

    static CuboidGeoBone bone(float[] b, List<GeoBone> children) {
        return new CuboidGeoBone(new GeoCube[] {cube(b)}, children, new Vector3f(b[0], b[1], b[2]), b[3]);
    }

    /** A cube's six faces, each four corners, in blocks. */
    static GeoCube cube(float[] b) {
        ModelPart.Polygon[] faces = new ModelPart.Cube(0, 0, b[4], b[5], b[6], b[7], b[8], b[9], 0, 64, 64).polygons;
        GeoQuad[] quads = new GeoQuad[faces.length];
        for (int f = 0; f < faces.length; f++) {
            ModelPart.Vertex[] corners = faces[f].vertices();
            GeoVertex[] v = new GeoVertex[corners.length];
            for (int k = 0; k < corners.length; k++) v[k] = new GeoVertex(corners[k].x() / 16, corners[k].y() / 16, corners[k].z() / 16);
            quads[f] = new GeoQuad(v);
        }
        return new GeoCube(quads, new Vector3f(), new Vector3f());
    }
}
