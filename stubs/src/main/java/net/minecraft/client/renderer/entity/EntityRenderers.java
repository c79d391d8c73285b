// Stand-in for EntityRenderers (net.minecraft.client.renderer.entity): builds the renderer of each entity type;
// each living renderer is offered to the layer registration callback, as Fabric API does.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.SheepWoolLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

/**
 * The stub fills the table from a fixed list of vanilla types: the humanoids share the plain
 * humanoid model, the villagers, illagers, pig, cow and horse use a generic model, and each
 * texture path is made from the type's id. The game instead builds a renderer for every type in
 * its provider table, with model classes of their own and textures chosen by each renderer.
 */
public final class EntityRenderers {
    private EntityRenderers() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers() {
        Map<EntityType<?>, EntityRenderer<?, ?>> map = new LinkedHashMap<>();
        AvatarRenderer player = new AvatarRenderer(new PlayerModel(LayerDefinitions.humanoid(true)));
        player.addLayer(new HumanoidArmorLayer<>(player));
        map.put(EntityTypes.PLAYER, player);
        for (EntityType<?> t : List.of(EntityTypes.ZOMBIE, EntityTypes.HUSK, EntityTypes.DROWNED, EntityTypes.ZOMBIE_VILLAGER,
                EntityTypes.SKELETON, EntityTypes.PIGLIN, EntityTypes.PIGLIN_BRUTE, EntityTypes.ZOMBIFIED_PIGLIN, EntityTypes.ENDERMAN)) {
            LivingEntityRenderer<LivingEntity, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> r =
                    mob(t, new HumanoidModel<>(LayerDefinitions.humanoid(false)), HumanoidRenderState::new);
            r.addLayer(new HumanoidArmorLayer<>(r));
            map.put(t, r);
        }
        for (EntityType<?> t : List.of(EntityTypes.VILLAGER, EntityTypes.WANDERING_TRADER, EntityTypes.WITCH, EntityTypes.VINDICATOR,
                EntityTypes.PILLAGER, EntityTypes.EVOKER, EntityTypes.ILLUSIONER)) map.put(t, mob(t, LayerDefinitions.villager()));
        map.put(EntityTypes.PIG, mob(EntityTypes.PIG, LayerDefinitions.pig()));
        map.put(EntityTypes.COW, mob(EntityTypes.COW, LayerDefinitions.cow()));
        map.put(EntityTypes.HORSE, mob(EntityTypes.HORSE, LayerDefinitions.horse()));
        LivingEntityRenderer<LivingEntity, SheepRenderState, EntityModel<SheepRenderState>> sheep = mob(EntityTypes.SHEEP, new EntityModel<SheepRenderState>(LayerDefinitions.sheep(0)), SheepRenderState::new);
        sheep.addLayer(new SheepWoolLayer(sheep));
        map.put(EntityTypes.SHEEP, sheep);
        // Fabric passes a renderer provider context as the last argument, but this stub passes
        // null.
        map.forEach((type, r) -> LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(type,
                (LivingEntityRenderer) r, layer -> ((LivingEntityRenderer) r).addLayer((RenderLayer) layer), null));
        EntityRendererRegistry.PROVIDERS.forEach((type, r) -> map.put(type, r.get()));
        return map;
    }

    private static <S extends LivingEntityRenderState, M extends EntityModel<? super S>> LivingEntityRenderer<LivingEntity, S, M> mob(
            EntityType<?> type, M model, Supplier<S> states) {
        return new LivingEntityRenderer<>(model, Identifier.withDefaultNamespace("textures/entity/" + BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath() + ".png"), states);
    }

    private static LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> mob(EntityType<?> type, ModelPart root) {
        return mob(type, new EntityModel<>(root), LivingEntityRenderState::new);
    }
}
