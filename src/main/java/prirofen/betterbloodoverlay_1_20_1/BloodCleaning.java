package prirofen.betterbloodoverlay_1_20_1;

import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Washing blood away with a water bottle spray or a wet sponge. The server decides which entities
 * get washed; surface cleaning and the visible mist are sent as a small packet to nearby players.
 * The spray reaches everything within a 22° half-angle cone around the look direction.
 */
public final class BloodCleaning {
    /** Maximum spray reach in blocks. */
    public static final double SPRAY_RANGE = 4.5;

    /**
     * A target counts when the cosine between the look direction and the unit vector to it is at
     * least this.
     */
    private static final double SPRAY_COS = Math.cos(Math.toRadians(22.0));

    private BloodCleaning() {}

    public static boolean isSprayBottle(ItemStack s) {
        PotionContents pc = s.get(DataComponents.POTION_CONTENTS);
        // All three checks are needed; pc is null for stacks without potion contents.
        return s.is(Items.POTION) && pc != null && pc.is(Potions.WATER);
    }

    public static boolean isSponge(ItemStack s) {
        return s.is(Items.WET_SPONGE);
    }

    /**
     * Sneak-use a spray bottle or wet sponge. The spray washes everyone in its cone (and yourself
     * and your weapon when aimed straight down) and uses up some of the bottle's water. The sponge
     * cleans the surface it is used on, or yourself and your weapon when used in the air.
     */
    public static boolean use(Player player, ItemStack stack, BlockHitResult blockHit) {
        // Returns false unless sneaking with a spray bottle or wet sponge.
        if (!player.isShiftKeyDown()) {
            return false;
        }
        boolean spray = isSprayBottle(stack);
        boolean sponge = isSponge(stack);
        if (!spray && !sponge) {
            return false;
        }
        if (player.level() instanceof ServerLevel level) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            if (spray) {
                // Wash every living entity within range inside the spray cone.
                AABB box = player.getBoundingBox().inflate(SPRAY_RANGE);
                for (Entity e : level.getEntities(player, box)) {
                    if (e instanceof LivingEntity le) {
                        Vec3 to = le.getBoundingBox().getCenter().subtract(eye);
                        double d = to.length();
                        // Measured from the eye to the box center. Very close targets are skipped,
                        // which avoids dividing by almost zero.
                        if (d > SPRAY_RANGE || d < 0.001 || to.scale(1.0 / d).dot(look) < SPRAY_COS) {
                            continue;
                        }
                        BloodHitHandler.washAll(le);
                    }
                }
                // Spraying straight down washes yourself and your weapon.
                if (look.y < -0.85) {
                    BloodHitHandler.washAll(player);
                    if (player instanceof ServerPlayer sp) {
                        BloodHitHandler.cleanWeapon(sp);
                    }
                }
                BloodNetworking.sendNear(
                        level, eye, new CleanPacket(eye.x, eye.y, eye.z, (float) look.x, (float) look.y, (float) look.z, (byte) 0));
                useUpWater(player, stack);
            } else if (blockHit != null) {
                Vec3 p = blockHit.getLocation();
                // Mode 1 is sponge: the hit point plus the normal of the face that was hit.
                Vec3i n = blockHit.getDirection().getUnitVec3i();
                BloodNetworking.sendNear(level, p, new CleanPacket(p.x, p.y, p.z, n.getX(), n.getY(), n.getZ(), (byte) 1));
            } else {
                BloodHitHandler.washAll(player);
                if (player instanceof ServerPlayer sp) {
                    BloodHitHandler.cleanWeapon(sp);
                }
            }
            return true;
        }
        // Off the server nothing is done here, but the use still counts as handled.
        return true;
    }

    /** Counts sprays; after 8 the bottle is replaced by an empty glass bottle. */
    private static void useUpWater(Player player, ItemStack stack) {
        // In creative mode sprays are not counted.
        if (player.getAbilities().instabuild) {
            return;
        }
        // The stored tag is copied and written back, so the counter only changes through
        // stack.set.
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int used = data.getIntOr("bbo_sprays", 0) + 1;
        if (used >= 8) {
            // On the 8th spray the bottle is consumed and the counter goes with it.
            stack.shrink(1);
            ItemStack empty = new ItemStack(Items.GLASS_BOTTLE);
            // With a full inventory, the empty bottle drops at the player's feet.
            if (!player.getInventory().add(empty)) {
                player.level()
                        .addFreshEntity(new ItemEntity(
                                player.level(), player.getX(), player.getY(), player.getZ(), empty));
            }
        } else {
            data.putInt("bbo_sprays", used);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        }
    }
}
