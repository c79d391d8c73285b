// Stand-in for KeyboardHandler (net.minecraft.client): keeps the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    public String clipboard = "";

    public void setClipboard(String text) { clipboard = text; }
}
