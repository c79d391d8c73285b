/*
 * Paints small 32x32 RGBA images pixel by pixel in memory, registers each one with the client
 * texture manager under a fixed identifier, and hands those identifiers out by index. There are
 * two lazily filled sets: the preset icons, built by ensure() on the first get, and the extra
 * icons, built inside getExtra on its first call. The first request in either set paints and
 * registers every image of that set, and later calls only index the cached array. The drawing
 * routines share a few helpers: blank gives a transparent canvas, px and px2 clip writes to 0..31,
 * and gray and fillCircle build on them. Fixed Random seeds make every scattered pattern come out
 * the same on each build.
 */
package prirofen.betterbloodoverlay_1_20_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

// Effect icons for the Setup menu, drawn procedurally as 32x32 textures and registered on first use.
// Colors are routed through BloodColors.abgr.
public class PresetIcons {

    /**
     * Must match the length of NAMES and of the image array in ensure, because the loop indexes
     * both; a get index outside 0..COUNT-1 throws ArrayIndexOutOfBoundsException.
     */
    public static final int COUNT = 8;
    /**
     * Order matches the image order in ensure, so NAMES[i] labels get(i): index 0 "Drip particles"
     * is drawDrips and index 7 "Blood trails" is drawTrails.
     */
    public static final String[] NAMES = {
            "Drip particles", "Damage vignette", "Screen splatter", "Ground pools",
            "Wall splatter", "Bloody weapons", "Blood on skin overlay", "Blood trails"};
    /**
     * Null until ensure runs, and ensure uses a non-null value to mean the icons are already
     * built.
     */
    private static Identifier[] icons;

    // Extra setup-menu icons not tied to a preset.
    public static final int EXTRA_COUNT = 6;
    /**
     * Null until the first getExtra call, which uses null to mean the extra icons still need
     * painting.
     */
    private static Identifier[] extra;

    public static Identifier get(int index) {
        ensure();
        return icons[index];
    }

