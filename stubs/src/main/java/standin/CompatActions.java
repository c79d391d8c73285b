// Stand-in host: the other mods named with --mods (First Aid, Corpse, Better Combat, AzureLib, GeckoLib) are started, Better
// Combat hears the player's attacks (`attack` alone swings at the air), corpse wounds are listed, and the frame draws entities with the other mods' renderers.
// The host reaches those mods only by class name: their classes exist only when they are named.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.Vec3;

final class CompatActions {
    private CompatActions() {}

    /** Each stand-in mod's start, by mod id (Better Combat has only its client, called on attack). */
    private static final Map<String, String> STARTS = Map.of("firstaid", "ichttt.mods.firstaid.FirstAid", "corpse", "de.maxhenkel.corpse.Corpse",
            "azurelib", "mod.azure.azurelib.AzureLib", "geckolib", "com.geckolib.GeckoLib");

    static boolean loaded(String id) { return FabricLoader.getInstance().isModLoaded(id); }

    static void register() {
        STARTS.forEach((id, start) -> {
            if (!loaded(id)) return;
            try {
                Inspect.cls(start).getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("[game] mod " + id + " started");
        });
        Game.Action attack = Game.ACTIONS.get("attack");
        Game.ACTIONS.put("attack", (g, a) -> {
            if (loaded("bettercombat")) Inspect.cls("net.bettercombat.client.BetterCombatClient").getMethod("startAttack", LocalPlayer.class).invoke(null, g.mc.player);
            if (a.length > 0) { attack.run(g, a); return; }
            g.serverPlayer.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
            g.sync();
            System.out.println("[attack] Dev swings " + (g.serverPlayer.getMainHandItem().isEmpty() ? "a bare fist" : g.serverPlayer.getMainHandItem()) + " at the air");
        });
        // Drops flung from the player (cast-off) are told from those of wounds farther off by where they fly.
        Game.ACTIONS.put("drops", (g, a) -> {
            List<?> drops = (List<?>) Inspect.stat("BloodFlight", "drops");
            int near = 0;
            for (Object d : drops) if (g.mc.player.getEyePosition().distanceTo(new Vec3((Double) Inspect.field(d, "x"), (Double) Inspect.field(d, "y"), (Double) Inspect.field(d, "z"))) <= 1.2) near++;
            System.out.println("[blood] drops in flight: " + drops.size() + ", " + near + " of them within 1.2 blocks of Dev's eyes");
        });
        Game.ACTIONS.put("corpse", (g, a) -> {
            for (Entity e : g.clientLevel.entities) {
                if (!e.getClass().getName().equals("de.maxhenkel.corpse.entities.CorpseEntity")) continue;
                UUID owner = (UUID) Inspect.get(e, "getPlayerUUID");
                List<?> wounds = (List<?>) Inspect.call("WoundStore", "getCorpseWounds", owner);
                StringJoiner w = new StringJoiner(", ", ": ", "").setEmptyValue("");
                for (Object cw : wounds) {
                    Object d = Inspect.field(cw, "data");
                    w.add(Inspect.get(d, "limb") + " " + Inspect.get(d, "category")
                            + String.format(" %.2f", (Float) Inspect.get(d, "severity")) + ((Boolean) Inspect.field(cw, "isDry") ? " dry" : ""));
                }
                System.out.printf("[corpse] corpse at %.1f %.1f %.1f of %s: %d wound(s) on the client%s%n", e.getX(), e.getY(), e.getZ(), ServerActions.name(owner), wounds.size(), w);
            }
        });
    }

    /** An entity drawn by a renderer that is not a living-entity renderer (the other mods'): its layers, model quads and what each layer submitted. */
    static void frame(Game g, Entity e, RenderActions.Recorder rec, CameraRenderState cam, float pt) {
        EntityRenderDispatcher d = g.mc.getEntityRenderDispatcher();
        EntityRenderer<?, ?> r = d.getRenderer(e.getType());
        if (r == null) return;
        int first = rec.submits.size();
        d.submit(d.extractEntity(e, pt), cam, new PoseStack(), rec);
        List<?> layers = layers(r);
        StringJoiner names = new StringJoiner(", ", ", its layers: ", "").setEmptyValue("");
        for (Object l : layers) names.add(l.getClass().getSimpleName());
        int model = 0;
        Map<Class<?>, List<String>> parts = new java.util.LinkedHashMap<>();
        for (RenderActions.Submit s : rec.submits.subList(first, rec.submits.size())) {
            if (s.layer() == null) model += s.verts() / 4;
            else parts.computeIfAbsent(s.layer(), k -> new ArrayList<>()).add(s.text(cam.pos));
        }
        System.out.printf("[frame] entity %s (%s%s): model %d quads%n", RenderActions.label(g, e), r.getClass().getSimpleName(), names, model);
        parts.forEach((l, p) -> System.out.println("[frame]   " + l.getSimpleName() + ": " + p.size() + " submit(s): " + String.join("; ", p)));
    }

    /** A render layer: the game's, AzureLib's or GeckoLib's (those two known by name). */
    static boolean layer(Class<?> c) {
        if (RenderLayer.class.isAssignableFrom(c)) return true;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            if (k.getName().equals("com.geckolib.renderer.layer.GeoRenderLayer")) return true;
            for (Class<?> i : k.getInterfaces()) if (i.getName().equals("mod.azure.azurelib.render.layer.AzRenderLayer")) return true;
        }
        return false;
    }

    /** The renderer's own layers: GeckoLib keeps them on the renderer, AzureLib in its config. */
    private static List<?> layers(Object r) {
        for (String path : new String[] {"renderLayers", "config"})
            try {
                Object o = Inspect.field(r, path);
                return (List<?>) (o instanceof List ? o : Inspect.field(o, "renderLayers"));
            } catch (Exception ignored) {
                // not this kind of renderer
            }
        return List.of();
    }
}
