// Stand-in for Attribute (net.minecraft.world.entity.ai.attributes): a named entity stat with its default.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
    public boolean is(Attribute other) { return this == other; }
}
