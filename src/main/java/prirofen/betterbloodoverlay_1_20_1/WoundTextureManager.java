package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Generates and manages per-wound RGBA textures and animates their reveal over time.
 */
public class WoundTextureManager {

    /** Ticks between animation steps. */
    static final int TICKS_PER_PIXEL = 2;

    // ── Blood palette: bright scarlet → crimson → near-black ───────────────────
    // Kept red-dominant in all three shades; colored blood types are applied afterwards
    // by recolorBlood, which scales from the red channel.
    private static final int[] BLOOD_COLORS = {
            BloodColors.abgr(255, 0xCC, 0x00, 0x00),  // fresh bright scarlet
            BloodColors.abgr(255, 0x68, 0x00, 0x00),  // coagulated crimson
            BloodColors.abgr(255, 0x33, 0x00, 0x00),  // dried near-black red
    };

    private static final float GEN_RED = 204.0F;  // the "fresh pixel" baseline every blood path shares

    // ── Factory methods ──────────────────────────────────────────────────────────

    /**
     * Creates a new wound texture and registers it. For blood wounds the animation starts
     * immediately (call advanceAnimation each tick). Non-blood wounds (bruise, burn, bullet)
     * are fully revealed immediately with no animation.
     * Blood wounds receive the bloodColor tint immediately when not red.
     */
    public static WoundStore.ClientWound create(UUID player, WoundRecord data, MobWoundProfiles.MobProfile profile) {
        // The blood colour comes from the player's registered blood type and only reaches
        // blood wounds; red blood keeps the generated pixels.
        return create(player, data, profile, "wound/", BloodTypeRegistry.colorForUuid(player));
    }

    /** Same as {@link #create(UUID, WoundRecord, MobWoundProfiles.MobProfile)} but with an explicit blood tint. */
    public static WoundStore.ClientWound createColored(UUID player, WoundRecord data, MobWoundProfiles.MobProfile profile,
                                               float[] bloodColor) {
        return create(player, data, profile, "wound/", bloodColor);
    }

    /**
     * Creates a wound with no texture of its own. No pixels are generated or uploaded, and the
     * wound is marked as fully revealed.
     */
    public static WoundStore.ClientWound createTextureless(WoundRecord data) {
        WoundStore.ClientWound wc = new WoundStore.ClientWound(data, null, null, new ArrayList<>(), MobWoundProfiles.PLAYER);
        // revealAll and advanceAnimation dereference texture without a null check. They return
        // early only because animationDone is set here.
        wc.animationDone = true;
        return wc;
    }

    /**
     * Creates a wound for a dropped corpse. Separate namespace from living wounds
     * so no collision with live player UUIDs.
     */
    public static WoundStore.ClientWound createForCorpse(UUID appearance, WoundRecord data) {
        // Corpse wounds always use red blood, whatever the wearer's type.
        return create(appearance, data, MobWoundProfiles.PLAYER, "corpse_wound/", BloodTypeRegistry.RED);
    }

    /** Generates and registers a wound texture for the given appearance key. Location includes a texture prefix to avoid collisions between living wounds and corpse wounds for the same key. */
    private static WoundStore.ClientWound create(UUID appearance, WoundRecord data, MobWoundProfiles.MobProfile profile,
                                         String texturePrefix, float[] bloodColor) {
        NativeImage img = blankRGBA(profile.texW(), profile.texH());

        List<int[]> path = computePath(data, profile);
        // Only the BLOOD palette is per-type. Bruise/burn/bullet keep their damage-type
        // colours.
        if (data.category() == DamageCategory.BLOOD && !BloodTypeRegistry.isRed(bloodColor)) {
            // Colored blood is scaled from the generated red shades. It must run before the path
            // is handed to the wound, since all later aging reads these stored values.
            recolorBlood(path, bloodColor);
        } else if (data.category() == DamageCategory.BLOOD || data.category() == DamageCategory.BULLET) {
            // Map the generated red shades onto the fresh colour of the blood chemistry curve.
            for (int[] px : path) {
                // The stored pixel is mapped with fade 0 onto the chemistry curve. Its red then
                // sits on the CHEM_RED scale, which is what updateDryness assumes when it calls
                // driedColor without fromGenerated. A generated red of 0xCC gives k = 1 and lands
                // exactly on CHEM_RED.
                px[2] = driedColor(px[2], 0f, true);
            }
        }

        // UUID.toString yields lowercase hex. With hyphens removed it forms a valid resource path
        // segment.
        Identifier loc = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1",
                texturePrefix + appearance.toString().replace("-", "") + "/" + data.woundId());

