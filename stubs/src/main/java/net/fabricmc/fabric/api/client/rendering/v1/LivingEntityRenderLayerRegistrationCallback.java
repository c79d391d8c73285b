// Stand-in for LivingEntityRenderLayerRegistrationCallback (net.fabricmc.fabric.api.client.rendering.v1): add layers to a new living-entity renderer.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = new Event<>(ls -> (t, r, h, c) -> ls.forEach(l -> l.registerRenderers(t, r, h, c)));

    void registerRenderers(EntityType<?> type, LivingEntityRenderer<?, ?, ?> renderer, RegistrationHelper helper, Object context);

    interface RegistrationHelper { void register(RenderLayer<?, ?> layer); }
}
