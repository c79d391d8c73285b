package prirofen.betterbloodoverlay_1_20_1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;

/**
 * HUD-layer blood screen overlay: underwater blood tint, blood-loss shock,
 * wound/low-HP vignette and pixelated blood splats with drip runners that
 * dry and fade out.
 */
public class HudBloodOverlay {

    private static final Random RNG = new Random();
    /**
     * nx/ny are screen fractions 0..1, so splats keep their place when the window is resized.
     */
    private static final class Splat {
        float nx, ny;
        int[] cells;     // packed dx,dy,step — step: 2 rim, 3 body
        int[][] runners; // startX, startY, lengthCells, speed×100 (cells/s)
        float[] color;   // fixed at impact — dried splats keep their own blood type
        long born;
        float lifeMs;
        float scale;
    }

    private static final List<Splat> splats = new ArrayList<>();
    private static final int MAX_SPLATS = 24;
    private static long lastSelfMs = 0;
    private static float submergeBlood = 0f;
    // Decaying blood-loss score that drives the shock effect.
    private static float bloodLoss = 0f;

    public static float bloodLoss() { return bloodLoss; }

    /** Drops the screen splats and the blood-loss and water-tint levels of the last world. */
    static void clear() { splats.clear(); bloodLoss = 0f; submergeBlood = 0f; }

    /** Test hook: forces the blood-loss score. */
    static void debugSetBloodLoss(float v) { bloodLoss = v; }

    /**
     * If the config cannot be read, the effect stays on.
     */
    private static boolean shockOn() {
        try { return BloodConfig.CLIENT.shockEffects.get(); } catch (Exception e) { return true; }
    }

    static boolean selfSpatterOn() {
        try { return BloodConfig.CLIENT.selfSpatter.get(); } catch (Exception e) { return true; }
    }

    public static void spatterOnScreen(float sx, float sy, float vol, float speed, float[] color) {
        if (!BloodVisuals.screenSplats() || !selfSpatterOn() || vol < 0.25f) return;
        // Throttle: within 150 ms of the last spatter, most further ones are dropped.
        long nowMs = System.currentTimeMillis();
        // lastSelfMs only advances for spatters that pass, so about 40% still get through inside
        // the window.
        if (nowMs - lastSelfMs < 150 && RNG.nextFloat() < 0.60f) return;
        lastSelfMs = nowMs;
        // Splat radius grows with volume and speed.
        float r = Math.max(0.6f, Math.min(5.5f, 0.8f + (float) Math.cbrt(vol) * 1.6f + speed * 2.0f));
        add(sx, sy, r, color, 4200 + RNG.nextInt(1800), 1f);
    }

    public static void triggerBloodyHands(float strength) { }
    public static void dripOnScreen() { dripOnScreen(BloodTypeRegistry.RED, 1f); }
    public static void dripOnScreen(float[] color, float vol) {
        if (!BloodVisuals.screenSplats() || !selfSpatterOn()) return;
        add(0.25f + RNG.nextFloat() * 0.5f, 0.05f + RNG.nextFloat() * 0.25f, 1.6f + (float) Math.cbrt(vol) * 1.4f, color, 5000 + RNG.nextInt(1500), 1f);
    }

    /** Bleeding wounds on the local player put splats on the screen. */
    public static void notifyWound(UUID uuid, WoundRecord wound) {
        if (!BloodVisuals.screenSplats()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(uuid)) return;
        if (wound.category() != DamageCategory.BLOOD) return;
        // Body hits need severity >= 0.6; head hits always splat.
        boolean head = wound.limb() == Limb.HEAD;
        if (!head && wound.severity() < 0.6f) return;
        // The player's own blood color.
        float[] own = BloodTypeRegistry.colorFor(mc.player.getType());
        // Head hits spawn more splats, higher on the screen; body hits one, lower.
        int n = head ? 1 + Math.round(wound.severity() * 2.0f) : 1;
        // Head: severity 0.6 → 2 splats, 1.0 → 3.
        for (int i = 0; i < n; i++) {
            add(0.15f + RNG.nextFloat()*0.7f,
                head ? (0.02f + RNG.nextFloat()*0.2f) : (0.2f + RNG.nextFloat()*0.6f),
                2.0f + wound.severity()*3.0f, own, 5500 + RNG.nextInt(2000), 1f);
        }
    }

