// Stand-in for HumanoidRenderState (net.minecraft.client.renderer.entity.state): render state of a humanoid, with its worn armour.
package net.minecraft.client.renderer.entity.state;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
}
