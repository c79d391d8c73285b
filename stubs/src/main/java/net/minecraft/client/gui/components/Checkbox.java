// Stand-in for Checkbox (net.minecraft.client.gui.components): a labelled box that a press toggles.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    public interface OnValueChange { void onValueChange(Checkbox checkbox, boolean value); }

    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, int width, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, 20, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) { return new Builder(message, font); }

    public boolean selected() { return selected; }

    @Override public void onPress(MouseButtonInfo button) {
        selected = !selected;
        if (onValueChange != null) onValueChange.onValueChange(this, selected);
    }

    /**
     * Shows the state as a text prefix, where the game draws a checkbox sprite beside the label.
     */
    @Override protected String label() { return (selected ? "[x] " : "[ ] ") + super.label(); }
    @Override protected String state() { return selected ? " on" : " off"; }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x, y, maxWidth = Integer.MAX_VALUE;
        private boolean selected;
        private OnValueChange onValueChange;

        Builder(Component message, Font font) { this.message = message; this.font = font; }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder maxWidth(int maxWidth) { this.maxWidth = maxWidth; return this; }
        public Builder selected(boolean selected) { this.selected = selected; return this; }
        public Builder onValueChange(OnValueChange onValueChange) { this.onValueChange = onValueChange; return this; }

        /** As wide as box and label, at most maxWidth. */
        public Checkbox build() {
            return new Checkbox(x, y, Math.min(maxWidth, 24 + font.width(message.getString())), message, selected, onValueChange);
        }
    }
}
