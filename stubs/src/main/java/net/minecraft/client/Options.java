// Stand-in for Options (net.minecraft.client): the key bindings the mod reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", "key.mouse.left");
    public final KeyMapping keyUse = new KeyMapping("key.use", "key.mouse.right");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", "key.keyboard.left.shift");
}
