// Stand-in for First Aid's player damage model (ichttt.mods.firstaid.api.damagesystem): the health of each body part.
package ichttt.mods.firstaid.api.damagesystem;

import java.util.EnumMap;
import java.util.Map;
import java.util.StringJoiner;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import net.minecraft.world.entity.player.Player;

public class PlayerDamageModel {
    private final Map<EnumPlayerPart, Part> parts = new EnumMap<>(EnumPlayerPart.class);

    public PlayerDamageModel() { for (EnumPlayerPart p : EnumPlayerPart.values()) parts.put(p, new Part(p == EnumPlayerPart.BODY ? 6 : 4)); }

    public Part getFromEnum(EnumPlayerPart part) { return parts.get(part); }

    public PlayerDamageModel copy() {
        PlayerDamageModel m = new PlayerDamageModel();
        parts.forEach((p, part) -> m.parts.get(p).currentHealth = part.currentHealth);
        return m;
    }

    /** The parts that have less health here than in {@code before}, with the health each lost. */
    public String lostSince(PlayerDamageModel before) {
        StringJoiner j = new StringJoiner(", ").setEmptyValue("none");
        parts.forEach((p, part) -> {
            float d = before.parts.get(p).currentHealth - part.currentHealth;
            if (d > 0.001f) j.add(String.format("%s %.1f (%.1f/%.0f left)", p, d, part.currentHealth, part.maxHealth));
        });
        return j.toString();
    }

    public static class Part {
        public final float maxHealth;
        public float currentHealth;

        Part(float maxHealth) { this.maxHealth = currentHealth = maxHealth; }

        /** Takes what the part's health allows; returns the rest. */
        public float damage(float amount, Player player, boolean applyDebuff) {
            float taken = Math.min(amount, currentHealth);
            currentHealth -= taken;
            return amount - taken;
        }
    }
}
