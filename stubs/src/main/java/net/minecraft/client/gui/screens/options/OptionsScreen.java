// Stand-in for OptionsScreen (net.minecraft.client.gui.screens.options): the options menu, back to its parent.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen parent;

    public OptionsScreen(Screen parent) {
        super(Component.literal("Options"));
        this.parent = parent;
    }

    /**
     * Only a Done button; the game's options screen holds many more.
     */
    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
