// Stand-in for CuboidGeoBone (com.geckolib.cache.model.cuboid): a bone made of cubes, with this frame's snapshot.
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoBone;
import java.util.List;

public class CuboidGeoBone implements GeoBone {
    public final GeoCube[] cubes;
    private final List<GeoBone> children;
    /** Set by the renderer each frame; null before the first one. */
    public FrameSnapshot frameSnapshot;

    public CuboidGeoBone(GeoCube[] cubes, List<GeoBone> children) { this.cubes = cubes; this.children = children; }

    @Override public List<GeoBone> children() { return children; }

    public record FrameSnapshot(boolean isHidden) {}
}
