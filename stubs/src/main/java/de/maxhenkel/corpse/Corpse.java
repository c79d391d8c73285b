// Stand-in for the Corpse mod (de.maxhenkel.corpse): a corpse entity appears where a player dies, drawn as its owner lying down.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.entities.CorpseRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

public final class Corpse {
    public static final EntityType<CorpseEntity> CORPSE = new EntityType<>("corpse:corpse", 0.75f, 0.5f, 0.25f, CorpseEntity::new);

    public static void init() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof ServerPlayer p)) return;
            CorpseEntity c = CORPSE.create(p.level());
            // Unlike the Corpse mod, no items or equipment are moved into the corpse; it takes
            // only the owner and position.
            c.setOwner(p);
            p.level().addFreshEntity(c);
            System.out.printf("[corpse] %s's corpse (%s) lies at %.1f %.1f %.1f%n", p, c, c.getX(), c.getY(), c.getZ());
        });
        EntityRendererRegistry.register(CORPSE, CorpseRenderer::new);
    }
}
