// Stand-in for TagKey (net.minecraft.tags): a named tag and the registry ids it holds.
package net.minecraft.tags;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public record TagKey(Identifier location, Set<Identifier> ids) {
    static TagKey of(String name, String... ids) {
        return new TagKey(Identifier.withDefaultNamespace(name), Stream.of(ids).map(Identifier::withDefaultNamespace).collect(Collectors.toSet()));
    }

    public boolean contains(Identifier id) { return ids.contains(id); }
}
