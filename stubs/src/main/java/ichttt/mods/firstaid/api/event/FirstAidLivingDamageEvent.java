// Stand-in for First Aid's damage event (ichttt.mods.firstaid.api.event): fired after First Aid spread a hit over the body parts.
package ichttt.mods.firstaid.api.event;

import ichttt.mods.firstaid.api.damagesystem.PlayerDamageModel;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class FirstAidLivingDamageEvent {
    public static final Event<Callback> EVENT = new Event<>(ls -> e -> ls.forEach(l -> l.onDamage(e)));

    private final Player player;
    private final DamageSource source;
    private final PlayerDamageModel before, after;

    public FirstAidLivingDamageEvent(Player player, DamageSource source, PlayerDamageModel before, PlayerDamageModel after) {
        this.player = player; this.source = source; this.before = before; this.after = after;
    }

    public Player getPlayer() { return player; }
    public DamageSource getSource() { return source; }
    /** A copy of the parts before the hit. */
    public PlayerDamageModel getBeforeDamage() { return before; }
    /** The player's parts themselves, after the hit. */
    public PlayerDamageModel getAfterDamage() { return after; }

    public interface Callback { void onDamage(FirstAidLivingDamageEvent event); }
}
