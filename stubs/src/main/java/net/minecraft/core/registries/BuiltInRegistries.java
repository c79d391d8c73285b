// Stand-in for Minecraft's BuiltInRegistries: the registries the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
}
