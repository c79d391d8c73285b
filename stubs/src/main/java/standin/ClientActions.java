// Stand-in host: client-world console actions (client blood state, held keys, logout and join).
package standin;

import static standin.Inspect.field;
import static standin.Inspect.stat;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class ClientActions {
    private ClientActions() {}

    static void register() {
        Game.ACTIONS.put("blood", (g, a) -> blood(g, a.length > 0 && a[0].equals("faces")));
        // Holding attack swings the arm, again every 6 ticks (as at a block being mined).
        Game.ACTIONS.put("hold", (g, a) -> {
            KeyMapping k = a[0].equals("use") ? g.mc.options.keyUse : g.mc.options.keyAttack;
            k.setDown(true);
            for (int i = 0; i < Integer.parseInt(a[1]); i++) {
                if (k == g.mc.options.keyAttack && i % 6 == 0) g.serverPlayer.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                g.tick();
            }
            k.setDown(false);
            System.out.println("[client] held " + k.name + " " + a[1] + " ticks" + (g.mc.hitResult instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK
                    ? " at the block " + pos(b.getBlockPos()) + " " + b.getDirection() : ""));
        });
        // A mob's walk: it heads for x z at a walking pace (or the blocks per tick given), each tick, until it is there.
        Game.ACTIONS.put("walk", (g, a) -> {
            Entity e = g.entity(a[0]);
            double tx = Double.parseDouble(a[1]), tz = Double.parseDouble(a[2]), pace = a.length > 3 ? Double.parseDouble(a[3]) : 0.2;
            int n = 0, bloody = 0;
            Map<?, ?> feet = (Map<?, ?>) stat("ClientEventHandler", "bloodyFeet");
            for (double dx, dz, d; n < 400 && (d = Math.hypot(dx = tx - e.getX(), dz = tz - e.getZ())) > 0.1; n++) {
                double v = Math.min(pace, d);
                e.setDeltaMovement(new Vec3(dx / d * v, e.getDeltaMovement().y, dz / d * v));
                e.yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
                if (e instanceof LivingEntity l) l.yBodyRot = l.yHeadRot = e.yRot;
                g.tick();
                if (feet.containsKey(e.getUUID())) bloody++;
            }
            System.out.printf("[game] %s walked to %.1f %.1f in %d ticks, with bloody feet in %d of them%n", e, e.getX(), e.getZ(), n, bloody);
        });
        Game.ACTIONS.put("logout", (g, a) -> {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(g.serverPlayer.connection, g.server);
            g.remove(g.serverPlayer);
            // The client disconnect event gets null for its packet listener here, where Fabric
            // passes the client's packet listener.
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, g.mc);
            g.clientLevel.entities.clear();
            g.mc.level = null;
            g.mc.player = null;
            g.mc.singleplayerServer = null;
            g.settle();
            System.out.println("[game] Dev left the world");
        });
        Game.ACTIONS.put("join", (g, a) -> {
            g.mc.level = g.clientLevel;
            g.join();
            g.settle();
            System.out.println("[game] Dev joined");
        });
    }

    /** What the mod's client holds of world blood, HUD and wounds, read by reflection; "blood faces" lists each stained face too (other words only label the line). */
    static void blood(Game g, boolean each) throws Exception {
        long now = g.clientLevel.getGameTime();
        Map<?, ?> faces = (Map<?, ?>) stat("BloodSurfaces", "faces");
        int[] byDir = new int[3];
        float vol = 0, soak = 0;
        StringBuilder list = new StringBuilder();
        java.lang.reflect.Method dryness = Inspect.method("BloodSurfaces", "dryness", 3);
        for (Object f : faces.values()) {
            String dir = field(f, "dir").toString();
            byDir[dir.equals("UP") ? 0 : dir.equals("DOWN") ? 2 : 1]++;
            float[] v = (float[]) field(f, "vol"), s = (float[]) field(f, "soak");
            float fv = 0, fs = 0, dry = 0;
            int wet = 0;
            for (int k = 0; k < v.length; k++) {
                fv += v[k]; fs += s[k];
                if (v[k] + s[k] >= .02f) { wet++; dry += (Float) dryness.invoke(null, f, k, now); }
            }
            vol += fv; soak += fs;
            if (each) list.append(String.format("%n  %s %s: %d texels, liquid %.2f, soaked %.2f, dryness %.2f",
                    pos(field(f, "pos")), dir, wet, fv, fs, wet == 0 ? 0 : dry / wet));
        }
        System.out.printf("[blood] stained faces %d (floor %d, wall %d, ceiling %d): liquid %.2f, soaked %.2f%s%n",
                faces.size(), byDir[0], byDir[1], byDir[2], vol, soak, list);
        System.out.printf("[blood] drops in flight %d (launched %s, landed %s, on bodies %s); pendants %d (released %s); water clouds %d, water stains %d%n",
                ((List<?>) stat("BloodFlight", "drops")).size(), stat("BloodFlight", "statLaunched"), stat("BloodFlight", "statImpacts"),
                stat("BloodFlight", "statOnEntity"), ((Map<?, ?>) stat("BloodPendants", "pendants")).size(),
                stat("BloodPendants", "statReleased"), ((List<?>) stat("BloodDecalManager", "clouds")).size(), ((List<?>) stat("BloodDecalManager", "waterStains")).size());
        StringBuilder w = new StringBuilder();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stat("WoundStore", "wounds")).entrySet()) {
            int smears = 0;
            for (Object cw : (List<?>) e.getValue()) if ((Boolean) field(cw, "smear")) smears++;
            w.append(", ").append(name(g, (UUID) e.getKey())).append(' ').append(((List<?>) e.getValue()).size()).append(smears > 0 ? " (" + smears + " smear)" : "");
        }
        Map<?, ?> until = (Map<?, ?>) stat("WoundStore", "bloodyUntil"), feet = (Map<?, ?>) stat("ClientEventHandler", "bloodyFeet");
        Object override = stat("BloodVisuals", "override");
        StringBuilder weapons = new StringBuilder();
        for (Map.Entry<?, ?> e : until.entrySet()) if ((Long) e.getValue() > now) weapons.append(' ').append(name(g, (UUID) e.getKey()));
        System.out.printf("[blood] wounds:%s; bloody weapons:%s; bloody feet %d; HUD splats %d, blood loss %.2f; server mod %s; preset override %s%n",
                w.length() == 0 ? " none" : w.substring(1), weapons.length() == 0 ? " none" : weapons, feet.size(),
                ((List<?>) stat("HudBloodOverlay", "splats")).size(), (Float) stat("HudBloodOverlay", "bloodLoss"),
                stat("WoundStore", "serverHasMod"), override == null ? "none" : Inspect.get(override, "encode"));
        Map<String, Integer> parts = new TreeMap<>();
        for (Level.Particle p : g.clientLevel.particles) parts.merge(p.type() instanceof SimpleParticleType t ? t.name() : "dust", 1, Integer::sum);
        g.clientLevel.particles.clear();
        System.out.println("[blood] particles since last look: " + (parts.isEmpty() ? "none" : parts));
    }

    static String pos(Object o) { BlockPos p = (BlockPos) o; return p.getX() + "," + p.getY() + "," + p.getZ(); }

    static String name(Game g, UUID id) {
        Entity e = g.serverCopy(id);
        return e != null ? e.toString() : "gone#" + id.toString().substring(0, 4);
    }
}
