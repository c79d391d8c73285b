// Stand-in for GeoQuad (com.geckolib.cache.model): one face of a cube.
package com.geckolib.cache.model;

public record GeoQuad(GeoVertex[] vertices) {}
