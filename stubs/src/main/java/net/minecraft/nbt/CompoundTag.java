// Stand-in for CompoundTag (net.minecraft.nbt): named values.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putInt(String key, int value) { tags.put(key, value); }
    public int getIntOr(String key, int fallback) { return tags.get(key) instanceof Integer i ? i : fallback; }
}
