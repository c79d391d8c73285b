// Stand-in for ClientLevel (net.minecraft.client.multiplayer): the client's copy of the world, with client lighting.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class ClientLevel extends Level implements BlockAndTintGetter {
    public Iterable<Entity> entitiesForRendering() { return entities; }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public CardinalLighting cardinalLighting() { return CardinalLighting.OVERWORLD; }

    /** No light engine: sky light is full under open sky, block light is dark. */
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY && canSeeSky(pos) ? 15 : 0; }

    /** How bright a face is by the direction it faces. */
    public record CardinalLighting(float down, float up, float northSouth, float eastWest) {
        public static final CardinalLighting OVERWORLD = new CardinalLighting(0.5f, 1f, 0.8f, 0.6f);

        public float byFace(Direction d) {
            return switch (d) {
                case DOWN -> down;
                case UP -> up;
                case NORTH, SOUTH -> northSouth;
                case EAST, WEST -> eastWest;
            };
        }
    }
}
