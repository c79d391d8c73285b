// Stand-in for LayerDefinitions (net.minecraft.client.model.geom): the part trees of the models, as baked roots.
// Pixels, 16 to a block; y points down; the root stands 24 px above the feet; the model faces -z, its right is -x.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LayerDefinitions {
    private LayerDefinitions() {}

    /** A part being built: its pivot, rotation about x, cubes and named children; textures are 64x64. */
    private static final class P {
        final List<ModelPart.Cube> cubes = new ArrayList<>();
        final Map<String, ModelPart> kids = new LinkedHashMap<>();
        final float x, y, z, xRot;

        P(float x, float y, float z, float xRot) { this.x = x; this.y = y; this.z = z; this.xRot = xRot; }

        P box(int u, int v, float x, float y, float z, float w, float h, float d, float g) {
            cubes.add(new ModelPart.Cube(u, v, x, y, z, w, h, d, g, 64, 64)); return this;
        }
        P kid(String name, P p) { kids.put(name, p.bake()); return this; }
        ModelPart bake() {
            ModelPart p = new ModelPart(cubes, kids);
            p.x = x; p.y = y; p.z = z; p.xRot = xRot;
            return p;
        }
    }

    private static P at(float x, float y, float z) { return new P(x, y, z, 0); }

    /** Head, body, arms and legs on the 64x64 skin; for the player also the skin's outer layer, each part beside its limb. */
    public static ModelPart humanoid(boolean player) {
        P root = at(0, 0, 0);
        String[] names = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"}, outer = {"hat", "jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants"};
        float[][] pivots = {{0, 0}, {0, 0}, {-5, 2}, {5, 2}, {-1.9f, 12}, {1.9f, 12}};
        // u, v of the limb, u, v of its outer part, then the cube: x, y, z, w, h, d
        float[][] c = {{0, 0, 32, 0, -4, -8, -4, 8, 8, 8}, {16, 16, 16, 32, -4, 0, -2, 8, 12, 4}, {40, 16, 40, 32, -3, -2, -2, 4, 12, 4},
                {32, 48, 48, 48, -1, -2, -2, 4, 12, 4}, {0, 16, 0, 32, -2, 0, -2, 4, 12, 4}, {16, 48, 0, 48, -2, 0, -2, 4, 12, 4}};
        for (int i = 0; i < 6; i++) {
            float[] k = c[i];
            root.kid(names[i], at(pivots[i][0], pivots[i][1], 0).box((int) k[0], (int) k[1], k[4], k[5], k[6], k[7], k[8], k[9], 0));
            if (player) root.kid(outer[i], at(pivots[i][0], pivots[i][1], 0).box((int) k[2], (int) k[3], k[4], k[5], k[6], k[7], k[8], k[9], i == 0 ? 0.5f : 0.25f));
        }
        return root.bake();
    }

    /** A villager: deep head, broad body, crossed arms and two legs (not a humanoid model). */
    public static ModelPart villager() {
        return at(0, 0, 0).kid("head", at(0, 0, 0).box(0, 0, -4, -10, -4, 8, 10, 8, 0))
                .kid("body", at(0, 0, 0).box(16, 20, -4, 0, -3, 8, 12, 6, 0))
                .kid("arms", new P(0, 3, -1, -0.75f).box(44, 22, -4, 2, -2, 8, 4, 4, 0).box(44, 22, -8, -2, -2, 4, 8, 4, 0).box(44, 22, 4, -2, -2, 4, 8, 4, 0))
                .kid("right_leg", at(-2, 12, 0).box(0, 22, -2, 0, -2, 4, 12, 4, 0))
                .kid("left_leg", at(2, 12, 0).box(0, 22, -2, 0, -2, 4, 12, 4, 0)).bake();
    }

    /** Four legs of the given length (grown by g) under a body, named as the game names them. */
    private static P legs(P root, float spanX, float front, float back, int len, float g) {
        String[] names = {"right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg"};
        for (int i = 0; i < 4; i++)
            root.kid(names[i], at(i % 2 == 0 ? -spanX : spanX, 24 - len, i < 2 ? back : front).box(0, 16, -2, 0, -2, 4, len, 4, g));
        return root;
    }

    /** A pig: a long body on short legs, a square head in front. */
    public static ModelPart pig() {
        return legs(at(0, 0, 0).kid("head", at(0, 12, -8).box(0, 0, -4, -4, -8, 8, 8, 8, 0))
                .kid("body", at(0, 18, 0).box(28, 8, -5, -8, -8, 10, 8, 16, 0)), 3, -5, 6, 6, 0).bake();
    }

    /** A cow: a body cube turned to lie along z, a head with horns. */
    public static ModelPart cow() {
        return legs(at(0, 0, 0).kid("head", at(0, 4, -8).box(0, 0, -4, -4, -6, 8, 8, 6, 0).box(22, 0, -5, -5, -4, 1, 3, 1, 0).box(22, 0, 4, -5, -4, 1, 3, 1, 0))
                .kid("body", new P(0, 5, 2, (float) Math.PI / 2).box(18, 4, -6, -10, -7, 12, 18, 10, 0)), 4, -6, 7, 12, 0).bake();
    }

    /** A horse: a long body, a raised neck carrying the head, a tail. */
    public static ModelPart horse() {
        return legs(at(0, 0, 0).kid("body", at(0, 11, 5).box(0, 32, -5, -8, -11, 10, 10, 22, 0))
                .kid("neck", new P(0, 4, -9, (float) Math.PI / 6).box(0, 35, -2, -11, -3, 4, 12, 7, 0)
                        .kid("head", at(0, -11, 0).box(0, 13, -3, -5, -9, 6, 5, 10, 0)))
                .kid("tail", new P(0, 4, 16, (float) Math.PI / 6).box(42, 36, -1.5f, 0, 0, 3, 14, 4, 0)), 3, -8, 14, 11, 0).bake();
    }

    /** A sheep's body; with g &gt; 0 the same shape grown by g, as its wool coat. */
    public static ModelPart sheep(float g) {
        return legs(at(0, 0, 0).kid("head", at(0, 6, -8).box(0, 0, -3, -4, -6, 6, 6, 8, g * 0.6f))
                .kid("body", new P(0, 5, 2, (float) Math.PI / 2).box(28, 8, -4, -10, -7, 8, 16, 6, g * 1.75f)), 3, -5, 7, 12, g * 0.5f).bake();
    }
}
