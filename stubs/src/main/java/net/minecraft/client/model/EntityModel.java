// Stand-in for EntityModel (net.minecraft.client.model): a model as a tree of parts under one root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class EntityModel<T extends EntityRenderState> {
    protected final ModelPart root;

    public EntityModel(ModelPart root) { this.root = root; }

    public ModelPart root() { return root; }
}
