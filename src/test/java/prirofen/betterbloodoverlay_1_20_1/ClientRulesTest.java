/*
 * Calls the client blood classes directly on one in-memory level rather than through the launcher.
 * Each test starts with a 9 by 9 stone floor at y 63 under a player at 0.5 64 0.5, client blood
 * cleared by onLogout and the surfaces ticked at time 0; afterwards onLogout clears again and the
 * client's level and player are unset. run advances game time while ticking surfaces and pendants
 * together, and near sums the two values sumNear gives for a sphere.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.NativeImage;

import org.joml.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The rules under the client jobs: wound reveal pace and drying, surface flow, cleaning reach and the HUD's gates. */
class ClientRulesTest {
    /**
     * Shared by all tests, so the setup assigns its level and player anew each time.
     */
    static final Minecraft MC = Minecraft.getInstance();
    static final float[] RED = {1f, 0f, 0f};
    /**
     * JUnit makes a new instance per test method by default, so each test gets a fresh level.
     */
    final ClientLevel level = new ClientLevel();

    @BeforeEach
    void world() {
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        MC.level = level;
        MC.player = new LocalPlayer(level, UUID.randomUUID(), "T");
        MC.player.setPos(0.5, 64, 0.5);
        // Clears blood left by an earlier test before the surfaces tick.
        ClientEventHandler.onLogout(null);
        BloodSurfaces.tick(level, 0);
    }

    @AfterEach
    void leave() {
        ClientEventHandler.onLogout(null);
        MC.level = null;
        MC.player = null;
    }

