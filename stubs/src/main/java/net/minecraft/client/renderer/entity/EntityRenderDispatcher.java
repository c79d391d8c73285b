// Stand-in for EntityRenderDispatcher (net.minecraft.client.renderer.entity): the renderer of each entity type, and a frame's entity pass.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

@SuppressWarnings({"unchecked", "rawtypes"})
public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    /** Builds every renderer anew, as a resource reload does. */
    public void onResourceManagerReload() { renderers = EntityRenderers.createEntityRenderers(); }

    public EntityRenderer<?, ?> getRenderer(EntityType<?> type) { return renderers.get(type); }

    /** The entity's state for this frame. */
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        return ((EntityRenderer) getRenderer(entity.getType())).createRenderState(entity, partialTick);
    }

    /** Submits a state at its place relative to the camera. */
    public void submit(EntityRenderState state, CameraRenderState camera, PoseStack ps, SubmitNodeCollector collector) {
        ps.pushPose();
        ps.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        ((EntityRenderer) getRenderer(state.entityType)).submit(state, ps, collector, camera);
        ps.popPose();
    }
}
