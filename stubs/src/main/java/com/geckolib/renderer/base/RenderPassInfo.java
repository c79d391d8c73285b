// Stand-in for RenderPassInfo (com.geckolib.renderer.base): one render pass of a GeckoLib renderer.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.BakedGeoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.CameraRenderState;

public record RenderPassInfo<R>(R renderState, BakedGeoModel model, PoseStack poseStack, CameraRenderState cameraState,
        int packedLight, int packedOverlay) {}
