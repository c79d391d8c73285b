// Stand-in for GeoVertex (com.geckolib.cache.model): a quad corner, position in blocks.
package com.geckolib.cache.model;

public record GeoVertex(float posX, float posY, float posZ) {}
