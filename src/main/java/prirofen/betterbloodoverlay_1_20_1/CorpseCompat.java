package prirofen.betterbloodoverlay_1_20_1;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** Optional compat with the Corpse mod: its entities are detected by class name and
 *  read by reflection, so the mod is not needed at compile time. */
final class CorpseCompat {
    private CorpseCompat() {}

    static final String ENTITY_CLASS = "de.maxhenkel.corpse.entities.CorpseEntity";
    static final String DUMMY_CLASS = "de.maxhenkel.corpse.entities.DummyPlayer";

    /**
     * An exact class-name match, so subclasses do not count.
     */
    static boolean isCorpseEntity(Entity e) {
        return e != null && e.getClass().getName().equals(ENTITY_CLASS);
    }

    static boolean isDummyPlayer(Entity e) {
        return e != null && e.getClass().getName().equals(DUMMY_CLASS);
    }

    /** Reflective read of the corpse's owner UUID via getPlayerUUID(). */
    private static volatile Method ownerGetter;

    static UUID ownerOf(Entity corpse) {
        try {
            if (ownerGetter == null) {
                // The getter is cached from the first corpse seen and reused for every later one.
                ownerGetter = corpse.getClass().getMethod("getPlayerUUID");
            }
            // Returns null when the call fails or the result is not a UUID.
            return ownerGetter.invoke(corpse) instanceof UUID u ? u : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
