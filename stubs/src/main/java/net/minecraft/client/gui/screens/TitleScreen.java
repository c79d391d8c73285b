// Stand-in for TitleScreen (net.minecraft.client.gui.screens): the main menu, with its way to the options.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title")); }

    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> minecraft.gui.setScreen(new OptionsScreen(this)))
                .bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }
}
