package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.Function;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Util;
import net.minecraft.world.level.LightLayer;

import org.joml.Matrix3f;

/**
 * Render types for the blood overlay. The decal and wound pipelines build on
 * the entity snippet with the alpha cutout lowered to 0.01, translucent
 * blending and a biased depth test without depth writes; decals draw both
 * faces, wounds cull back faces. The voxel pipeline uses the default colour
 * target and draws both faces.
 */
final class BloodRenderType {
    private BloodRenderType() {}

    private static Identifier id(String path) {
        // All three pipeline locations live under this namespace.
        return Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", path);
    }

    /** Biased depth test without depth write: decals sit flush on surfaces
     *  without occluding each other. */
    private static final DepthStencilState BIASED_NO_WRITE =
            new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false, 1.0f, 10f);

    /**
     * Registered during class initialisation. The decal and wound pipelines differ only in
     * location and culling.
     */
    static final RenderPipeline DECAL_PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(id("pipeline/blood_decal"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(BIASED_NO_WRITE)
            .withCull(false)
            .build());

    /** The wound overlay pipeline: like the decal one, but with back-face culling. */
    static final RenderPipeline WOUND_PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(id("pipeline/blood_wound"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(BIASED_NO_WRITE)
            .withCull(true)
            .build());

    /** The blood volume pipeline: default colour target and depth state, no culling. */
    static final RenderPipeline VOXEL_PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(id("pipeline/blood_voxel"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .withCull(false)
            .build());

    private static Function<Identifier, RenderType> type(String name, RenderPipeline pipeline, boolean sort) {
        // Memoized per texture, so each identifier maps to one RenderType that later calls reuse.
        return Util.memoize(tex -> {
            RenderSetup.RenderSetupBuilder b = RenderSetup.builder(pipeline)
                    .withTexture("Sampler0", tex).useLightmap().useOverlay();
            // All three types here pass false, so none sorts on upload.
            if (sort) b.sortOnUpload();
            return RenderType.create(name, b.createRenderSetup());
        });
    }

    private static final Function<Identifier, RenderType> DECAL = type("bbo_blood_decal", DECAL_PIPELINE, false);

    static RenderType decal(Identifier texture) {
        return DECAL.apply(texture);
    }

    private static final Function<Identifier, RenderType> WOUND = type("bbo_wound_overlay", WOUND_PIPELINE, false);

    static RenderType woundOverlay(Identifier texture) {
        return WOUND.apply(texture);
    }

    private static final Function<Identifier, RenderType> VOXEL = type("bbo_blood_voxel", VOXEL_PIPELINE, false);

    static RenderType voxel(Identifier texture) {
        return VOXEL.apply(texture);
    }

    /** Packed block+sky light at a position. */
    static int light(BlockAndTintGetter level, BlockPos pos) {
        // Block light and sky light are sampled at the same position and packed into one lightmap
        // value.
        return LightCoordsUtil.pack(
                level.getBrightness(LightLayer.BLOCK, pos),
                level.getBrightness(LightLayer.SKY, pos));
    }

    // A face normal transformed by the normal matrix, one component each.
    static float nx(Matrix3f m, float x, float y, float z) { return m.m00() * x + m.m10() * y + m.m20() * z; }

    /**
     * Together with nx and nz, this multiplies the normal by the matrix (JOML's mCR is column C,
     * row R). The result is not renormalized, so a scaling matrix gives a non-unit normal.
     */
    static float ny(Matrix3f m, float x, float y, float z) { return m.m01() * x + m.m11() * y + m.m21() * z; }

    static float nz(Matrix3f m, float x, float y, float z) { return m.m02() * x + m.m12() * y + m.m22() * z; }
}