    // ===== splats: dithered blob, drip runners, dry =====
    private static void add(float sx, float sy, float r, float[] color, float lifeMs, float scale) {
        Splat s = new Splat();
        // The clamp keeps the center inside a small margin on every screen edge.
        s.nx = Math.max(0.03f, Math.min(0.97f, sx));
        s.ny = Math.max(0.02f, Math.min(0.97f, sy));
        // A null color falls back to RED.
        s.color = color == null ? BloodTypeRegistry.RED : color;
        s.born = System.currentTimeMillis();
        s.lifeMs = lifeMs;
        s.scale = scale;
        build(s, r, RNG.nextLong());
        // New splats go to the end, so index 0 is the oldest and is dropped first past 24.
        splats.add(s);
        while (splats.size() > MAX_SPLATS) splats.remove(0);
    }

    // cells packed (dx&0xff)<<16 | (dy&0xff)<<8 | step
    private static void build(Splat s, float r, long seed) {
        Random g = new Random(seed);
        List<Integer> cells = new ArrayList<>();
        // One cell of margin past the radius, e.g. r 3.4 → R 5, 11 columns.
        int R = (int) Math.ceil(r) + 1;
        int[] bottom = new int[2 * R + 1]; // lowest blob row per column → runner attach points
        Arrays.fill(bottom, Integer.MIN_VALUE);
        for (int dy = -R; dy <= R; dy++) {
            for (int dx = -R; dx <= R; dx++) {
                // vertically squashed ellipse + edge jitter → irregular rim
                double d = Math.sqrt(dx * dx + dy * dy * 1.15) + (g.nextDouble() - 0.5) * 0.9;
                // solid body inside r-0.4, rim up to r+0.5
                int step = d <= r - 0.4 ? 3 : d <= r + 0.5 ? 2 : 0;
                if (step == 0) continue;
                cells.add(pack(dx, dy, step));
                if (step == 3) bottom[dx + R] = Math.max(bottom[dx + R], dy);
            }
        }
        if (cells.isEmpty()) cells.add(pack(0, 0, 3)); // tiny puff = at least one solid core
        // satellite specks outside the rim
        int sats = (int) (r * 0.8f) + g.nextInt(2);
        for (int k = 0; k < sats; k++) {
            double a = g.nextDouble() * Math.PI * 2, dist = r + 1.5 + g.nextDouble() * (2.0f + r);
            int x = (int) Math.round(Math.cos(a) * dist), y = (int) Math.round(Math.sin(a) * dist);
            cells.add(pack(x, y, g.nextFloat() < 0.6f ? 3 : 2));
        }
        s.cells = cells.stream().mapToInt(Integer::intValue).toArray();
        // r < 1.8 → none; r ≤ 3.5 → 1–2; larger → 1–3.
        int nr = r < 1.8f ? 0 : 1 + g.nextInt(r > 3.5f ? 3 : 2); // runner count grows with radius
        s.runners = new int[nr][];
        for (int k = 0; k < nr; k++) {
            // x stays in -R+1..R-1, so x+R always indexes inside bottom.
            int x = -R + 1 + g.nextInt(Math.max(1, 2 * R - 1));
            // A column with no body cell starts its runner at row 1.
            int y0 = bottom[x + R] == Integer.MIN_VALUE ? 0 : bottom[x + R];
            // Example: r 3.4 → 3..16 cells. The speed below is 1.2..3.79 cells/s.
            int len = 3 + g.nextInt(4 + (int) (r * 3.0f));
            s.runners[k] = new int[]{x, y0 + 1, len, 120 + g.nextInt(260)};
        }
    }

    // alpha per cell step
    private static final float[] STEP_A = {0.0f, 0.45f, 0.72f, 0.90f};
    private static int pack(int dx, int dy, int step) {
        // dx and dy keep 8 bits each (-128..127). drawSplat restores the sign with a byte cast.
        // Satellites reach at most about 15 cells, well inside that range.
        return ((dx & 0xff) << 16) | ((dy & 0xff) << 8) | step;
    }

    // ===== tick: washing and blood-loss score =====
    public static void tick(Minecraft mc, long now) {
        if (mc.player == null) return;
        // water and rain shorten the remaining splat life to at most 2.5s from now
        if (!splats.isEmpty() && mc.level != null && (mc.player.isUnderWater()
                || mc.level.isRainingAt(BlockPos.containing(mc.player.getEyePosition())))) {
            long nowMs = System.currentTimeMillis();
            // This can only shorten a splat's life, never extend it.
            for (Splat s : splats) s.lifeMs = Math.min(s.lifeMs, (nowMs - s.born) + 2500f);
        }
        // Death clears the score and skips the wound scan.
        if (!mc.player.isAlive()) { bloodLoss = 0f; return; }

        float bleed = 0f;
        for (WoundStore.ClientWound cw : WoundStore.getWounds(mc.player.getUUID())) {
            if (cw.isDry || cw.smear) continue;
            if (cw.data.category() != DamageCategory.BLOOD && cw.data.category() != DamageCategory.BULLET) continue;
            // only recent wounds count
            long age = now - cw.createdAt;
            // Age is in the same units as now and createdAt. Wounds older than 200 add nothing.
            if (age > 200) continue;
            float sev = cw.data.severity();
            // severe fresh wounds bleed more
            bleed += (sev > 0.72f && age < 140) ? sev * 2.2f : sev;
        }

        if (bleed > 0f) {
            // Each call with bleed 1 adds 0.0012. Without bleeding, a full score of 1 takes 2500
            // calls to drain.
            bloodLoss = Math.min(1f, bloodLoss + bleed * 0.0012f);
        } else {
            bloodLoss = Math.max(0f, bloodLoss - 0.0004f);
        }
    }

