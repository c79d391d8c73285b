// Stand-in for AbstractSliderButton (net.minecraft.client.gui.components): a slider holding a 0..1 value.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    @Override protected String state() { return String.format(" at %.3f", value); }

    /** Moves the slider (clamped to 0..1), as a drag does. */
    public void setValue(double v) {
        double old = value;
        value = Math.max(0, Math.min(1, v));
        if (value != old) applyValue();
        updateMessage();
    }
}
