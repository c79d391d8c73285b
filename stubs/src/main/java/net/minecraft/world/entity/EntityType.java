// Stand-in for EntityType (net.minecraft.world.entity): a registered kind of entity with its size and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public final float width, height, eyeHeight;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, float width, float height, float eyeHeight, BiFunction<EntityType<T>, Level, T> factory) {
        this.width = width; this.height = height; this.eyeHeight = eyeHeight; this.factory = factory;
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.parse(id), this);
    }

    /** A new entity of this type, or null for types that are not summoned (the player). */
    public T create(Level level) { return factory == null ? null : factory.apply(this, level); }
    public String getDescriptionId() { Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this); return "entity." + id.getNamespace() + "." + id.getPath(); }
    public EntityType<T> builtInRegistryHolder() { return this; }
    public boolean is(TagKey tag) { return tag.contains(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
