// Stand-in for InputConstants (com.mojang.blaze3d.platform): keys known by their names.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public record Key(String name) {}

    public static Key getKey(String name) { return new Key(name); }
}
