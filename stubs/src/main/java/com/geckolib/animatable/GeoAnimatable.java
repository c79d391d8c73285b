// Stand-in for GeoAnimatable (com.geckolib.animatable): marks an object GeckoLib animates.
package com.geckolib.animatable;

public interface GeoAnimatable {
}
