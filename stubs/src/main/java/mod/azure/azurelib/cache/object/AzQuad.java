// Stand-in for AzQuad (mod.azure.azurelib.cache.object): one face of a cube.
package mod.azure.azurelib.cache.object;

public record AzQuad(AzVertex[] vertices) {}
