// Stand-in for Corpse's renderer (de.maxhenkel.corpse.entities): the corpse's dummy player through the player renderer, lying on its back.
package de.maxhenkel.corpse.entities;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.EntityTypes;
import org.joml.Quaternionf;

public class CorpseRenderer extends EntityRenderer<CorpseEntity, CorpseRenderer.State> {
    public static class State extends EntityRenderState {
        EntityRenderState player;
        float yaw;
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(CorpseEntity corpse, State state, float partialTick) {
        super.extractRenderState(corpse, state, partialTick);
        state.player = dispatcher().extractEntity(corpse.dummy(), partialTick);
        state.yaw = corpse.yRot;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void submit(State state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        ps.pushPose();
        ps.translate(0, 0.25f, 0);
        ps.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-state.yaw)).rotateX((float) Math.toRadians(-90)));
        ((EntityRenderer) dispatcher().getRenderer(EntityTypes.PLAYER)).submit(state.player, ps, collector, camera);
        ps.popPose();
    }

    private static EntityRenderDispatcher dispatcher() { return Minecraft.getInstance().getEntityRenderDispatcher(); }
}
