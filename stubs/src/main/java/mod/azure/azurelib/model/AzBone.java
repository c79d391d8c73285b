// Stand-in for AzBone (mod.azure.azurelib.model): a bone of an AzureLib model, its cubes, its pivot (pixels) and how far
// the walk animation swings it about that pivot.
package mod.azure.azurelib.model;

import java.util.List;
import mod.azure.azurelib.cache.object.AzCube;
import org.joml.Vector3f;

public class AzBone {
    private final List<AzCube> cubes;
    public final Vector3f pivot;
    public final float swing;

    public AzBone(List<AzCube> cubes, Vector3f pivot, float swing) { this.cubes = cubes; this.pivot = pivot; this.swing = swing; }

    public List<AzCube> getCubes() { return cubes; }
    public boolean isHidden() { return false; }
}
