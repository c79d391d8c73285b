// Stand-in for GeoRenderState (com.geckolib.renderer.base): marks a render state GeckoLib renders.
package com.geckolib.renderer.base;

public interface GeoRenderState {
}