    /**
     * Game time moves before each tick, so the ticks see one to ticks past the start.
     */
    void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.gameTime++;
            BloodSurfaces.tick(level, level.gameTime);
            BloodPendants.tick(level, level.gameTime);
        }
    }

    /**
     * The two summed values make up the liquid found within radius r of the point.
     */
    static float near(double x, double y, double z, double r) { float[] s = BloodSurfaces.sumNear(new Vec3(x, y, z), r); return s[0] + s[1]; }

    @Test
    void woundsRevealAPixelEveryTwoTicksThenDryAndScar() {
        WoundStore.ClientWound w = WoundTextureManager.create(UUID.randomUUID(),
                new WoundRecord(1, Limb.TORSO, 0, .5f, .3f, DamageCategory.BLOOD, .6f, 7, WoundShape.SLASH), MobWoundProfiles.PLAYER);
        // At tick 10 the reveal count is 5, one pixel per two ticks.
        WoundTextureManager.advanceAnimation(w, 10);
        assertEquals(5, w.revealedPixels);
        // Two ticks per drip-path pixel is when the reveal ends.
        long end = 2L * w.dripPath.size();
        WoundTextureManager.updateDryness(w, end);
        // At that time, before advanceAnimation catches up, no dryness is recorded, so the value
        // is still -1.
        assertEquals(-1f, w.lastDryness);
        WoundTextureManager.advanceAnimation(w, end);
        assertTrue(w.animationDone);
        WoundTextureManager.updateDryness(w, end + 900);
        // 900 ticks past the end, dryness equals BloodChemistry.dryness(900, .9f).
        assertEquals(BloodChemistry.dryness(900, .9f), w.lastDryness, 1e-6);
        WoundTextureManager.applyDryScar(w);
        int[] px = w.dripPath.get(0);
        // Only the low 24 bits are compared, so alpha is ignored.
        assertEquals(0x6C362C, w.texture.getPixels().getPixel(px[0], px[1]) & 0xFFFFFF);
        WoundTextureManager.release(w);
        // Release removes the texture from the texture manager.
        assertNull(MC.getTextureManager().getTexture(w.texLocation));
        // A bullet hole is painted red whatever the wearer's blood, so it scars red too.
        WoundStore.ClientWound hole = WoundTextureManager.createColored(UUID.randomUUID(),
                new WoundRecord(3, Limb.TORSO, 0, .5f, .5f, DamageCategory.BULLET, .6f, 5, WoundShape.PUNCTURE), MobWoundProfiles.PLAYER, new float[] {.2f, .8f, .3f});
        WoundTextureManager.applyDryScar(hole);
        px = hole.dripPath.get(0);
        assertEquals(0x6C362C, hole.texture.getPixels().getPixel(px[0], px[1]) & 0xFFFFFF);

        WoundStore.ClientWound burn = WoundTextureManager.create(UUID.randomUUID(),
                new WoundRecord(2, Limb.HEAD, 1, .5f, .5f, DamageCategory.BURN, .8f, 3, WoundShape.SLASH), MobWoundProfiles.PLAYER);
        // A burn is fully revealed on creation and still has no dryness at time 100000.
        assertTrue(burn.animationDone && burn.revealedPixels == burn.dripPath.size());
        WoundTextureManager.updateDryness(burn, 100_000);
        assertEquals(-1f, burn.lastDryness);
    }

    @Test
    void bloodSpreadsOnFloorsRunsDownWallsAndDripsFromCeilings() {
        // 12 units poured at the floor centre must keep their total within 3 blocks after 60
        // ticks, within 0.5, while the centre spot holds less, so it spread without loss.
        BloodSurfaces.pour(level, 0.5, 64, 0.5, 12f, RED);
        float centre = near(0.5, 64, 0.5, 0.15);
        run(60);
        assertEquals(12f, near(0.5, 64, 0.5, 3), 0.5f);
        assertTrue(near(0.5, 64, 0.5, 0.15) < centre);

        // Blood poured at x 2.97 beside the stone at 2 66 0 tests a wall; the block at -2 66 -2
        // struck from below with upward velocity tests a ceiling.
        level.setBlock(new BlockPos(2, 66, 0), Blocks.STONE.defaultBlockState());
        BloodSurfaces.pour(level, 2.97, 67, 0.5, 8f, RED);
        level.setBlock(new BlockPos(-2, 66, -2), Blocks.STONE.defaultBlockState());
        BloodSurfaces.impact(level, new Vec3(-1.5, 66, -1.5), Direction.DOWN, new Vec3(0, 0.3, 0), 6f, RED);
        run(80);
        String faces = BloodSurfaces.dumpFaces();
        assertTrue(faces.contains(" 2,66,0/EAST") && faces.contains(" -2,66,-2/DOWN"), faces);
        // Passes if pendants hang now or some have already been released.
        assertTrue(BloodPendants.count() > 0 || BloodPendants.statReleased > 0);
    }

    @Test
    void aLaterLevelWithAnEarlierGameTimeStillTakesMarksAndDries() {
        // The first level runs at 5000 and the next at 100, earlier than the time seen before.
        level.gameTime = 5000;
        WoundStore.addSplashMark(MC.player, new Vec3(0.5, 65, 0.8), new Vec3(0, 0, -0.3), 2f, RED);
        BloodSurfaces.pour(level, 0.5, 64, 0.5, 4f, RED);
        render(5000);
        ClientEventHandler.onLogout(null);
        ClientLevel next = new ClientLevel();
        next.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState());
        next.gameTime = 100;
        MC.level = next;
        BloodSurfaces.tick(next, 100);
        WoundStore.addSplashMark(MC.player, new Vec3(0.5, 65, 0.8), new Vec3(0, 0, -0.3), 2f, RED);
        // Only one splash mark exists after the level change, so the first level's mark was
        // cleared by onLogout.
        assertEquals(1, WoundStore.getWounds(MC.player.getUUID()).size());
        BloodSurfaces.pour(next, 0.5, 64, 0.5, 4f, RED);
        long fresh = render(100);
        // The atlas hash differs between time 100 and time 3000, so the new level's stains still
        // change with time.
        assertNotEquals(fresh, render(3000));
    }

    /** Draws the world blood at that game time; returns a hash of the surface atlas's pixels. */
    static long render(long now) {
        BloodSurfaces.render(new BloodBuffers(), new Matrix4f(), MC.level, new Vec3(0.5, 65, 0.5), 4096, now);
        NativeImage atlas = ((DynamicTexture) MC.getTextureManager().getTexture(
                Identifier.fromNamespaceAndPath("betterbloodoverlay_1_20_1", "surface/atlas"))).getPixels();
        long h = 0;
        // Folds every pixel in row order with multiplier 31, letting the long wrap around.
        for (int y = 0; y < atlas.getHeight(); y++) for (int x = 0; x < atlas.getWidth(); x++) h = h * 31 + atlas.getPixel(x, y);
        return h;
    }

    @Test
    void cleaningReachesOnlyItsRadius() {
        BloodSurfaces.pour(level, 0.5, 64, 0.5, 4f, RED);
        BloodSurfaces.pour(level, 2.5, 64, 0.5, 4f, RED);
        // Cleaning radius 0.85 fully empties the first pool while the pool 2 blocks away keeps all
        // 4 units.
        BloodSurfaces.clean(level, new Vec3(0.5, 64, 0.5), 0.85, 1f, 1f);
        assertEquals(0f, near(0.5, 64, 0.5, 0.85));
        assertEquals(4f, near(2.5, 64, 0.5, 0.85), 1e-4f);
        // A partial clean of radius 0.42 leaves about 1 of the 4 units, within 0.2.
        BloodSurfaces.clean(level, new Vec3(2.5, 64, 0.5), 0.42, 0.75f, 0.3f);
        assertEquals(1f, near(2.5, 64, 0.5, 0.42), 0.2f);
    }

    @Test
    void hudDrawsOnlyWithTheServerModAndByItsGates() {
        // Without the server mod the HUD draws nothing; with it, at full health, still nothing.
        assertEquals("", hud());
        WoundStore.serverHasMod = true;
        assertEquals("", hud());
        MC.player.setHealth(4);
        // Health 4 draws 6a0000, blood loss 0.8 at full health draws 5a5a5a, and a screen spatter
        // draws something.
        assertTrue(hud().contains("6a0000"));
        MC.player.setHealth(20);
        HudBloodOverlay.debugSetBloodLoss(0.8f);
        assertTrue(hud().contains("5a5a5a"));
        HudBloodOverlay.debugSetBloodLoss(0f);
        HudBloodOverlay.spatterOnScreen(0.5f, 0.5f, 1f, 0.3f, RED);
        assertFalse(hud().isEmpty());
        ClientEventHandler.onLogout(null);
        // The flag is set again after onLogout so the server-mod gate stays open for the water
        // checks.
        WoundStore.serverHasMod = true;
        level.setBlock(new BlockPos(0, 65, 0), Blocks.WATER.defaultBlockState());
        BloodDecalManager.dropIntoWater(level, new Vec3(0.5, 65.5, 0.5), 1f, RED);
        // Blood dropped in water shows nothing while the player is above water; under water the
        // 6e0000 fill appears.
        assertEquals("", hud());
        MC.player.underWater = true;
        assertTrue(hud().contains("6e0000"));
    }

    /** The colours of the HUD's fills. */
    static String hud() {
        // The HUD is drawn on a 427 by 240 extractor that records each op.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240);
        HudBloodOverlay.renderHud(g);
        StringBuilder b = new StringBuilder();
        // Each op's colour is printed without alpha as six hex digits followed by a space.
        for (GuiGraphicsExtractor.Op op : g.ops) b.append(String.format("%06x ", op.color() & 0xFFFFFF));
        return b.toString();
    }
}
