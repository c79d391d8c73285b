// Stand-in for EntityRenderDispatcher (net.minecraft.client.renderer.entity): the renderer of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, Object> renderers = new HashMap<>();
}
