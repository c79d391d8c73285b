// Stand-in for CuboidGeoBone (com.geckolib.cache.model.cuboid): a bone made of cubes, with this frame's snapshot, its pivot
// (pixels) and how far the walk animation swings it about that pivot.
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoBone;
import java.util.List;
import org.joml.Vector3f;

public class CuboidGeoBone implements GeoBone {
    public final GeoCube[] cubes;
    private final List<GeoBone> children;
    public final Vector3f pivot;
    public final float swing;
    /** Set by the renderer each frame; null before the first one. */
    public FrameSnapshot frameSnapshot;

    public CuboidGeoBone(GeoCube[] cubes, List<GeoBone> children, Vector3f pivot, float swing) {
        this.cubes = cubes; this.children = children; this.pivot = pivot; this.swing = swing;
    }

    @Override public List<GeoBone> children() { return children; }

    public record FrameSnapshot(boolean isHidden) {}
}
