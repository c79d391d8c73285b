// Stand-in for BlockAndTintGetter (net.minecraft.client.renderer.block): a world that can be asked for light.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

public interface BlockAndTintGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
