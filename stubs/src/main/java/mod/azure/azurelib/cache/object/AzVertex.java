// Stand-in for AzVertex (mod.azure.azurelib.cache.object): a quad corner, position in blocks.
package mod.azure.azurelib.cache.object;

import org.joml.Vector3f;

public record AzVertex(Vector3f position) {}
