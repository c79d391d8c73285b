// Stand-in for Better Combat's client (net.bettercombat.client): when the player attacks with a weapon, the weapon's next
// combo attack starts and the attack-start event fires (swords alternate right and left slashes).
package net.bettercombat.client;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;

public final class BetterCombatClient {
    private static int combo;

    public static void startAttack(LocalPlayer player) {
        String item = BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()).getPath();
        String anim = item.endsWith("_sword") ? (combo++ % 2 == 0 ? "one_handed_slash_horizontal_right" : "one_handed_slash_horizontal_left")
                : item.endsWith("_axe") ? "one_handed_slam" : item.equals("trident") ? "two_handed_stab" : null;
        if (anim == null) return; // not a weapon: the vanilla attack
        AttackHand hand = new AttackHand(new AttackHand.Attack(anim), 0.5, false);
        System.out.println("[bettercombat] " + player + " starts the attack " + anim + " (upswing 0.5)");
        BetterCombatClientEvents.ATTACK_START.invoker().onPlayerAttackStart(player, hand);
    }
}
