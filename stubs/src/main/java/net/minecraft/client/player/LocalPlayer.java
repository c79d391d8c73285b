// Stand-in for LocalPlayer (net.minecraft.client.player): the player this client controls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }

    /** The block in view within {@code range}, by outline shape (a miss when there is none). */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level().clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(range)), ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
}
