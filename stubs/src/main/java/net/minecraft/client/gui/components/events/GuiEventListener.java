// Stand-in for GuiEventListener (net.minecraft.client.gui.components.events): an element of a screen.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
