// Stand-in for BakedGeoModel (com.geckolib.cache.model): a baked GeckoLib model, its top-level bones.
package com.geckolib.cache.model;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {}
