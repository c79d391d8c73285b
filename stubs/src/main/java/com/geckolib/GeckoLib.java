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
        GeoQuad[] quads = new GeoQuad[6];
        for (int f = 0; f < 6; f++) {
            GeoVertex[] v = new GeoVertex[4];
            for (int k = 0; k < 4; k++) {
                float[] p = new float[3];
                int a = f / 2, u = (a + 1) % 3, w = (a + 2) % 3;
                p[a] = b[4 + a] + (f % 2) * b[7 + a];
                p[u] = b[4 + u] + (k == 1 || k == 2 ? b[7 + u] : 0);
                p[w] = b[4 + w] + (k >= 2 ? b[7 + w] : 0);
                v[k] = new GeoVertex(p[0] / 16, p[1] / 16, p[2] / 16);
            }
            quads[f] = new GeoQuad(v);
        }
        return new GeoCube(quads, new Vector3f(), new Vector3f());
    }
}
