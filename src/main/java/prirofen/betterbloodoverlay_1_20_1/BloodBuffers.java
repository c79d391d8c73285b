/*
 * Collects vertices written through getBuffer into a separate list per render type, then submit
 * replays each non-empty list as custom geometry and empties the map. The inner Recorder stores
 * each vertex as a float[16]. addVertex fills that array with defaults, and the setters that
 * follow overwrite its fields, so every setter call must come after an addVertex. Render types are
 * replayed in the order they were first requested.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Records vertices per render type and replays the recording through vanilla's
 * {@link SubmitNodeCollector}. Each vertex carries position, color, uv, uv1, uv2 and normal.
 */
final class BloodBuffers {
    /**
     * The LinkedHashMap keeps types in first-request order, which is the order submit hands them
     * to the collector.
     */
    private final Map<RenderType, Recorder> byType = new LinkedHashMap<>();

    VertexConsumer getBuffer(RenderType type) {
        // Repeated calls with the same type return the same recorder, so vertices pile up across
        // calls until submit.
        return byType.computeIfAbsent(type, t -> new Recorder());
    }

    boolean isEmpty() {
        for (Recorder r : byType.values()) {
            if (!r.v.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    void submit(SubmitNodeCollector collector) {
        // The lambda ignores its pose argument and writes the recorded coordinates unchanged, so a
        // fresh PoseStack is only a placeholder.
        PoseStack identity = new PoseStack();
        for (Map.Entry<RenderType, Recorder> e : byType.entrySet()) {
            Recorder rec = e.getValue();
            if (rec.v.isEmpty()) {
                continue;
            }
            // The lambda keeps a reference to this list. Clearing the map afterwards drops the
            // entries but leaves the list's contents intact.
            List<float[]> verts = rec.v;
            collector.submitCustomGeometry(identity, e.getKey(), (pose, vc) -> {
                for (float[] f : verts) {
                    // Color, uv1 and uv2 were stored from ints and are cast back. A float holds
                    // any int up to 2^24 exactly.
                    vc.addVertex(f[0], f[1], f[2])
                            .setColor((int) f[3], (int) f[4], (int) f[5], (int) f[6])
                            .setUv(f[7], f[8])
                            .setUv1((int) f[9], (int) f[10])
                            .setUv2((int) f[11], (int) f[12])
                            .setNormal(f[13], f[14], f[15]);
                }
            });
        }
        // After this, the next getBuffer call creates a fresh recorder for each type.
        byType.clear();
    }

    /** Captures vertices as flat float[16]: x y z r g b a u v uv1.x uv1.y uv2.x uv2.y nx ny nz. */
    private static final class Recorder implements VertexConsumer {
        final List<float[]> v = new ArrayList<>();
        /**
         * Every setter writes into this array, so it must be set by addVertex first.
         */
        float[] cur;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // These defaults stay for any field the caller never sets: opaque white, uv (0,0), uv1
            // (0,10), uv2 (240,240) and normal (0,1,0).
            cur = new float[] {x, y, z, 255, 255, 255, 255, 0, 0, 0, 10, 240, 240, 0, 1, 0};
            v.add(cur);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            cur[3] = r;
            cur[4] = g;
            cur[5] = b;
            cur[6] = a;
            return this;
        }

        public VertexConsumer setColor(int argb) {
            // For example, 0x80FF2010 gives r 255, g 32, b 16 and a 128. The unsigned shift keeps
            // alpha from sign-extending.
            return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24 & 255);
        }

        @Override
        public VertexConsumer setUv(float u, float vCoord) {
            cur[7] = u;
            cur[8] = vCoord;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int vCoord) {
            cur[9] = u;
            cur[10] = vCoord;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int vCoord) {
            cur[11] = u;
            cur[12] = vCoord;
            return this;
        }

        // uv3 is not recorded.
        public VertexConsumer setUv3(float u, float vCoord) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            cur[13] = x;
            cur[14] = y;
            cur[15] = z;
            return this;
        }

        // Line width is not recorded.
        public VertexConsumer setLineWidth(float w) {
            return this;
        }
    }
}
