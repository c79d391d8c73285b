// Stand-in for Gui (net.minecraft.client.gui): holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Closes the open screen and opens {@code next} (null: none), sized to the window's GUI size. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(minecraft, minecraft.window.width / minecraft.window.guiScale, minecraft.window.height / minecraft.window.guiScale);
    }
}
