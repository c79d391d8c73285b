// Stand-in for AzCube (mod.azure.azurelib.cache.object): a cube's faces (null for a culled face), pivot in pixels, rotation in radians.
package mod.azure.azurelib.cache.object;

import org.joml.Vector3f;

public record AzCube(AzQuad[] quads, Vector3f pivot, Vector3f rotation) {}
