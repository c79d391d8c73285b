// Stand-in for GeoRenderLayer (com.geckolib.renderer.layer): a layer's hooks in a GeckoLib render.
package com.geckolib.renderer.layer;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import java.util.function.BiConsumer;
import net.minecraft.client.renderer.SubmitNodeCollector;

public abstract class GeoRenderLayer<T, O, R> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) { this.renderer = renderer; }

    /** Fills the render state from the animatable. */
    public void addRenderData(T animatable, O relatedObject, R state, float partialTick) {}
    /** Registers work to run while given bones render. */
    public void addPerBoneRender(RenderPassInfo<R> info, BiConsumer<GeoBone, PerBoneRender<R>> adder) {}
    /** Submits this layer's geometry after the model. */
    public void submitRenderTask(RenderPassInfo<R> info, SubmitNodeCollector collector) {}
}
