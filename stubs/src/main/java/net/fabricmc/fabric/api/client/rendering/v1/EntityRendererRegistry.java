// Stand-in for EntityRendererRegistry (net.fabricmc.fabric.api.client.rendering.v1): the renderers other mods add for their
// entity types, built with the game's own.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    public static final Map<EntityType<?>, Supplier<? extends EntityRenderer<?, ?>>> PROVIDERS = new LinkedHashMap<>();

    public static void register(EntityType<?> type, Supplier<? extends EntityRenderer<?, ?>> provider) { PROVIDERS.put(type, provider); }
}
