// Stand-in for LivingEntityRenderer (net.minecraft.client.renderer.entity): a model and the layers drawn over it.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(M model) { this.model = model; }

    @Override public M getModel() { return model; }
    public final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    /** Packed overlay: u = white flash 0..15, v = 3 while hurt (red) else 10. */
    public static int getOverlayCoords(LivingEntityRenderState s, float white) {
        return (int) (white * 15) | (s.hasRedOverlay ? 3 : 10) << 16;
    }
}
