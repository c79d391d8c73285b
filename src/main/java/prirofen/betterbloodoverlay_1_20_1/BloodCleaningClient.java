package prirofen.betterbloodoverlay_1_20_1;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client half of {@link BloodCleaning}: cleans surfaces and world decals, shows the water
 * particles, and clears the local player's own smears when spraying straight down at themselves.
 */
final class BloodCleaningClient {
    private BloodCleaningClient() {}

    private static final Random RNG = new Random();

    static void apply(CleanPacket m) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        Vec3 o = new Vec3(m.x, m.y, m.z);
        Vec3 d = new Vec3(m.dx, m.dy, m.dz);

        // Any mode other than 1 is treated as a spray.
        if (m.mode == 1) {
            // Sponge: wash the surface around the hit point.
            BloodSurfaces.clean(level, o, 0.85, 1.0f, 1.0f);
            BloodDecalManager.cleanWorldDecals(o, 0.85);
            for (int i = 0; i < 6; i++) {
                level.addParticle(
                        ParticleTypes.SPLASH,
                        o.x + (RNG.nextDouble() - 0.5) * 0.6,
                        o.y + d.y * 0.05,
                        o.z + (RNG.nextDouble() - 0.5) * 0.6,
                        0.0, 0.05, 0.0);
            }
            return;
        }

        // Spray: cast rays across the cone and wash the surface where each one hits.
        Vec3 side = Math.abs(d.y) < 0.95 ? d.cross(new Vec3(0, 1, 0)).normalize() : new Vec3(1, 0, 0);
        Vec3 up = side.cross(d).normalize();
        LocalPlayer self = Minecraft.getInstance().player;
        for (int k = 0; k < 44; k++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            // The square root spreads rays evenly over a disc. An offset of 0.38 is about 21°,
            // inside the server's 22° cone.
            double s = Math.sqrt(RNG.nextDouble()) * 0.38;
            Vec3 dir = d.add(side.scale(Math.cos(a) * s)).add(up.scale(Math.sin(a) * s)).normalize();
            Vec3 end = o.add(dir.scale(BloodCleaning.SPRAY_RANGE));
            BlockHitResult hit = level.clip(
                    new ClipContext(o, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
            // Rays that hit nothing end at full spray range.
            Vec3 at = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : end;
            if (hit.getType() == HitResult.Type.BLOCK) {
                BloodSurfaces.clean(level, at, 0.42, 0.75f, 0.30f);
                BloodDecalManager.cleanWorldDecals(at, 0.42);
            }
            // Each splash sits 30% to 100% of the way along its ray.
            double t = 0.3 + RNG.nextDouble() * 0.7;
            Vec3 p = o.add(at.subtract(o).scale(t));
            level.addParticle(ParticleTypes.SPLASH, p.x, p.y, p.z, dir.x * 0.2, dir.y * 0.2, dir.z * 0.2);
            if (k % 3 == 0) {
                // Falling water where every third ray ends.
                level.addParticle(ParticleTypes.FALLING_WATER, at.x, at.y, at.z, 0.0, 0.0, 0.0);
            }
        }
        // Spraying straight down from your own eyes clears your own smears locally.
        if (self != null && d.y < -0.85 && o.distanceTo(self.getEyePosition()) < 0.5) {
            WoundStore.clearSmears(self.getUUID());
        }
    }
}
