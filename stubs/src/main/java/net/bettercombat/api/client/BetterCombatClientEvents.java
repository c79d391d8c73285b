// Stand-in for BetterCombatClientEvents (net.bettercombat.api.client): the client's attack-start event.
package net.bettercombat.api.client;

import net.bettercombat.api.AttackHand;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.player.LocalPlayer;

public final class BetterCombatClientEvents {
    public static final Event<PlayerAttackStart> ATTACK_START = new Event<>(ls -> (p, h) -> ls.forEach(l -> l.onPlayerAttackStart(p, h)));

    public interface PlayerAttackStart { void onPlayerAttackStart(LocalPlayer player, AttackHand hand); }
}
