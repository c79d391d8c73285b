// Stand-in for Entity (net.minecraft.world.entity): a thing in a level with position, motion and rotation.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final EntityType<?> type;
    private final int id = ++nextId;
    private final Set<String> tags = new HashSet<>();
    private final Random random = new Random();
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    public float yRot, xRot, yRotO, xRotO;
    public int tickCount, remainingFireTicks;
    public boolean onGround, inWater, underWater, shiftKeyDown, invisible, removed;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public Set<String> entityTags() { return tags; }
    /**
     * Gives a java.util.Random, while Minecraft's Entity.getRandom returns a RandomSource.
     */
    public Random getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public double distanceToSqr(Entity e) { double dx = x - e.x, dy = y - e.y, dz = z - e.z; return dx * dx + dy * dy + dz * dz; }

    public float getBbWidth() { return type.width; }
    public float getBbHeight() { return type.height; }
    public double getEyeY() { return y + type.eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public AABB getBoundingBox() { double r = type.width / 2.0; return new AABB(x - r, y, z - r, x + r, y + type.height, z + r); }

    public float getYRot() { return yRot; }
    public Vec3 getLookAngle() { return getViewVector(1f); }
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRotO + (xRot - xRotO) * partialTick), yaw = -Math.toRadians(yRotO + (yRot - yRotO) * partialTick);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The block in view within {@code range}, by outline shape (a miss when there is none). */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level().clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(range)), ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean onGround() { return onGround; }
    public boolean isInWater() { return inWater; }
    public boolean isUnderWater() { return underWater; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean isInvisible() { return invisible; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !removed; }
    public int getRemainingFireTicks() { return remainingFireTicks; }

    /** A new client copy takes what the entity's spawn packet carries beyond id and position (the stand-in hands it the server entity). */
    public void recreateFromPacket(Entity server) {}

    /** Start of a tick: the current state becomes the previous one. */
    public void tick() {
        // In Minecraft, Entity.tick only runs baseTick, and motion comes from subclasses. This
        // stub's tick also applies gravity, collision and friction, so every entity here falls and
        // slides, including types that would not move in the game.
        xo = xOld = x; yo = yOld = y; zo = zOld = z; yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        inWater = level.getFluidState(blockPosition()).is(FluidTags.WATER);
        underWater = level.getFluidState(BlockPos.containing(x, getEyeY(), z)).is(FluidTags.WATER);
        if (inWater) remainingFireTicks = 0;
        // Falls and slides by its motion until block collision shapes stop it; ground friction, drag in water.
        Vec3 want = deltaMovement.add(0, inWater ? -0.02 : -0.08, 0), got = level.collide(getBoundingBox(), want);
        setPos(x + got.x, y + got.y, z + got.z);
        onGround = want.y < 0 && got.y > want.y;
        double f = inWater ? 0.8 : onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(got.x * f, onGround ? 0 : got.y * 0.98, got.z * f);
    }

    @Override public String toString() { return BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath() + "#" + id; }
}
