// Stand-in for Level (net.minecraft.world.level): a block world (a map from position to state, air elsewhere) with entities, weather and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

public class Level implements BlockGetter {
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> tops = new HashMap<>(); // highest non-air y of each column
    public final List<Entity> entities = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();
    public long gameTime;
    public boolean raining;
    public Biome biome = new Biome(0.8f);

    public record Particle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {}

    public boolean isClientSide() { return !(this instanceof ServerLevel); }
    public long getGameTime() { return gameTime; }
    /**
     * Fixed at -64, while the real value comes from the dimension's height settings.
     */
    public int getMinY() { return -64; }
    /**
     * Every position counts as loaded, unlike the real Level, which checks for a loaded chunk.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    /**
     * One biome for every position, where the real Level looks up the biome at that position.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return new Holder<>(biome); }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState()); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Takes no update flags, only stores the state and always returns true, while the real
     * setBlock also updates neighbours and returns false when nothing changes or the position is
     * outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        long col = (long) x << 32 ^ (z & 0xFFFFFFFFL);
        int top = tops.getOrDefault(col, Integer.MIN_VALUE);
        if (state.isAir()) {
            blocks.remove(pos.asLong());
            if (y == top) {
                while (y >= getMinY() && !blocks.containsKey(BlockPos.asLong(x, y, z))) y--;
                tops.put(col, y);
            }
        } else {
            blocks.put(pos.asLong(), state);
            if (y > top) tops.put(col, y);
        }
        return true;
    }

    public boolean canSeeSky(BlockPos pos) { return pos.getY() > tops.getOrDefault((long) pos.getX() << 32 ^ (pos.getZ() & 0xFFFFFFFFL), Integer.MIN_VALUE); }
    public boolean isRainingAt(BlockPos pos) { return raining && canSeeSky(pos) && biome.getBaseTemperature() >= 0.15f; }

    /**
     * Records every call in a list, while the real base Level ignores particles and only the
     * client draws them.
     */
    public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) { particles.add(new Particle(type, x, y, z, dx, dy, dz)); }

    /**
     * Always adds the entity, while the real addFreshEntity can refuse one and return false.
     */
    public boolean addFreshEntity(Entity e) { return entities.add(e); }
    public Iterable<Entity> getAllEntities() { return entities; }

    public List<Entity> getEntities(Entity except, AABB box) {
        return entities.stream().filter(e -> e != except && e.getBoundingBox().intersects(box)).toList();
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public Player getPlayerByUUID(UUID id) { return getEntity(id) instanceof Player p ? p : null; }

    /** How far a box can move by v before block collision shapes stop it: up/down first, then x, then z. */
    public Vec3 collide(AABB box, Vec3 v) {
        List<AABB> solid = new ArrayList<>();
        AABB reach = box.expandTowards(v);
        for (int x = (int) Math.floor(reach.minX); x < reach.maxX; x++)
            for (int y = (int) Math.floor(reach.minY) - 1; y < reach.maxY; y++)
                for (int z = (int) Math.floor(reach.minZ); z < reach.maxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs()) solid.add(b.move(x, y, z));
                }
        double[] d = {v.x, v.y, v.z};
        for (int axis : new int[] {1, 0, 2}) {
            for (AABB b : solid) d[axis] = b.clipAlong(box, axis, d[axis]);
            box = box.move(axis == 0 ? d[0] : 0, axis == 1 ? d[1] : 0, axis == 2 ? d[2] : 0);
        }
        return new Vec3(d[0], d[1], d[2]);
    }

    /** Walks the blocks the segment crosses, in order, and returns the first face hit (fluids fill their block). */
    public BlockHitResult clip(ClipContext c) {
        Vec3 a = c.from, d = c.to.subtract(a);
        double[] o = {a.x, a.y, a.z}, dd = {d.x, d.y, d.z}, next = new double[3], delta = new double[3];
        int[] p = new int[3], step = new int[3];
        for (int i = 0; i < 3; i++) {
            p[i] = (int) Math.floor(o[i]);
            step[i] = (int) Math.signum(dd[i]);
            delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dd[i]);
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : (step[i] > 0 ? p[i] + 1 - o[i] : o[i] - p[i]) * delta[i];
        }
        while (true) {
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            BlockState s = getBlockState(pos);
            BlockHitResult h = (c.block == ClipContext.Block.COLLIDER ? s.getCollisionShape(this, pos) : s.getShape(this, pos)).clip(a, c.to, pos);
            if (c.fluid == ClipContext.Fluid.ANY && !s.getFluidState().isEmpty()) {
                BlockHitResult w = Shapes.block().clip(a, c.to, pos);
                if (w != null && (h == null || w.getLocation().distanceToSqr(a) < h.getLocation().distanceToSqr(a))) h = w;
            }
            if (h != null) return h;
            int i = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (!(next[i] <= 1)) break;
            p[i] += step[i];
            next[i] += delta[i];
        }
        Direction face = Arrays.stream(Direction.values()).max(Comparator.comparingDouble(f -> -d.dot(Vec3.atLowerCornerOf(f.getUnitVec3i())))).get();
        return BlockHitResult.miss(c.to, face, BlockPos.containing(c.to));
    }
}
