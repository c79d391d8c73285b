// Stand-in for AzBone (mod.azure.azurelib.model): a bone of an AzureLib model and its cubes.
package mod.azure.azurelib.model;

import java.util.List;
import mod.azure.azurelib.cache.object.AzCube;

public class AzBone {
    private final List<AzCube> cubes;
    private boolean hidden;

    public AzBone(List<AzCube> cubes) { this.cubes = cubes; }

    public List<AzCube> getCubes() { return cubes; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