    // ===== render: water tint → shock → vignette → splats =====
    public static void renderHud(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {
        render(graphics, graphics.guiWidth(), graphics.guiHeight());
    }

    private static void render(net.minecraft.client.gui.GuiGraphicsExtractor gfx, int w, int h) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!WoundStore.hasServerMod()) return;
        // Cell size follows GUI height, e.g. h 440 → 4 px.
        int px = Math.max(1, Math.round(h / 110f));
        long nowMs = System.currentTimeMillis();

        // Underwater blood tint, eased toward the local water blood amount.
        if (BloodVisuals.bloodScreen()) {
            float target = mc.player.isUnderWater()
                    ? BloodDecalManager.waterBloodAt(
                            mc.player.getX(), mc.player.getEyeY(), mc.player.getZ()) : 0f;
            // The tint rises fast (35% per frame) and clears slowly (3%).
            submergeBlood += (target - submergeBlood) * (target > submergeBlood ? 0.35f : 0.03f);
            if (submergeBlood > 0.02f) {
                int a = (int) (Math.min(0.6f, submergeBlood * 0.6f) * 255);
                gfx.fill(0, 0, w, h, (a << 24) | 0x6e0000);
            }
        }

        float maxHp = mc.player.getMaxHealth();
        // Guards against a max health of zero.
        float hpFrac = maxHp > 0 ? mc.player.getHealth() / maxHp : 1f;
        // 0 at 35% HP or more, 1 at 0 HP. For example, 17.5% → 0.5.
        float lowHp = hpFrac < 0.35f ? (0.35f - hpFrac) / 0.35f : 0f;

        float loss = shockOn() ? bloodLoss : 0f;

        // Heart rate — drives the pulse of shock and vignette.
        double bps = 1.0 + lowHp * 1.0 + loss * 1.4;
        double phase = nowMs / 1000.0 * bps * 2.0 * Math.PI;
        // A main beat plus a half-strength echo 1.2 rad later, clamped to 0..1.
        float beat = (float) Math.min(1.0, Math.max(0.0, Math.sin(phase)) + 0.5 * Math.max(0.0, Math.sin(phase - 1.2)));

        // 1) SHOCK: grey wash plus a dark vignette that closes in with blood loss.
        float shock = loss > 0.2f ? (loss - 0.2f) / 0.8f : 0f;
        if (shock > 0.01f) {
            int wash = (int) (Math.min(0.35f, shock * 0.35f) * 255);
            gfx.fill(0, 0, w, h, (wash << 24) | 0x5a5a5a);
            float a = Math.min(0.97f, 0.35f + shock * (0.55f + 0.10f * beat));
            // The clear center shrinks from radius 0.80 to 0.18 at full shock.
            vignette(gfx, w, h, px*2, 0.80f - shock * 0.62f, a, 0x080808);
        }

        // 2) VIGNETTE — open wounds and low HP
        if (BloodVisuals.vignette()) {
            float total = 0f;
            for (WoundStore.ClientWound cw : WoundStore.getWounds(mc.player.getUUID())) {
                if (cw.isDry || cw.smear) continue;
                float sev = cw.data.severity();
                total += (cw.data.category() == DamageCategory.BLOOD) ? sev * 0.45f : sev * 0.20f;
            }
            float wound = Math.min(1f, total);
            float intensity = Math.max(wound, lowHp * 0.90f);
            if (intensity > 0.03f) {
                float alpha = intensity * BloodVisuals.vignetteMaxAlpha();
                // The pulse depth grows with low HP. At beat 0 the alpha is 55%.
                if (lowHp > 0.01f) alpha *= 0.55f + 0.45f * beat * (0.4f + 0.6f * lowHp);
                else if (wound > 0.55f) alpha *= 0.85f + 0.15f * beat;
                vignette(gfx, w, h, px*2, 0.62f, alpha, 0x6a0000);
            }
        }

