// Stand-in for Holder (net.minecraft.core): a reference to a registered value.
package net.minecraft.core;

public record Holder<T>(T value) {}
