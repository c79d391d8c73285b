// Stand-in for GeoRenderer (com.geckolib.renderer.base): any GeckoLib renderer.
package com.geckolib.renderer.base;

public interface GeoRenderer<T, O, R> {
}
