// Stand-in for Screens (net.fabricmc.fabric.api.client.screen.v1): access to a screen's widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    /** The live widget list. */
    public static List<AbstractWidget> getWidgets(Screen screen) { return screen.children(); }
}