        // 3) splats
        if (!splats.isEmpty()) {
            Iterator<Splat> it = splats.iterator();
            while (it.hasNext()) {
                Splat s = it.next();
                // life progress 0..1
                float t = (nowMs - s.born) / s.lifeMs;
                if (t >= 1f) { it.remove(); continue; }
                drawSplat(gfx, s, t, (nowMs - s.born) / 1000f, w, h, Math.max(1, Math.round(px * s.scale)));
            }
        }
    }

    // Cell-based vignette with alpha quantized to 4 levels.
    private static void vignette(net.minecraft.client.gui.GuiGraphicsExtractor gfx, int w, int h, int cell,
                                 float inner, float maxA, int rgb) {
        if (maxA <= 0.01f) return;
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y += cell) {
            for (int x = 0; x < w; x += cell) {
                float dx = (x + cell / 2f - cx) / cx, dy = (y + cell / 2f - cy) / cy;
                float d = (float) Math.sqrt(dx * dx * 0.85f + dy * dy);
                // e is 0 at the inner radius and 1 at distance 1.25. The screen corners lie at
                // about 1.36.
                float e = (d - inner) / (1.25f - inner);
                if (e <= 0) continue;
                float a = (float) Math.pow(Math.min(1f, e), 1.4);
                float lv = a * 4f;
                // Four alpha levels; the +0.35 rounds partial levels up early.
                int q = Math.max(0, Math.min(4, (int) Math.floor(lv + 0.35f)));
                if (q == 0) continue;
                gfx.fill(x, y, Math.min(w, x + cell), Math.min(h, y + cell), ((int) (q / 4f * maxA * 255) << 24) | rgb);
            }
        }
    }

    private static void drawSplat(net.minecraft.client.gui.GuiGraphicsExtractor gfx, Splat s, float t, float secs, int w, int h, int c) {
        float dry = Math.min(0.9f, t * 1.1f);
        float[] col = BloodChemistry.blood(s.color, dry, 0.6f * (1f - t));
        // stepped fade near the end of life
        float fade = t < 0.8f ? 1f : t < 0.88f ? 0.75f : t < 0.95f ? 0.5f : 0.25f;
        int cx = Math.round(s.nx * w), cy = Math.round(s.ny * h);
        // Snapping to a multiple of c keeps every splat cell on the same pixel grid.
        cx -= cx % c; cy -= cy % c; // grid snap

        // splats slide down up to 2 cells early in their life
        int slide = (int) (Math.min(1f, t * 1.6f) * 2) * c;
        for (int packed : s.cells) {
            // The byte casts sign-extend, e.g. 0xfe → -2.
            int dx = (byte) (packed >> 16), dy = (byte) (packed >> 8), step = packed & 0xff;
            float shade = step == 2 ? 0.82f : 1f; // rim darker than body
            // a few fresh body cells are highlighted
            if (step == 3 && t < 0.4f && ((dx * 73856093 ^ dy * 19349663) & 0xf) == 0) shade = 1.3f;
            gfx.fill(cx + dx*c, cy + dy*c + slide, cx + dx*c + c, cy + dy*c + c + slide, argb(STEP_A[step] * fade, col, shade));
        }
        // drip runners grow toward their full length over time
        for (int[] r : s.runners) {
            float maxLen = r[2], sp = r[3] / 100f;
            // This approaches maxLen. Example: maxLen 6, 2.4 cells/s, 2.5 s → 6·(1−e⁻¹) ≈ 3.8 → 3
            // cells.
            int len = (int) (maxLen * (1.0 - Math.exp(-secs * sp / maxLen)));
            if (len <= 0) continue;
            int x = cx + r[0]*c, y0 = cy + r[1]*c + slide;
            // The body covers len−1 cells and the bead covers the last cell. With len 1 the body
            // fill has zero height.
            gfx.fill(x, y0, x + c, y0 + (len - 1) * c, argb(STEP_A[2] * fade, col, 0.9f));
            gfx.fill(x, y0 + (len - 1) * c, x + c, y0 + len * c, argb(STEP_A[3] * fade, col, 0.75f)); // tip bead
        }
    }

    private static int argb(float a, float[] c, float shade) {
        int A = Math.max(0, Math.min(255, (int)(a * 255)));
        // Shades above 1 (the 1.3 highlight) can exceed 255, so each channel is clamped.
        int R = Math.max(0, Math.min(255, (int)(c[0] * shade * 255)));
        int G = Math.max(0, Math.min(255, (int)(c[1] * shade * 255)));
        int B = Math.max(0, Math.min(255, (int)(c[2] * shade * 255)));
        return (A << 24) | (R << 16) | (G << 8) | B;
    }
}
