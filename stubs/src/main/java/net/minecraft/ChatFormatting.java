// Stand-in for ChatFormatting (net.minecraft): the chat colours and styles the mod uses.
package net.minecraft;

public enum ChatFormatting { AQUA, BOLD, DARK_GRAY, GRAY, GREEN, RED, WHITE, YELLOW }
