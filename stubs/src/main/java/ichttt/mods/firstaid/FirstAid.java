// Stand-in for the First Aid mod (ichttt.mods.firstaid): each player's hit is spread evenly over the body parts, then its damage event fires.
package ichttt.mods.firstaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ichttt.mods.firstaid.api.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.entity.player.Player;

public final class FirstAid {
    private static final Map<UUID, PlayerDamageModel> MODELS = new HashMap<>();

    public static void init() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, taken) -> {
            if (!(entity instanceof Player p) || taken <= 0) return;
            PlayerDamageModel model = MODELS.computeIfAbsent(p.getUUID(), k -> new PlayerDamageModel()), before = model.copy();
            // Every body part takes an equal share of the hit in this stub, while First Aid itself
            // picks the parts by the kind of damage, so that a fall hits the feet and legs.
            for (EnumPlayerPart part : EnumPlayerPart.values()) model.getFromEnum(part).damage(taken / EnumPlayerPart.values().length, p, false);
            FirstAidLivingDamageEvent.EVENT.invoker().onDamage(new FirstAidLivingDamageEvent(p, source, before, model));
            System.out.printf("[firstaid] %s: %.1f damage spread evenly over the %d body parts; after First Aid's damage event the parts lost: %s%n",
                    p, taken, EnumPlayerPart.values().length, model.lostSince(before));
        });
    }
}