        DynamicTexture tex = new DynamicTexture(() -> "bbo", img);
        Minecraft.getInstance().getTextureManager().register(loc, tex);

        WoundStore.ClientWound wc = new WoundStore.ClientWound(data, tex, loc, path, profile);
        // The tint is stored so that drying and the scar later choose the same colored or red
        // branch as at creation; bullet wounds took the red branch whatever the tint.
        wc.bloodColor = data.category() == DamageCategory.BULLET ? BloodTypeRegistry.RED : bloodColor;

        // Non-blood wounds render fully from the start — no drip animation
        if (data.category() != DamageCategory.BLOOD) {
            // Later path entries at the same coordinate overwrite earlier ones.
            for (int[] px : path) img.setPixelABGR(px[0], px[1], px[2]);
            tex.upload();
            // Counting every pixel as revealed lets applyDryScar repaint the whole wound.
            wc.revealedPixels = path.size();
            wc.animationDone = true;
        }

        return wc;
    }

    // ── Animation ────────────────────────────────────────────────────────────────

    /** Instantly paints all remaining pixels and marks the animation done. */
    public static void revealAll(WoundStore.ClientWound wc) {
        if (wc.released || wc.animationDone) return;
        NativeImage img = wc.texture.getPixels();
        if (img == null) return;
        for (int i = wc.revealedPixels; i < wc.dripPath.size(); i++) {
            int[] px = wc.dripPath.get(i);
            img.setPixelABGR(px[0], px[1], px[2]);
        }
        wc.revealedPixels = wc.dripPath.size();
        wc.texture.upload();
        wc.animationDone = true;
    }

    /** Steps the reveal animation forward based on elapsed ticks. */
    public static void advanceAnimation(WoundStore.ClientWound wc, long now) {
        if (wc.released || wc.animationDone || wc.isDry) return;

        // Elapsed ticks map to revealed pixels. For example, 10 ticks after creation gives 5
        // pixels. A time before createdAt yields zero or less and returns below.
        int targetPixel = (int) ((now - wc.createdAt) / (float) TICKS_PER_PIXEL);
        if (targetPixel <= wc.revealedPixels) return;

        NativeImage img = wc.texture.getPixels();
        if (img == null) return;

        int newEnd = Math.min(targetPixel, wc.dripPath.size());
        for (int i = wc.revealedPixels; i < newEnd; i++) {
            int[] px = wc.dripPath.get(i);
            img.setPixelABGR(px[0], px[1], px[2]);
        }
        wc.revealedPixels = newEnd;
        wc.texture.upload();

        if (wc.revealedPixels >= wc.dripPath.size()) {
            wc.animationDone = true;
        }
    }

    // ── Dryness ──────────────────────────────────────────────────────────────────

    /**
     * Ages a fully revealed wound once its drip animation has ended. {@code fade} runs
     * 0 (fresh) → 1 (fully aged).
     *
     * <ul>
     *   <li>BLOOD/BULLET — red blood follows the {@link BloodChemistry} drying curve via
     *       {@link #driedColor}; colored blood darkens and desaturates via {@link #driedColorHue}.</li>
     *   <li>BRUISE — blended toward a yellow-green whose alpha falls as it fades.</li>
     *   <li>BURN — skipped.</li>
     * </ul>
     *
     * Re-uploads every dripped pixel when the fade value has moved enough to be visible.
     *
     * @param now current world time in ticks
     */
    public static void updateDryness(WoundStore.ClientWound wc, long now) {
        if (wc.released || !wc.animationDone || wc.isDry || wc.texture == null) return;

        DamageCategory cat = wc.data.category();
        if (cat == DamageCategory.BURN) return;

        // Aging waits out the full drip duration even for wounds revealed at once. With 40 path
        // pixels, aging starts 80 ticks after creation.
        long animEnd = wc.createdAt + (long) wc.dripPath.size() * TICKS_PER_PIXEL;
        long age = now - animEnd;
        if (age < 0) return;

        boolean bloodLike = cat == DamageCategory.BLOOD || cat == DamageCategory.BULLET;
        float fade;
        if (bloodLike) {
            fade = BloodChemistry.dryness(age, wc.data.severity() * 1.5f);
        } else {
            // Bruise fade is linear and capped at 1. Halfway through bruiseAgeTicks gives 0.5.
            fade = Math.min(1f, age / (float) BloodConfig.bruiseAgeTicks());
        }

        // Skip re-uploads for changes too small to see.
        if (Math.abs(fade - wc.lastDryness) < 0.015f) return;
        wc.lastDryness = fade;

        NativeImage img = wc.texture.getPixels();
        if (img == null) return;

        boolean colored = bloodLike && !BloodTypeRegistry.isRed(wc.bloodColor);
        // Every pass ages the untouched values kept in dripPath, not the image. Drying therefore
        // never compounds, and a fade can move back without drift.
        for (int[] px : wc.dripPath) {
            int aged;
            if (colored) {
                // Colored blood keeps its hue and is darkened and muted instead.
                aged = driedColorHue(px[2], fade);
            } else if (bloodLike) {
                aged = driedColor(px[2], fade);
            } else {
                aged = agedBruiseColor(px[2], fade);
            }
            img.setPixelABGR(px[0], px[1], aged);
        }
        wc.texture.upload();
    }

    /** Marks the wound as dry — repaints all revealed pixels in a faded scar colour. */
    public static void applyDryScar(WoundStore.ClientWound wc) {
        if (wc.released || wc.isDry) return;
        wc.isDry = true;
        if (wc.texture == null) return;
        NativeImage img = wc.texture.getPixels();
        if (img == null) return;

        // Faded-scar colour: dark muted red for red blood; a darkened tint of the wearer's
        // blood hue for a colored blood type
        boolean colored = !BloodTypeRegistry.isRed(wc.bloodColor);
        int sr = 0x6C, sg = 0x36, sb = 0x2C;
        if (colored) {   // colored blood → darkened version of its own colour
            // Each channel is scaled to at most 0x66. A channel of 1.0 gives 102.
            sr = clamp8((int) (wc.bloodColor[0] * 0x66));
            sg = clamp8((int) (wc.bloodColor[1] * 0x66));
            sb = clamp8((int) (wc.bloodColor[2] * 0x66));
        }
        // Only revealed pixels are repainted. Since isDry also stops advanceAnimation, pixels not
        // yet dripped when the scar is applied stay transparent for good.
        for (int i = 0; i < wc.revealedPixels; i++) {
            int[] px = wc.dripPath.get(i);
            int oa = (px[2] >>> 24) & 0xFF;
            // Alpha keeps 80%, so 255 becomes 204.
            int na = Math.max(0, (int) (oa * 0.8f));  // slight fade
            // Red sits in the low byte, matching the ABGR order setPixelABGR takes.
            int scar = (na << 24) | (sb << 16) | (sg << 8) | sr;
            img.setPixelABGR(px[0], px[1], scar);
        }
        wc.texture.upload();
    }

    /** Releases the GPU texture. */
    public static void release(WoundStore.ClientWound wc) {
        // This is set before the null check, so every other entry point bails for textureless
        // wounds too.
        wc.released = true;   // poison the reference regardless of texture state
        if (wc.texture == null) return;   // textureless wound — nothing on the GPU
        Minecraft.getInstance().getTextureManager().release(wc.texLocation);
        wc.texture.close();
    }

    // ── Path computation ─────────────────────────────────────────────────────────

    private static List<int[]> computePath(WoundRecord data, MobWoundProfiles.MobProfile profile) {
        List<int[]> path = new ArrayList<>();
        List<MobWoundProfiles.WoundSite> sites = profile.sites().get(data.limb());
        // A limb with no sites gives an empty path. A blood wound then finishes on its first
        // animation step.
        if (sites == null) return path;

        for (MobWoundProfiles.WoundSite site : sites) {
            // The face index is clamped to the last face the site defines.
            int[] f = site.faceUvs()[Math.min(data.faceIndex(), site.faceUvs().length - 1)];
            int fx = f[0], fy = f[1], fw = f[2], fh = f[3];
            // The clamp keeps normU = 1.0 inside the face. With fw = 8, 8 becomes 7.
            int sx = fx + Math.min(fw - 1, (int)(data.normU() * fw));
            int sy = fy + Math.min(fh - 1, (int)(data.normV() * fh));

            // Every site of the limb adds its own copy of the wound, so one record can mark
            // several faces.
            path.addAll(switch (data.category()) {
                // A puncture reuses the bullet shape but stays in the BLOOD category, so it still
                // animates and takes the blood tint.
                case BLOOD  -> data.shape() == WoundShape.PUNCTURE
                        ? bulletPath(sx, sy, fx, fy, fw, fh, data.seed(), data.severity())
                        : bloodPath(sx, sy, fx, fy, fw, fh, data.seed(), data.severity(), data.shape());
                case BURN   -> burnPath(sx, sy, fx, fy, fw, fh, data.severity(), data.seed());
                case BRUISE -> bruisePath(sx, sy, fx, fy, fw, fh, data.severity());
                case BULLET -> bulletPath(sx, sy, fx, fy, fw, fh, data.seed(), data.severity());
            });
        }

        return path;
    }

    private static List<int[]> bloodPath(int sx, int sy, int fx, int fy, int fw, int fh,
                                          long seed, float severity, WoundShape shape) {
        List<int[]> path = new ArrayList<>();
        // The same seed always yields the same path. The order of rng calls below decides the
        // look, so reordering or adding calls changes every existing wound.
        Random rng = new Random(seed);
        int bottom = fy + fh;
        boolean chop = shape == WoundShape.CHOP;

        // ── Pool: clotted seal at the entry, grows with severity; chop seals wider ───
        int poolR = severity > 0.60f ? 2 : severity > 0.28f ? 1 : 0;
        if (chop) poolR = Math.min(3, poolR + 1);
        for (int pdx = -poolR; pdx <= poolR; pdx++) {
            for (int pdy = 0; pdy <= poolR && sy + pdy < bottom; pdy++) {
                double dist = Math.sqrt((double) pdx * pdx + (double) pdy * pdy);
                // The extra 0.6 rounds the square into a disc. Since pdy starts at 0, only the
                // lower half is drawn.
                if (dist > poolR + 0.6) continue;
                int px = Math.max(fx, Math.min(fx + fw - 1, sx + pdx));
                // Alpha falls off from the entry but never below 0.35 × 255 ≈ 89. With radius 2 at
                // distance 2, 1 − 2/3 is clamped up to 0.35.
                int a = (int)(255 * Math.max(0.35, 1.0 - dist / (poolR + 1.0)));
                // The red is 0xCC jittered by −20 to +19, giving 184–223.
                int vR = Math.max(0x20, Math.min(0xFF, (BLOOD_COLORS[0] & 0xFF) + rng.nextInt(0x28) - 0x14));
                path.add(new int[]{px, sy + pdy, BloodColors.abgr(a, vR, 0x00, 0x00)});
            }
        }

        // Severe wounds flow in a wider column that branches into rivers; light scratches
        // trail thinner streams.
        boolean heavy = severity > 0.62f;
        float bleedChance = 0.16f + severity * 0.62f + (chop ? 0.14f : 0f);
        boolean wideColumn = severity > 0.32f || chop;
        int x = sx;
        // If the clamp lands x2 on x, the mirror trickle is skipped.
        int x2 = Math.max(fx, Math.min(fx + fw - 1, sx + (rng.nextBoolean() ? 1 : -1)));
        // Beads form along the flow; heavy flows and chops bead at shorter intervals.
        int nextClot = chop || heavy ? 1 + rng.nextInt(3) : 2 + rng.nextInt(4);

        for (int y = sy + poolR + 1; y < bottom; y++) {
            // Shades by depth: bright → crimson → dark, each with per-pixel jitter so the
            // flow reads wet and uneven rather than a flat ramp
            double t = (double) (y - sy) / Math.max(1, bottom - sy);
            int col = t < 0.25 ? 0 : t < 0.60 ? 1 : 2;
            int baseR = BLOOD_COLORS[col] & 0xFF;   // red level of the palette shade
            // The jitter runs from −0x18 to +0x17 with a floor of 0x18, so a dark shade never
            // drops to pure black.
            int varyR = Math.max(0x18, Math.min(0xFF, baseR + rng.nextInt(0x30) - 0x18));
            int varyA = 0xA8 + rng.nextInt(0x58);       // 168–255, watery translucency
            if (rng.nextFloat() < 0.06f) varyA = 0x40 + rng.nextInt(0x30);  // stringy thin spots

            path.add(new int[]{x, y, BloodColors.abgr(varyA, varyR, 0x00, 0x00)});

            // Mirror trickle
            if (wideColumn && x2 != x) {
                int vR2 = Math.max(0x18, Math.min(0xFF, baseR + rng.nextInt(0x20)));
                path.add(new int[]{x2, y, BloodColors.abgr(0x80 + rng.nextInt(0x55), vR2, 0x00, 0x00)});
            }

            // River branches: a thin stream leaking off the column
            if (rng.nextFloat() < bleedChance) {
                int dir = rng.nextBoolean() ? 1 : -1;
                int bx = x + dir;
                if (bx >= fx && bx < fx + fw) {
                    int vRb = Math.max(0x18, Math.min(0xFF, baseR + rng.nextInt(0x20)));
                    int va = 0x38 + rng.nextInt(0x60);
                    path.add(new int[]{bx, y, BloodColors.abgr(va, vRb, 0x00, 0x00)});
                    // Heavy flows carry the stream a pixel further, fading out
                    if (severity > 0.45f && rng.nextFloat() < 0.4f) {
                        int bx2 = bx + dir;
                        if (bx2 >= fx && bx2 < fx + fw)
                            path.add(new int[]{bx2, y, BloodColors.abgr(0x20 + rng.nextInt(0x30), vRb, 0x00, 0x00)});
                    }
                }
            }

            // Beads: a dense drop beside the column plus a fainter one further out
            if (--nextClot <= 0) {
                // Later gaps are 2–4 rows, or 3–7.
                nextClot = chop || heavy ? 2 + rng.nextInt(3) : 3 + rng.nextInt(5);
                int bd = rng.nextBoolean() ? 1 : -1;
                int bx = x + bd;
                if (bx >= fx && bx < fx + fw) {
                    int vRb = Math.max(0x20, Math.min(0xFF, baseR + rng.nextInt(0x18)));
                    path.add(new int[]{bx, y, BloodColors.abgr(0xCC + rng.nextInt(0x33), vRb, 0x00, 0x00)});
                    int bx2 = Math.max(fx, Math.min(fx + fw - 1, x + bd * 2));
                    if (bx2 != bx)  // only when the outer pixel isn't clamped onto the first
                        path.add(new int[]{bx2, y, BloodColors.abgr(0x88 + rng.nextInt(0x33), vRb, 0x00, 0x00)});
                }
            }

            // Meander: the flow leans left or right
            float w = rng.nextFloat();
            // Each side gets probability drift, and the rest goes straight. At severity 1 that is
            // 0.28 left, 0.28 right and 0.44 straight.
            float drift = 0.16f + severity * 0.12f;
            // x2 moves with x, so the mirror keeps its side. At a face edge the column simply does
            // not move.
            if (w < drift && x > fx) { x--; if (wideColumn) x2 = Math.max(fx, x2 - 1); }
            else if (w < drift * 2 && x < fx + fw - 1) { x++; if (wideColumn) x2 = Math.min(fx + fw - 1, x2 + 1); }
        }
        return path;
    }

    private static List<int[]> burnPath(int cx, int cy, int fx, int fy, int fw, int fh,
                                         float severity, long seed) {
        List<int[]> path = new ArrayList<>();
        Random rng = new Random(seed);

        // The radius is capped at 42% of the smaller face side, minimum 2. An 8×8 face caps at
        // round(3.36) = 3.
        int maxRadius = Math.max(2, Math.round(Math.min(fw, fh) * 0.42f));
        int baseRadius = Math.min(maxRadius, Math.max(2, Math.round(severity * (Math.min(fw, fh) / 2f + 2.5f))));
        // Burn area is not a circle: several lobes radiate from the centre, and each angle
        // gets its own +/-10% edge jitter so the boundary wanders.
        int ANGLES = 32;
        float[] radProfile = new float[ANGLES];
        int lobes = 3 + rng.nextInt(3);          // 3-5 flame tongues
        float lobePhase = rng.nextFloat() * (float) (2 * Math.PI);
        for (int i = 0; i < ANGLES; i++) {
            double angle = i * 2.0 * Math.PI / ANGLES;
            // The lobe factor spans 0.70–1.00, and the jitter 0.90–1.10.
            float lobe = 0.85f + 0.15f * (float) Math.sin(lobes * angle + lobePhase);
            float rough = 0.90f + rng.nextFloat() * 0.20f;
            radProfile[i] = baseRadius * lobe * rough;
        }
        // The widest lobe is at most baseRadius × 1.0 × 1.10, so two extra pixels cover every
        // profile radius.
        int search = baseRadius + 2;
        for (int dy = -search; dy <= search; dy++) {
            for (int dx = -search; dx <= search; dx++) {
                int px = cx + dx, py = cy + dy;
                if (px < fx || px >= fx + fw || py < fy || py >= fy + fh) continue;
                double dist = Math.sqrt((double) dx * dx + (double) dy * dy);
                // The sum lies in [0, 2π]. Exactly 2π gives index ANGLES, which the modulo folds
                // back to 0.
                double angle = Math.atan2(dy, dx) + Math.PI;   // [-PI,PI] → [0, 2PI]
                int ai = (int) (angle / (2 * Math.PI) * ANGLES) % ANGLES;
                float effR = radProfile[ai];
                if (dist > effR) continue;
                double rel = dist / effR;
                int a, r, g, b;
                if (rel < 0.20) { a = 255; r = 0xCC + rng.nextInt(0x22); g = 0x55 + rng.nextInt(0x2A); b = 0x08 + rng.nextInt(0x08); }
                else if (rel < 0.48) { a = 240; r = 0x72 + rng.nextInt(0x2E); g = 0x26 + rng.nextInt(0x18); b = 0x05 + rng.nextInt(0x06); }
                else if (rel < 0.76) { a = 200; r = 0x33 + rng.nextInt(0x1C); g = 0x16 + rng.nextInt(0x10); b = 0x06 + rng.nextInt(0x04); }
                else { a = 0x70 + rng.nextInt(0x28); r = 0x22 + rng.nextInt(0x14); g = 0x12 + rng.nextInt(0x0A); b = 0x06; }
                path.add(new int[]{px, py, BloodColors.abgr(a, r, g, b)});
            }
        }
        return path;
    }

    private static List<int[]> bruisePath(int cx, int cy, int fx, int fy, int fw, int fh,
                                           float severity) {
        List<int[]> path = new ArrayList<>();

        // Round patch of concentric rings, densest and darkest at the centre and
        // thinning toward the rim.
        int maxRadius = Math.max(2, Math.round(Math.min(fw, fh) * 0.42f));
        // No rng is used, so a bruise depends only on geometry and severity.
        int radius = Math.min(maxRadius, Math.max(2, Math.round(severity * (Math.min(fw, fh) / 2f + 2f))));
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int px = cx + dx, py = cy + dy;
                if (px < fx || px >= fx + fw || py < fy || py >= fy + fh) continue;
                double dist = Math.sqrt((double) dx * dx + (double) dy * dy);
                if (dist > radius) continue;
                double rel = dist / radius;         // 0 centre → 1 rim
                int a, r, g, b;
                if (rel < 0.35) { a = 255; r = 0x55; g = 0x00; b = 0xCC; }   // dense core
                else if (rel < 0.65) { a = 238; r = 0x45; g = 0x08; b = 0xAA; }   // inner ring
                else if (rel < 0.85) { a = 204; r = 0x35; g = 0x18; b = 0x90; }   // outer ring
                else { a = 153; r = 0x35; g = 0x18; b = 0x78; }                   // faint rim
                path.add(new int[]{px, py, BloodColors.abgr(a, r, g, b)});
            }
        }
        return path;
    }

    private static List<int[]> bulletPath(int sx, int sy, int fx, int fy, int fw, int fh,
                                           long seed, float severity) {
        List<int[]> path = new ArrayList<>();
        Random rng = new Random(seed);
        int bottom = fy + fh;

        // ── 1. Entry wound: dark hole with a ragged ring around it ──
        int holeR = Math.max(0, Math.min(2, Math.round(severity * 2f)));
        for (int dy = -holeR; dy <= holeR; dy++) {
            for (int dx = -holeR; dx <= holeR; dx++) {
                int px = sx + dx, py = sy + dy;
                if (px < fx || px >= fx + fw || py < fy || py >= fy + fh) continue;
                double dist = Math.sqrt((double) dx * dx + (double) dy * dy);
                if (dist > holeR + 0.4) continue;
                if (dist <= holeR - 0.5 || holeR == 0) {
                    // Hole centre: gore showing through
                    path.add(new int[]{px, py, BloodColors.abgr(255, 0x16 + rng.nextInt(0x0E), 0x07, 0x07)});
                } else {
                    // Bruised entry ring
                    path.add(new int[]{px, py, BloodColors.abgr(240, 0x6E + rng.nextInt(0x22), 0x05, 0x05)});
                }
            }
        }

        // ── 2. Entry spatter: a few scattered specks of translucent blood ────────────
        int specks = 3 + rng.nextInt(4);
        for (int i = 0; i < specks; i++) {
            // Specks fall within ±(holeR + 1) of the entry. Those off the face are dropped, so
            // fewer than three can appear.
            int px = sx + rng.nextInt(holeR * 2 + 3) - (holeR + 1);
            int py = sy + rng.nextInt(holeR * 2 + 3) - (holeR + 1);
            if (px < fx || px >= fx + fw || py < fy || py >= fy + fh) continue;
            path.add(new int[]{px, py, BloodColors.abgr(0x80 + rng.nextInt(0x50), 0x88 + rng.nextInt(0x24), 0x05, 0x05)});
        }

        // ── 3. Trickle below the hole, longer with severity and fading as it runs ──
        int trickle = Math.max(2, Math.round(severity * fh * 0.45f));
        int tx = sx;
        for (int i = 1; i <= trickle && sy + i < bottom; i++) {
            // Alpha drops 0x0C per row and reaches the 0x40 floor at row 12.
            int a = Math.max(0x40, 0xD0 - i * 0x0C);
            int r = 0x88 + rng.nextInt(0x28);
            path.add(new int[]{tx, sy + i, BloodColors.abgr(a, r, 0x02, 0x02)});
            // The two draws are independent: about 25% left and 18.75% right.
            if (rng.nextFloat() < 0.25f && tx > fx) tx--;
            else if (rng.nextFloat() < 0.25f && tx < fx + fw - 1) tx++;
        }
        return path;
    }

    /**
     * Jagged scar line in skin-adjacent pink tones. Not used by any wound category.
     */
    private static List<int[]> scarPath(int cx, int cy, int fx, int fy, int fw, int fh,
                                         long seed, float severity) {
        List<int[]> path = new ArrayList<>();
        Random rng = new Random(seed);

        int scarLen = Math.max(3, (int)(severity * fh * 0.75f));
        float angle = (rng.nextFloat() - 0.5f) * 1.4f;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        for (int i = 0; i < scarLen; i++) {
            float prog = (float) i / scarLen;
            float curve = (float) Math.sin(prog * Math.PI) * 0.5f;
            int px = cx + Math.round((i - scarLen / 2f) * cos + curve * sin);
            int py = cy + Math.round((i - scarLen / 2f) * sin - curve * cos);
            if (px < fx || px >= fx + fw || py < fy || py >= fy + fh) continue;

            float edge = 1f - Math.abs(prog - 0.5f) * 2f;
            int r = Math.min(0xFF, 0x99 + (int)(edge * 0x44) + rng.nextInt(0x20));
            int g = Math.min(0xFF, 0x77 + (int)(edge * 0x22) + rng.nextInt(0x18));
            int b = Math.min(0xFF, 0x75 + (int)(edge * 0x22) + rng.nextInt(0x18));
            path.add(new int[]{px, py, BloodColors.abgr(0xFF, r, g, b)});

            if (severity > 0.4f) {
                int px2 = px + Math.round(sin);
                int py2 = py - Math.round(cos);
                if (px2 >= fx && px2 < fx + fw && py2 >= fy && py2 < fy + fh) {
                    int r2 = Math.min(0xFF, 0x88 + rng.nextInt(0x22));
                    int g2 = Math.min(0xFF, 0x68 + rng.nextInt(0x18));
                    int b2 = Math.min(0xFF, 0x66 + rng.nextInt(0x18));
                    path.add(new int[]{px2, py2, BloodColors.abgr(0xCC, r2, g2, b2)});
                }
            }
        }
        return path;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────────

    /** Ages a pixel whose red level is relative to the chemistry's fresh red. */
    private static int driedColor(int freshABGR, float dryness) {
        return driedColor(freshABGR, dryness, false);
    }

    // Red level of fresh blood on the chemistry curve; baseline for pixels already mapped onto it.
    private static final float CHEM_RED = BloodChemistry.redBlood(0f, 0.15f)[0] * 255f;

    /**
     * Ages one pixel along the blood chemistry drying curve. The pixel's own red content k,
     * relative to its baseline, scales every channel so per-pixel shading is kept.
     * fromGenerated=true measures k against the raw generation level (GEN_RED) instead of
     * CHEM_RED.
     */
    private static int driedColor(int freshABGR, float fade, boolean fromGenerated) {
        int a = (freshABGR >>> 24) & 0xFF;
        float k = (freshABGR & 0xFF) / (fromGenerated ? GEN_RED : CHEM_RED);
        // Colour at this point of the drying curve
        float[] c = BloodChemistry.redBlood(fade, 0.15f * (1f - fade));
        return BloodColors.abgr(a,
                clamp8((int) (c[0] * k * 255f)),
                clamp8((int) (c[1] * k * 255f)),
                clamp8((int) (c[2] * k * 255f)));
    }

    /** Drying a colored blood: every channel darkens by up to 35% and is pulled up to 25%
     *  toward the pixel's luminance, so the type colour mutes as it dries. Alpha is kept. */
    private static int driedColorHue(int freshABGR, float fade) {
        int a = (freshABGR >> 24) & 0xFF, b = (freshABGR >> 16) & 0xFF, g = (freshABGR >> 8) & 0xFF, r = freshABGR & 0xFF;
        float dark = 1f - fade * 0.35f, desat = fade * 0.25f;
        // For example, at fade 1 each channel keeps 65% after moving a quarter of the way to
        // luminance.
        float lum = 0.30f * r + 0.59f * g + 0.11f * b;
        int nr = clamp8((int) ((r + (lum - r) * desat) * dark));
        int ng = clamp8((int) ((g + (lum - g) * desat) * dark));
        int nb = clamp8((int) ((b + (lum - b) * desat) * dark));
        return BloodColors.abgr(a, nr, ng, nb);
    }

    private static int clamp8(int v) { return Math.max(0, Math.min(255, v)); }

    /**
     * Progressive bruise healing: blend toward a sickly greenish-yellow (R=0x70, G=0x68, B=0x24)
     * as {@code age} approaches 1, and lower the alpha by up to 45% as it resolves.
     *
     * @param freshABGR ABGR source pixel
     * @param age       normalised bruise age: 0 = freshly inflicted, 1 = fully faded
     */
    private static int agedBruiseColor(int freshABGR, float age) {
        int a = (freshABGR >> 24) & 0xFF, b = (freshABGR >> 16) & 0xFF, g = (freshABGR >> 8) & 0xFF, r = freshABGR & 0xFF;
        int tr = 0x70, tg = 0x68, tb = 0x24;   // sickly green-yellow resolution colour
        // At age 1 alpha keeps 55%, so 255 becomes 140.
        int na = (int) (a * (1f - age * 0.45f));   // fade toward transparency as it resolves
        // No clamp is needed while age stays in [0, 1], because each channel lies between two
        // 0–255 values.
        return BloodColors.abgr(na, r + (int) ((tr - r) * age),
                g + (int) ((tg - g) * age), b + (int) ((tb - b) * age));
    }

    private static NativeImage blankRGBA(int w, int h) {
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        // Every pixel starts fully transparent, so parts not yet revealed draw nothing.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setPixelABGR(x, y, 0);
        return img;
    }

    private static int abgr(int a, int r, int g, int b) {
        return BloodColors.abgr(a, r, g, b);
    }

    /**
     * Recolour a blood path from its generated red shades to the given blood colour.
     * The red channel carries the shade brightness; scaling it by each bloodColor channel
     * preserves the shading. Alpha is kept.
     */
    private static void recolorBlood(List<int[]> path, float[] c) {
        for (int[] px : path) {
            int col = px[2];
            int a = (col >>> 24) & 0xFF;
            int lum = col & 0xFF;          // red channel carries the shade
            // Red 204 with tint (0.2, 0.4, 1.0) gives (41, 82, 204).
            int r = Math.max(0, Math.min(255, Math.round(lum * c[0])));
            int g = Math.max(0, Math.min(255, Math.round(lum * c[1])));
            int b = Math.max(0, Math.min(255, Math.round(lum * c[2])));
            px[2] = BloodColors.abgr(a, r, g, b);
        }
    }
}
