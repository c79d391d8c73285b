// Stand-in for AbstractWidget (net.minecraft.client.gui.components): a widget's box, label, state and tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int x, y, width, height;
    private Component message;
    public boolean active = true;
    public Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }

    /** A click on the widget. */
    public void onPress(MouseButtonInfo button) {}

    /** What the widget shows. */
    protected String label() { return message.getString(); }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // A flat grey box with a plain label, where the game draws the widget's sprite.
        g.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.text(Minecraft.getInstance().font, label(), x + 4, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** What the widget holds, for the console's widget list. */
    protected String state() { return ""; }

    /** Kind (the game's class), label, bounds, state, tooltip. */
    @Override public String toString() {
        Class<?> k = getClass();
        while (!k.getPackageName().startsWith("net.minecraft")) k = k.getSuperclass();
        return k.getSimpleName() + " '" + message.getString() + "' " + x + "," + y + " " + width + "x" + height + state() + (active ? "" : " inactive")
                + (tooltip == null ? "" : " tooltip '" + tooltip.message().getString() + "'");
    }
}
