// Stand-in for PerBoneRender (com.geckolib.renderer.base): work run while one bone is rendered, under its pose.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.GeoBone;
import net.minecraft.client.renderer.SubmitNodeCollector;

public interface PerBoneRender<R> {
    void submit(RenderPassInfo<R> info, GeoBone bone, SubmitNodeCollector collector);
}
