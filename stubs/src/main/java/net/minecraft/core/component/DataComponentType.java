// Stand-in for DataComponentType (net.minecraft.core.component): the key of one item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
