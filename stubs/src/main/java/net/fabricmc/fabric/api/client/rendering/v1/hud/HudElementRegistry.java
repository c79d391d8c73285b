// Stand-in for HudElementRegistry (net.fabricmc.fabric.api.client.rendering.v1.hud): HUD elements drawn after the vanilla HUD, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

    public static void renderAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement e : ELEMENTS.values()) e.render(graphics, deltaTracker);
    }

    public interface HudElement { void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker); }
}
