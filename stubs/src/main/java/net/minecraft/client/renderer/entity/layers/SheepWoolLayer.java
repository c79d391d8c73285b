// Stand-in for SheepWoolLayer (net.minecraft.client.renderer.entity.layers): the wool coat of an unsheared sheep.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class SheepWoolLayer extends RenderLayer<SheepRenderState, EntityModel<SheepRenderState>> {
    private final ModelPart wool = LayerDefinitions.sheep(1);

    public SheepWoolLayer(RenderLayerParent<SheepRenderState, EntityModel<SheepRenderState>> parent) { super(parent); }

    @Override
    public void submit(PoseStack ps, SubmitNodeCollector collector, int light, SheepRenderState state, float yRot, float xRot) {
        if (state.isSheared) return;
        // The coat is drawn untinted here (colour -1), while the game tints it by the sheep's wool
        // colour.
        collector.submitCustomGeometry(ps, LivingEntityRenderer.entityType(Identifier.withDefaultNamespace("textures/entity/sheep/sheep_wool.png")),
                (pose, vc) -> wool.render(ps, vc, light, OverlayTexture.NO_OVERLAY, -1));
    }
}
