package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Writes a blood mark on the block the player aims at while crouch-attacking with a bloody melee weapon. */
public class BloodWritingHandler {
    /**
     * Ticks to skip before the next mark. It is reset to 0 whenever writing stops, so the next
     * press marks immediately.
     */
    private static int cooldown = 0;

    public static void onClientTick(Object event) {
        if (!BloodVisuals.bloodWriting()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || mc.isPaused()) {
            cooldown = 0;
            return;
        }

        // Only active when crouching + attacking
        boolean writing = mc.player.isShiftKeyDown()
                && mc.options.keyAttack.isDown();
        if (!writing) {
            cooldown = 0;
            return;
        }

        // Must be holding a melee weapon that has blood on it
        if (!ClientEventHandler.isMeleeWeapon(mc.player.getMainHandItem())) return;
        // Blood on the weapon is judged against the current game time.
        if (!WoundStore.isWeaponBloody(mc.player.getUUID(), level.getGameTime())) return;

        // Post-decrement. Once set to 2, marks appear every third tick of continuous writing.
        if (cooldown-- > 0) return;
        cooldown = 2;

        HitResult hit = mc.hitResult;
        // Only block hits leave a mark. Misses and entity hits do nothing, though the cooldown has
        // already been spent.
        if (!(hit instanceof BlockHitResult bhr) || bhr.getType() != HitResult.Type.BLOCK) return;
        Vec3 dir = mc.player.getViewVector(1.0f);
        BloodDecalManager.spawnWriteMark(level, bhr, dir, WoundStore.bloodyWeaponColor(mc.player.getUUID()));
    }
}
