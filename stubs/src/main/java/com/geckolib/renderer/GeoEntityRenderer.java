// Stand-in for GeoEntityRenderer (com.geckolib.renderer): a GeckoLib entity renderer and its layers.
package com.geckolib.renderer;

import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;
import java.util.ArrayList;
import java.util.List;

public class GeoEntityRenderer<T, O, R> implements GeoRenderer<T, O, R> {
    protected final List<GeoRenderLayer<T, O, R>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer<T, O, R> withRenderLayer(GeoRenderLayer<T, O, R> layer) { renderLayers.add(layer); return this; }
}
