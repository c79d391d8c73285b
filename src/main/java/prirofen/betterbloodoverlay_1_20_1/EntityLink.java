package prirofen.betterbloodoverlay_1_20_1;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** Links an entity render state back to its entity through Fabric render-state data. */
public final class EntityLink {
    private EntityLink() {}
    /**
     * Lets code that only has a render state reach the entity behind it.
     */
    public static final RenderStateDataKey<Entity> KEY =
            RenderStateDataKey.create(() -> "bbo:entity");

    public static Entity get(EntityRenderState state) { return state.getData(KEY); }

    public static void set(EntityRenderState state, Entity e) { state.setData(KEY, e); }
}
