// Stand-in for AzBakedModel (mod.azure.azurelib.model): a baked AzureLib model, its bones.
package mod.azure.azurelib.model;

import java.util.List;

public record AzBakedModel(List<AzBone> bones) {
}
