// Stand-in for GeoBone (com.geckolib.cache.model): a bone of a GeckoLib model.
package com.geckolib.cache.model;

import java.util.List;

public interface GeoBone {
    List<GeoBone> children();
}