    public static Identifier getExtra(int index) {
        if (extra == null) {
            extra = new Identifier[EXTRA_COUNT];
            // The position in this array sets the extra index: 0 is the screen-blood frame, 2 is
            // the bullet hole and 5 is the crossed blades.
            NativeImage[] imgs = {drawScreenBlood(), drawWriting(), drawBulletHole(),
                    drawHealMist(), drawKillFeedback(), drawEpicFight()};
            for (int i = 0; i < EXTRA_COUNT; i++) {
                // The path carries the index, so the bullet hole is registered as setup/xicon_2.
                extra[i] = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "setup/xicon_" + i);
                Minecraft.getInstance().getTextureManager().register(extra[i],
                        new DynamicTexture(() -> "bbo", imgs[i]));
            }
        }
        return extra[index];
    }

    private static void ensure() {
        if (icons != null) return;
        icons = new Identifier[COUNT];
        NativeImage[] imgs = {
                drawDrips(), drawVignette(), drawScreenSplat(), drawPool(),
                drawWallSplat(), drawWeapon(), drawOverlay(), drawTrails()};
        for (int i = 0; i < COUNT; i++) {
            icons[i] = Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "setup/icon_" + i);
            Minecraft.getInstance().getTextureManager().register(icons[i],
                    new DynamicTexture(() -> "bbo", imgs[i]));
        }
    }

    // Three drops with pointed tops.
    private static NativeImage drawDrips() {
        NativeImage img = blank();
        drop(img, 9, 6);
        drop(img, 20, 12);
        drop(img, 14, 21);
        return img;
    }

    /**
     * Paints a two-pixel tip above a radius-2 disc, then a brighter highlight up and to the left;
     * for cx=9, cy=6 the tip starts at (9,3), the disc spans rows 4..8 and the highlight sits at
     * (8,5).
     */
    private static void drop(NativeImage img, int cx, int cy) {
        px(img, cx, cy - 3, 176, 192);
        px(img, cx, cy - 2, 208, 200);
        fillCircle(img, cx, cy, 2, 232, 204);
        px(img, cx - 1, cy - 1, 255, 226);
    }

    // Red frame around the whole icon, strongest at the edges, clear center.
    private static NativeImage drawVignette() {
        NativeImage img = blank();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // Maps each pixel to -1..1 around the center 15.5, so the middle of an edge is at
                // about 1.0 and a corner is at about 1.41.
                double dx = (x - 15.5) / 15.5, dy = (y - 15.5) / 15.5;
                double dist = Math.sqrt(dx * dx + dy * dy);
                // Zero inside distance 0.45, then rises linearly to reach 1 at distance 1.2.
                double edge = Math.max(0, (dist - 0.45) / 0.75);
                // Raising to 1.5 keeps the inner band faint: the edge midpoint (0,15) gets edge
                // about 0.734, which gives alpha 147, and the corner is capped at 235.
                int a = (int) (Math.min(1.0, Math.pow(edge, 1.5)) * 235);
                // Pixels with alpha 8 or less stay transparent, which leaves the center fully
                // clear.
                if (a > 8) img.setPixelABGR(x, y, abgr(a, 0x84, 0x02, 0x02));
            }
        }
        return img;
    }

    // Splat with three drips running down off it.
    private static NativeImage drawScreenSplat() {
        NativeImage img = blank();
        Random rng = new Random(24301);
        fillCircle(img, 15, 12, 6, 216, 168);
        fillCircle(img, 11, 10, 3, 224, 184);
        fillCircle(img, 20, 14, 3, 208, 160);
        for (int i = 0; i < 3; i++) {
            // The drips start near x 10, 15 and 20, each shifted by 0 or 1.
            int x = 10 + i * 5 + rng.nextInt(2);
            int len = 6 + rng.nextInt(7);
            for (int j = 0; j < len; j++) {
                // Alpha falls by 12 per row, from 200 to 68 on the last row of a 12-pixel drip.
                int a = 200 - j * 12;
                if (a < 40) break;
                px(img, x, 17 + j, a, 160 + rng.nextInt(40));
            }
        }
        return img;
    }

    // An ellipse laid flat with a fainter rim and speckled red shades.
    private static NativeImage drawPool() {
        NativeImage img = blank();
        Random rng = new Random(45325);
        for (int y = 14; y <= 26; y++) {
            double rel = (y - 20.0) / 6.5;
            // The row's half width follows an ellipse: at the middle row y=20 it is 13, so the row
            // spans x 3..29.
            int half = (int) (13 * Math.sqrt(Math.max(0, 1 - rel * rel)));
            for (int x = 16 - half; x <= 16 + half; x++) {
                if (x < 0 || x > 31) continue;
                // The distance to the nearer end of the row is zero only at the two end pixels,
                // and those two get the fainter alpha 144.
                int edge = Math.min(Math.abs(x - (16 - half)), Math.abs(x - (16 + half)));
                int a = edge == 0 ? 144 : 224;
                // Red varies between 134 and 165 per pixel to give the speckle.
                img.setPixelABGR(x, y, abgr(a, 134 + rng.nextInt(32), 2, 2));
            }
        }
        return img;
    }

    // Impact blot with droplets scattered around it.
    private static NativeImage drawWallSplat() {
        NativeImage img = blank();
        Random rng = new Random(20903);
        fillCircle(img, 16, 15, 3, 224, 176);
        for (int i = 0; i < 16; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double dist = 4 + rng.nextDouble() * 9;
            // The droplets land 4 to 13 pixels from the blot center (16,15); the cast to int
            // truncates toward zero.
            int x = 16 + (int) (Math.cos(ang) * dist), y = 15 + (int) (Math.sin(ang) * dist);
            if (x >= 0 && x <= 31 && y >= 0 && y <= 31) px(img, x, y, 128 + rng.nextInt(112), 150 + rng.nextInt(48));
        }
        return img;
    }

    // Bloody weapons: diagonal sword blade, crossguard, grip, blood streaks on the blade and drops below.
    private static NativeImage drawWeapon() {
        NativeImage img = blank();
        // The blade runs from (24,5) down-left to (11,18), with a bright pixel and a darker pixel
        // beside it on each row.
        for (int i = 0; i < 14; i++) {
            int x = 24 - i, y = 5 + i;
            gray(img, x, y, 232);
            gray(img, x + 1, y, 200);
        }
        // The crossguard runs down-right, across the blade, centered on the blade's last point
        // (11,18).
        for (int j = -2; j <= 2; j++) {
            gray(img, 11 + j, 18 + j, 154);
            gray(img, 12 + j, 18 + j, 154);
        }
        for (int i = 0; i < 5; i++) { // grip
            // The grip continues the blade's diagonal from (9,20) down to (5,24).
            int x = 9 - i, y = 20 + i;
            px2(img, x, y, 0xFF, 0x6b, 0x46, 0x21);
            px2(img, x + 1, y, 0xFF, 0x59, 0x38, 0x1b);
        }
        // For i = 3, 5, ..., 11 it hits (20,10), (18,12), ... (12,18), which lie on the darker
        // blade edge, so the streaks replace those shaded pixels.
        for (int i = 3; i < 12; i += 2) px(img, 24 - i - 1, 6 + i + 1, 216, 180); // blade running with blood
        drop(img, 17, 22);
        drop(img, 22, 27);
        return img;
    }

    // Blood on skin: two overlapping grey panels with a blood spot and drips.
    private static NativeImage drawOverlay() {
        NativeImage img = blank();
        // The darker back panel is painted first, so the lighter front panel covers it where they
        // overlap.
        for (int y = 8; y <= 24; y++)
            for (int x = 8; x <= 20; x++) gray(img, x, y, 110);
        for (int y = 6; y <= 22; y++)
            for (int x = 12; x <= 24; x++) gray(img, x, y, 166);
        fillCircle(img, 18, 12, 3, 224, 192);
        px(img, 19, 16, 192, 176);
        px(img, 18, 18, 144, 160);
        return img;
    }

    // Blood trails: alternating prints that fade along the way.
    private static NativeImage drawTrails() {
        NativeImage img = blank();
        // Each row holds x, y and alpha: the prints climb up and to the right while alpha falls
        // from 240 to 96.
        int[][] steps = {{7, 25, 240}, {12, 21, 208}, {16, 16, 176}, {20, 12, 144}, {24, 8, 96}};
        boolean left = false;
        for (int[] s : steps) {
            // Because left starts false, the first print is shifted +2, then the prints alternate
            // between +2 and -2.
            int off = left ? -2 : 2;
            left = !left;
            fillCircle(img, s[0] + off, s[1], 2, s[2], 196);
            // The toe pixel two rows above is 32 less opaque, with a floor of 64, so the last
            // print's toe gets 96-32=64.
            px(img, s[0] + off, s[1] - 2, Math.max(64, s[2] - 32), 176);
        }
        return img;
    }

    // Screen Blood: a viewport border with blood in the corners and drips running down.
    private static NativeImage drawScreenBlood() {
        NativeImage img = blank();
        for (int i = 4; i <= 27; i++) { // grey frame
            gray(img, i, 4, 80);
            gray(img, i, 27, 80);
            gray(img, 4, i, 80);
            gray(img, 27, i, 80);
        }
        // The corner blood is painted after the frame, so it covers the frame there.
        fillCircle(img, 7, 7, 5, 216, 176); // blood in the corners
        fillCircle(img, 25, 6, 4, 200, 168);
        fillCircle(img, 6, 25, 4, 192, 160);
        fillCircle(img, 26, 26, 3, 184, 156);
        Random rng = new Random(2832);
        for (int i = 0; i < 4; i++) {
            // Four drips at x 6, 12, 18 and 24 start at row 11 and run 5 to 10 pixels.
            int x = 6 + i * 6, len = 5 + rng.nextInt(6);
            for (int j = 0; j < len; j++) px(img, x, 11 + j, 192 - j * 12, 168);
        }
        return img;
    }

    // Blood Writing: two fading brush strokes with a few stray drops.
    private static NativeImage drawWriting() {
        NativeImage img = blank();
        // x advances once every two steps (9..14) while y goes 8..19, giving a steep stroke whose
        // alpha falls from 224 to 180.
        for (int i = 0; i < 12; i++) // left stroke
            fillCircle(img, 9 + i / 2, 8 + i, 1, 224 - i * 4, 192);
        // Climbs up and to the right from (15,19) to (24,10), with alpha falling 6 per step to
        // 170.
        for (int i = 0; i < 10; i++) // right stroke
            fillCircle(img, 15 + i, 19 - i, 1, 224 - i * 6, 192);
        px(img, 9, 21, 160, 176); // stray drops
        px(img, 10, 22, 112, 160);
        px(img, 24, 11, 144, 176); // small mark on the right stroke
        return img;
    }

    // Bullet Holes: dark entry hole with a grey rim and crack streaks.
    private static NativeImage drawBulletHole() {
        NativeImage img = blank();
        fillCircle(img, 16, 16, 6, 0xFF, 0x9A);
        // Repaints pixels whose squared distance is in 17..36 as opaque grey.
        recolorGray(img, 16, 16, 6, 0x9A); // grey rim
        // The dark disc (squared distance 16 or less) fills the rest of the radius-6 disc inside
        // the grey ring.
        for (int dy = -4; dy <= 4; dy++)
            for (int dx = -4; dx <= 4; dx++)
                if (dx * dx + dy * dy <= 16) px2(img, 16 + dx, 16 + dy, 0xFF, 0x26, 0x20, 0x1e);
        // The diagonal directions step one pixel on both axes, so their cracks reach farther than
        // the straight ones.
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        Random rng = new Random(32945);
        for (int[] d : dirs) {
            int len = 5 + rng.nextInt(5);
            // Cracks start at step 5, just outside the dark hole, and end by step 13, so they stay
            // within 3..29.
            for (int j = 5; j < 5 + len; j++)
                px2(img, 16 + d[0] * j, 16 + d[1] * j, 0xE0, 0x3a, 0x33, 0x30);
        }
        return img;
    }

    // Heal mist: particles rising from a source and fading out.
    private static NativeImage drawHealMist() {
        NativeImage img = blank();
        fillCircle(img, 16, 24, 3, 192, 176); // source
        Random rng = new Random(20129);
        for (int i = 0; i < 22; i++) {
            int y = 6 + rng.nextInt(16);
            // Particles higher up spread wider: at y=21 the spread is ±2, and at y=6 it is ±7.
            int spread = 2 + (22 - y) / 3; // fan widens as they rise
            int x = 16 + rng.nextInt(spread * 2 + 1) - spread;
            // The higher the particle, the more transparent: y=21 gives 174 and y=6 gives 84.
            int a = Math.max(48, 192 - (24 - y) * 6);
            px2(img, x, y, a, 0xe0, 0x14, 0x14);
        }
        return img;
    }

    // Kill Confirmation: starburst.
    private static NativeImage drawKillFeedback() {
        NativeImage img = blank();
        fillCircle(img, 16, 16, 4, 232, 192); // center
        Random rng = new Random(61453);
        for (int i = 0; i < 8; i++) {
            // Eight rays 45 degrees apart, all rotated 0.15 rad so none lies on a pixel axis.
            double ang = i * Math.PI / 4 + 0.15;
            int len = 8 + rng.nextInt(5);
            // Starting at step 3 lets each ray begin inside the radius-4 center disc; alpha falls
            // from 188 at j=3 to 92 at j=11.
            for (int j = 3; j < len; j++) {
                int x = 16 + (int) (Math.cos(ang) * j), y = 16 + (int) (Math.sin(ang) * j);
                px(img, x, y, Math.max(64, 224 - j * 12), 192);
            }
        }
        return img;
    }

    // Epic Fight: two crossed blades with blood running along one.
    private static NativeImage drawEpicFight() {
        NativeImage img = blank();
        // The first blade climbs from (7,26) to (26,7); the second, painted after it, covers the
        // first where they cross.
        for (int i = 0; i < 20; i++) { // first blade, bright edge + shaded edge
            gray(img, 7 + i, 26 - i, 218);
            gray(img, 8 + i, 26 - i, 176);
        }
        for (int i = 0; i < 20; i++) { // second blade
            gray(img, 6 + i, 7 + i, 218);
            gray(img, 7 + i, 7 + i, 176);
        }
        // The circles run from (10,20) to (21,9), three diagonals below the first blade's bright
        // edge, with alpha falling from 224 to 158.
        for (int i = 0; i < 12; i++) // blood along the first blade
            fillCircle(img, 10 + i, 20 - i, 1, 224 - i * 6, 196);
        return img;
    }

    // Paints an opaque grey ring, two pixels wide, at the edge of the circle.
    private static void recolorGray(NativeImage img, int cx, int cy, int r, int v) {
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++)
                if (dx * dx + dy * dy <= r * r && dx * dx + dy * dy > (r - 2) * (r - 2)) gray(img, cx + dx, cy + dy, v);
    }

    private static NativeImage blank() {
        // Every pixel is explicitly set to zero so the canvas starts transparent however its
        // buffer was allocated.
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, 32, 32, false);
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++) img.setPixelABGR(x, y, 0);
        return img;
    }

    private static void px(NativeImage img, int x, int y, int a, int red) {
        // Green and blue are fixed at 2, so only the red value sets the shade.
        if (x >= 0 && x <= 31 && y >= 0 && y <= 31) img.setPixelABGR(x, y, abgr(a, red, 2, 2));
    }

    private static void px2(NativeImage img, int x, int y, int a, int r, int g, int b) {
        if (x >= 0 && x <= 31 && y >= 0 && y <= 31) img.setPixelABGR(x, y, abgr(a, r, g, b));
    }

    private static void gray(NativeImage img, int x, int y, int v) {
        // A value of 0 draws nothing instead of black.
        if (v == 0) return;
        // Blue is v+8 capped at 255, which gives the grey a slight cool tint: v=80 becomes
        // (80,80,88).
        px2(img, x, y, 0xFF, v, v, v + 8 > 255 ? 255 : v + 8);
    }

    private static void fillCircle(NativeImage img, int cx, int cy, int r, int a, int red) {
        // The boundary test is inclusive, so radius 2 covers 13 pixels.
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++)
                if (dx * dx + dy * dy <= r * r) px(img, cx + dx, cy + dy, a, red);
    }

    private static int abgr(int a, int r, int g, int b) {
        return BloodColors.abgr(a, r, g, b);
    }
}
