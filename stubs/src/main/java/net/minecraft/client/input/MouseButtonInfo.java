// Stand-in for MouseButtonInfo (net.minecraft.client.input): which mouse button, with modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
