// Stand-in for EditBox (net.minecraft.client.gui.components): a text field with a length limit and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public String getValue() { return value; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Sets the text, cut to the length limit; the responder hears every change. */
    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(v);
    }

    @Override protected String label() { return value; }
    @Override protected String state() { return " text \"" + value + "\""; }
}
