// Stand-in for KeyMapping (net.minecraft.client): a named binding with held state and pending clicks.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> BY_KEY = new HashMap<>();
    public final String name;
    public final InputConstants.Key key;
    private boolean down;
    /** Clicks not yet handled by the client tick. */
    public int clickCount;

    public KeyMapping(String name, String key) {
        this.name = name;
        this.key = InputConstants.getKey(key);
        BY_KEY.put(this.key, this);
    }

    public static void click(InputConstants.Key key) {
        KeyMapping m = BY_KEY.get(key);
        if (m != null) m.clickCount++;
    }

    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
    public String saveString() { return key.name(); }
}
