// Stand-in for the game window (net.minecraft.client): its native handle and size.
package net.minecraft.client;

public class Window {
    public long handle;
    public int width = 854, height = 480, guiScale = 2;

    public long handle() { return handle; }
}
