// Stand-in host: rendering console actions (frames, entity layers, hand).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class RenderActions {
    private RenderActions() {}

    /** Entities farther than this from the camera are not drawn at all (the stand-in's entity view distance). */
    static final double ENTITY_RANGE = 64;

    static void register() {
        Game.ACTIONS.put("frame", (g, a) -> frame(g));
        Game.ACTIONS.put("servermod", (g, a) -> {
            g.serverMod = a[0].equals("on");
            System.out.println("[game] the server " + (g.serverMod ? "has the mod" : "has no mod: none of its packets reach the client (log out and join again to start clean)"));
        });
    }

    /** One submitCustomGeometry: what it drew with, the layer it came from (null: the renderer itself), vertices, bounds, top alpha. */
    record Submit(RenderType type, Class<?> layer, int verts, float[] box, int alpha) {
        String text(Vec3 origin) {
            Identifier tex = type.setup().textures().get("Sampler0");
            String s = type.name() + " " + (tex == null ? "-" : tex.getPath()) + " " + verts / 4 + " quads a" + String.format("%.2f", alpha / 255f);
            return origin == null ? s : s + String.format(" box %.2f,%.2f,%.2f..%.2f,%.2f,%.2f", box[0] + origin.x, box[1] + origin.y,
                    box[2] + origin.z, box[3] + origin.x, box[4] + origin.y, box[5] + origin.z);
        }
    }

    /** Runs each geometry callback at once into a counting vertex consumer and keeps what was submitted. */
    static final class Recorder implements SubmitNodeCollector {
        final List<Submit> submits = new ArrayList<>();
        private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

        @Override
        public void submitCustomGeometry(PoseStack ps, RenderType type, CustomGeometryRenderer renderer) {
            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            int[] n = {0, 0};
            renderer.render(ps.last(), new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    n[0]++;
                    float[] p = {x, y, z};
                    for (int i = 0; i < 3; i++) { box[i] = Math.min(box[i], p[i]); box[i + 3] = Math.max(box[i + 3], p[i]); }
                    return this;
                }
                public VertexConsumer setColor(int r, int g, int b, int a) { n[1] = Math.max(n[1], a); return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            });
            Class<?> layer = WALKER.walk(s -> s.<Class<?>>map(StackWalker.StackFrame::getDeclaringClass)
                    .filter(CompatActions::layer).findFirst().orElse(null));
            submits.add(new Submit(type, layer, n[0], box, n[1]));
        }

        /** The submits from index i on, each as text. */
        List<String> since(int i, Vec3 origin) {
            List<String> out = new ArrayList<>();
            for (Submit s : submits.subList(i, submits.size())) out.add(s.text(origin));
            return out;
        }
    }

    /** Renders one frame into a recorder and prints per entity (model and each layer), world, hand, HUD and texture uploads. */
    static void frame(Game g) {
        Minecraft mc = g.mc;
        g.follow();
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        CameraRenderState camState = new CameraRenderState();
        camState.pos = cam;
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Recorder rec = new Recorder();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        System.out.printf("[frame] camera %.2f %.2f %.2f yaw %.0f pitch %.0f%n", cam.x, cam.y, cam.z, mc.gameRenderer.mainCamera().yRot, mc.gameRenderer.mainCamera().xRot);

        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(dispatcher.getRenderer(e.getType()) instanceof LivingEntityRenderer<?, ?, ?> r)) { CompatActions.frame(g, e, rec, camState, pt); continue; }
            String name = label(g, e);
            // A fixed 64 m cut-off for every entity, whereas Minecraft scales each entity's render
            // distance by the size of its bounding box and by the entity distance option.
            if (Math.sqrt(e.distanceToSqr(mc.getCameraEntity())) > ENTITY_RANGE) { System.out.println("[frame] entity " + name + ": beyond " + (int) ENTITY_RANGE + " m, not drawn"); continue; }
            int first = rec.submits.size();
            EntityRenderState state = dispatcher.extractEntity(e, pt);
            dispatcher.submit(state, camState, new PoseStack(), rec);
            List<Submit> mine = rec.submits.subList(first, rec.submits.size());
            System.out.println("[frame] entity " + name + " (" + r.getClass().getSimpleName() + ", " + r.getModel().getClass().getSimpleName() + "): model "
                    + mine.stream().filter(s -> s.layer() == null).mapToInt(s -> s.verts() / 4).sum() + " quads");
            StringJoiner quiet = new StringJoiner(", ", "[frame]   nothing from: ", "").setEmptyValue("");
            for (RenderLayer<?, ?> layer : r.layers) {
                List<String> parts = new ArrayList<>();
                for (Submit s : mine) if (s.layer() == layer.getClass()) parts.add(s.text(cam));
                if (parts.isEmpty()) quiet.add(layer.getClass().getSimpleName());
                else System.out.println("[frame]   " + layer.getClass().getSimpleName() + ": " + parts.size() + " submit(s): " + joined(parts));
            }
            if (quiet.length() > 0) System.out.println(quiet);
        }

        int first = rec.submits.size();
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderEvents.Context(new PoseStack(), rec));
        List<String> world = rec.since(first, cam);
        System.out.println("[frame] world: " + world.size() + " submit(s), " + quads(rec, first) + " quads");
        for (String s : world) System.out.println("[frame]   " + s);

        hand(mc, rec);
        hud(mc);
        Map<String, Integer> up = new LinkedHashMap<>();
        GpuTexture.WRITES.forEach((t, n) -> up.merge(textureName(mc, t), n, Integer::sum));
        GpuTexture.WRITES.clear();
        List<String> ups = new ArrayList<>();
        up.forEach((k, n) -> ups.add(k + " x" + n));
        System.out.println("[frame] texture uploads since last frame: " + up.values().stream().mapToInt(i -> i).sum() + (ups.isEmpty() ? "" : " (" + joined(ups) + ")"));
    }

    /** The first-person arm of the local player, drawn (as the game does) only while the main hand is empty. */
    private static void hand(Minecraft mc, Recorder rec) {
        Player p = mc.player;
        if (!p.getMainHandItem().isEmpty()) { System.out.println("[frame] hand: holding " + p.getMainHandItem().getItem() + ", arm not drawn"); return; }
        AvatarRenderer r = (AvatarRenderer) mc.getEntityRenderDispatcher().getRenderer(p.getType());
        boolean right = p.getMainArm() == HumanoidArm.RIGHT;
        PoseStack ps = new PoseStack();
        // The arm sits at one fixed offset, whereas Minecraft moves the first-person arm with the
        // swing and equip progress; neither animation shows here.
        ps.translate(right ? 0.6f : -0.6f, -0.6f, -0.7f);
        int first = rec.submits.size();
        // Light is fixed at block 0 and sky 15, whereas Minecraft lights the arm with the light at
        // the player's position.
        r.renderHand(ps, rec, LightCoordsUtil.pack(0, 15), r.texture, right ? r.getModel().rightArm : r.getModel().leftArm, true);
        System.out.println("[frame] hand: " + (right ? "right" : "left") + " arm, sleeve shown: " + joined(rec.since(first, null)));
    }

    /** The HUD elements, drawn at the GUI size; fills, text and blits grouped by kind, colour and what. */
    private static void hud(Minecraft mc) {
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(mc.getWindow().width / mc.getWindow().guiScale, mc.getWindow().height / mc.getWindow().guiScale);
        HudElementRegistry.renderAll(gfx, mc.getDeltaTracker());
        Map<String, Integer> groups = new LinkedHashMap<>();
        Map<String, Integer> kinds = new LinkedHashMap<>();
        for (GuiGraphicsExtractor.Op op : gfx.ops) {
            kinds.merge(op.kind(), 1, Integer::sum);
            groups.merge(op.kind() + String.format(" #%08x", op.color()) + (op.what() == null ? "" : " " + op.what()), 1, Integer::sum);
        }
        List<String> g = new ArrayList<>();
        groups.forEach((k, n) -> g.add(k + " x" + n));
        System.out.println("[frame] hud " + gfx.guiWidth() + "x" + gfx.guiHeight() + ": " + gfx.ops.size() + " op(s) " + kinds + (g.isEmpty() ? "" : ": " + joined(g)));
    }

    /** Type, the server's id (as the console's other commands name it) and distance from the camera. */
    static String label(Game g, Entity e) {
        Entity s = g.serverCopy(e.getUUID());
        return String.format("%s #%d at %.1f m", e.getType().toString().replace("minecraft:", ""), (s == null ? e : s).getId(), Math.sqrt(e.distanceToSqr(g.mc.getCameraEntity())));
    }

    private static int quads(Recorder rec, int from) {
        return rec.submits.subList(from, rec.submits.size()).stream().mapToInt(s -> s.verts() / 4).sum();
    }

    /** At most 8 items, then how many more. */
    private static String joined(List<String> items) {
        String s = String.join("; ", items.subList(0, Math.min(8, items.size())));
        return items.size() > 8 ? s + "; +" + (items.size() - 8) + " more" : s;
    }

    private static String textureName(Minecraft mc, GpuTexture t) {
        for (Map.Entry<Identifier, AbstractTexture> e : mc.getTextureManager().byId.entrySet())
            if (e.getValue() instanceof DynamicTexture d && d.getTexture() == t) return e.getKey().getPath();
        return "(" + t.label + ")";
    }
}
