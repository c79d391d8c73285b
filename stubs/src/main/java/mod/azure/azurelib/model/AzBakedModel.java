// Stand-in for AzBakedModel (mod.azure.azurelib.model): a baked AzureLib model (only passed through by the mod).
package mod.azure.azurelib.model;

public class AzBakedModel {
}
