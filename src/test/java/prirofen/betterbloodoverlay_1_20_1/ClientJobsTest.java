/*
 * Drives whole client scenarios through Launch.run, each on a fresh game in its own temporary
 * directory. A newline-separated script of console lines and slash commands runs in order, and the
 * printed output is then cut into the answers to chosen lines and matched with regular
 * expressions, or compared through numbers pulled out of it. The helpers each, number and far do
 * the cutting and extraction; the tests share nothing but the texture prefix constant.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Client jobs C5, C8 to C13 and C17, through the launcher on a fresh game each. */
class ClientJobsTest {
    /**
     * Prefix of the wound textures' locations; a wound number is appended, as in TEX + "0", both
     * for savetex and in the expected no-texture error line.
     */
    static final String TEX = "betterbloodoverlay_1_20_1:wound/55f37d1fd48336a89379640fe51aafa8/";

    /** The printed lines after each console line that is exactly {@code line}, in order (index 1 is the first). */
    static String[] each(String out, String line) { return out.split("\n> " + Pattern.quote(line) + "\n"); }

    /**
     * Finds the first place where before is followed by a space and a signed decimal, and fails
     * with the searched text if there is none; for example number("liquid 12.5 x", "liquid") gives
     * 12.5.
     */
    static float number(String text, String before) {
        Matcher m = Pattern.compile(Pattern.quote(before) + " (-?[\\d.]+)").matcher(text);
        assertTrue(m.find(), before + " in " + text);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void woundTextureIsRevealedDriesScarsAndIsReleased(@TempDir Path dir) throws Exception {
        // Three wounds are made, then time passes in steps; after each step "wounds" prints the
        // list, and savetex writes wound 0's texture to a file at the fresh, scarred and released
        // stages.
        String out = Launch.run(dir, "/betterblood wound torso blood 0.6\n/betterblood wound left_leg burn 0.6\n"
                + "/betterblood wound head blood 0.05\ntick 20\nwounds\n/damage @s 2\n/effect give @s regeneration 10\ntick 280\nwounds\n"
                + "savetex " + TEX + "0 " + dir.resolve("fresh.png") + "\ntick 4600\nwounds\nsavetex " + TEX + "0 " + dir.resolve("scar.png")
                + "\ntick 6100\nwounds\nsavetex " + TEX + "0 " + dir.resolve("gone.png"));
        // Index 0 is the output before the first "wounds" line, so w[1] to w[4] are the four
        // listings in script order.
        String[] w = each(out, "wounds");
        // After 20 ticks the torso wound has revealed 10 pixels and has no dryness yet, and the
        // left leg wound shows as a burn.
        assertTrue(w[1].matches("(?s).*#0 TORSO.*revealed 10 dryness 0.00\n.*#1 LEFT_LEG.* BURN .*"), w[1]);
        // By the second listing the head wound of severity 0.05 is already a dry scar, while the
        // torso keeps revealing with low dryness.
        assertTrue(w[2].matches("(?s).*#0 TORSO.*revealed [1-9]\\d+ dryness 0\\.(0[1-9]|1\\d)\n.*#2 HEAD.* dry scar\n.*"), w[2]);
        assertTrue(w[2].contains("painted pixels, mean colour #"), w[2]);
        // After 4600 more ticks the torso wound is a washed dry scar with the mean colour 6c362c,
        // the same value ClientRulesTest reads from a scar pixel.
        assertTrue(w[3].matches("(?s).*#0 TORSO.*dryness \\d.\\d\\d dry scar washed\n.*mean colour #6c362c.*"), w[3]);
        assertFalse(w[4].contains("#0 ") || w[4].contains("#2 "), w[4]);
        // After 6100 more ticks the blood wounds are gone and their texture released, while the
        // burn is still listed.
        assertTrue(w[4].contains("#1 LEFT_LEG") && w[4].contains("[error] no texture " + TEX + "0"), w[4]);
    }

    @Test
    void worldBloodPoolsFliesFlowsHangsAndClouds(@TempDir Path dir) throws Exception {
        // One long script: a death pool, a bleeding zombie that walks, repeated hits up to a kill,
        // a held swing, a stone corridor with a roof where four full wounds are added three times,
        // and a water pool.
        String out = Launch.run(dir, "tick 5\n/summon zombie 0.5 64 3.5\n/kill @e[type=zombie]\ntick 20\nblood death\nframe\n"
                + "/summon zombie 3.5 64 0.5\n/give @s iron_sword\nlook zombie\nattack zombie\ntick 25\nblood bleeding\nwalk zombie 3.5 -4\n"
                + "blood faces walked\nlook zombie\nattack zombie\ntick 20\nattack zombie\ntick 20\nattack zombie\ntick 40\nblood killed\n"
                + "hold attack 13\nblood swung\n/fill -2 66 -7 2 66 -3 stone\n/fill 1 64 -7 1 65 -3 stone\n/fill -1 64 -7 -1 65 -3 stone\n"
                + "/tp @s 0.5 64 -5.5\n" + ("/betterblood wound head blood 1\n/betterblood wound torso blood 1\n/betterblood wound right_arm blood 1\n"
                + "/betterblood wound left_arm blood 1\ntick 100\n").repeat(3) + "blood walls\n"
                + "/fill -8 64 -8 -6 64 -6 water\n/tp @s -7 64 -7\ntick 20\nblood water");
        // Launch.after gives the output printed after the named console line.
        String death = Launch.after(out, "blood death"), bleeding = Launch.after(out, "blood bleeding");
        assertTrue(number(death, "stained faces") > 0 && number(death, "liquid") > 10, death);
        // A frame after the death must submit world blood and draw at least one quad from the
        // surface atlas.
        assertTrue(Launch.after(out, "frame").matches("(?s).*world: \\d+ submit\\(s\\).*surface/atlas [1-9]\\d* quads.*"), out);
        // More than 15 drops must be launched and landed, and the second zombie is printed as
        // zombie#5.
        assertTrue(number(bleeding, "launched") > 15 && number(bleeding, "landed") > 15 && bleeding.contains("zombie#5 "), bleeding);
        String walked = Launch.after(out, "blood faces walked"), killed = Launch.after(out, "blood killed"), swung = Launch.after(out, "blood swung");
        assertTrue(number(walked, "stained faces") > number(bleeding, "stained faces"), walked);
        // Drips keep the pace of the mob they run off: those of a mob standing and then walking at x 3.5 land at its feet.
        for (Matcher f = Pattern.compile("\n  (-?\\d+),").matcher(walked); f.find(); ) assertTrue(Integer.parseInt(f.group(1)) < 6, walked);
        // After the kill the sword is listed as a bloody weapon and no zombie remains among the
        // printed entities.
        assertTrue(killed.contains("bloody weapons: Dev;") && !killed.contains("zombie#"), killed);
        // Holding attack for 13 ticks with the bloody sword launches more drops than had been
        // launched by the kill.
        assertTrue(number(swung, "launched") > number(killed, "launched"), swung);
        String walls = Launch.after(out, "blood walls"), water = Launch.after(out, "blood water");
        // Pendants need a ceiling stain past its overflow, which a scripted run only sometimes gets; ClientRulesTest makes one.
        assertTrue(number(walls, "wall") > 0 && number(walls, "ceiling") > 0, walls);
        // Standing in water, the blood must show both as clouds and as stains.
        assertTrue(number(water, "water clouds") > 0 && number(water, "water stains") > 0, water);
    }

    @Test
    void cleaningWashesTheStainsInItsReachOnly(@TempDir Path dir) throws Exception {
        // Three corpses leave pools at x 2.5, x -5.5 and z 3.5; a sneaking sponge use cleans near
        // the first, then the potion in slot 1 is used toward the third, and faces are listed
        // before, between and after.
        String out = Launch.run(dir, "tick 5\n/summon zombie 2.5 64 0.5\n/summon zombie -5.5 64 0.5\n/summon zombie 0.5 64 3.5\n/kill @e[type=zombie]\ntick 30\n"
                + "blood faces\n/give @s wet_sponge\n/give @s potion\nsneak on\nlook 2.5 63.9 0.5\nuse\nblood faces\nslot 1\nlook 0.5 64 3.5\nuse\nblood faces");
        String[] f = each(out, "blood faces");
        // The sponge must hit the top face of the block under the first pool.
        assertTrue(Launch.after(out, "use").contains("wet_sponge on the block at 2 63 0 UP: SUCCESS"), out);
        // Liquid falls strictly with each use, so each tool removed some blood.
        assertTrue(number(f[1], "liquid") > number(f[2], "liquid") && number(f[2], "liquid") > number(f[3], "liquid"), out);
        // The pool at x -5.5 lies outside both cleanings' reach, so its face lines stay identical.
        assertEquals(far(f[1]), far(f[2]));
        assertEquals(far(f[1]), far(f[3]));
        // Keeps the two equalities above from passing on an empty list.
        assertFalse(far(f[1]).isEmpty(), f[1]);
    }

    /** The listed faces five or more blocks west. */
    static String far(String faces) { return faces.replaceAll("(?m)^(?!  -[5-9],).*\n?", ""); }

    @Test
    void hudDrawsVignetteSplatsShockAndTintOnlyWithTheServerMod(@TempDir Path dir) throws Exception {
        // Frames are drawn without the server mod, after rejoining with it, after a heavy hit,
        // after a head wound, after several full wounds and 120 ticks, and inside water.
        String out = Launch.run(dir, "servermod off\nlogout\njoin\n/damage @s 15\ntick 5\nframe\nservermod on\nlogout\njoin\ntick 5\n"
                + "frame\n/damage @s 15\ntick 5\nframe\n/betterblood wound head blood 0.8\ntick 2\nframe\n/betterblood wound torso blood 1\n"
                + "/betterblood wound left_arm blood 1\n/betterblood wound right_leg blood 1\ntick 120\nframe\n"
                + "/fill -1 64 -1 1 65 1 water\ntick 40\nframe");
        String[] f = each(out, "frame");
        // Without the server mod, and with it at full health after rejoining, the HUD records no
        // ops.
        assertTrue(f[1].contains("hud 427x240: 0 op(s)") && f[2].contains("hud 427x240: 0 op(s)"), out);
        // After 15 damage the HUD fills with 6a0000 but draws no 5a5a5a.
        assertTrue(f[3].matches("(?s).*hud.*fill #..6a0000.*") && !f[3].contains("5a5a5a"), f[3]);
        // With the 6a0000 fills removed another fill must remain, so the head wound adds a drawing
        // of its own.
        assertTrue(f[4].replaceAll("fill #..6a0000", "").matches("(?s).*hud.*fill #.{8} x.*"), f[4]);
        // After many wounds and 120 ticks exactly one 5a5a5a fill appears.
        assertTrue(f[5].contains("5a5a5a x1"), f[5]);
        // With water around the player exactly one 6e0000 fill appears.
        assertTrue(f[6].contains("6e0000 x1"), f[6]);
    }

    @Test
    void sneakAttackingABlockWithABloodySwordWritesOnIt(@TempDir Path dir) throws Exception {
        // The zombie is hit to bloody the sword; then attack is held on a wool block twice, first
        // standing, then sneaking.
        String out = Launch.run(dir, "tick 5\n/summon zombie 1.5 64 0.5\n/give @s iron_sword\nlook zombie\nattack zombie\ntick 20\n"
                + "/setblock 0 64 2 white_wool\n/setblock 0 65 2 white_wool\nlook 0.5 65 2\nhold attack 12\nblood faces\nsneak on\nhold attack 12\nblood faces");
        String[] f = each(out, "blood faces");
        // f[0] is the output before the first faces listing, so it holds the first hold's report.
        assertTrue(f[0].contains("held key.attack 12 ticks at the block 0,64,2 NORTH"), out);
        // Standing attacks leave the block's north face unstained; only the sneaking hold paints
        // texels on it.
        assertFalse(f[1].contains("  0,64,2 NORTH:"), f[1]);
        assertTrue(f[2].matches("(?s).*  0,64,2 NORTH: [1-9]\\d* texels.*"), f[2]);
    }

    @Test
    void meleeKillSmearsTheMainArm(@TempDir Path dir) throws Exception {
        // 19 damage brings the zombie low, the wounds are cleared, then one melee hit kills it.
        String out = Launch.run(dir, "tick 5\n/summon zombie 1.5 64 0.5\n/damage @e[type=zombie,limit=1] 19\ntick 20\n/betterblood clear\n"
                + "wounds\nlook zombie\nattack zombie\ntick 2\nwounds\nframe");
        // The first listing after clearing shows no wounds.
        assertTrue(Launch.after(out, "wounds").contains("0 wound(s)"), out);
        String w = each(out, "wounds")[2];
        // The kill leaves one slash wound on the right arm, marked as a smear.
        assertTrue(w.matches("(?s).*1 wound\\(s\\)\n  #\\d+ RIGHT_ARM face \\d BLOOD severity 0\\.\\d\\d shape SLASH .* smear\n.*"), w);
        // The first-person hand then draws the wound overlay.
        assertTrue(w.matches("(?s).*hand: right arm.*bbo_wound_overlay wound/.*"), w);
    }

    @Test
    void sharedPresetOverridesTheVisualsUntilLogout(@TempDir Path dir) throws Exception {
        // The same script runs twice in separate subdirectories, once plain and once with a server
        // config holding a shared preset code.
        String script = "tick 5\n/betterblood wound head blood 1\ntick 40\nframe\nblood\nlogout\nblood\njoin\ntick 2\nblood";
        assertTrue(Launch.run(dir.resolve("plain"), script).matches("(?s).*hud 427x240: [1-9]\\d* op.*preset override none.*"));
        Launch.writeConfig(dir.resolve("shared"), "server", "{\"wounds.sharedPreset\": \"BBO1:1:45\"}");
        String[] b = each(Launch.run(dir.resolve("shared"), script), "blood");
        // The config gives 1 as the first field, yet the override is printed as 65 with the other
        // fields at their defaults, and the HUD draws no ops.
        assertTrue(b[0].contains("hud 427x240: 0 op(s)") && b[1].contains("preset override BBO1:65:45:100:100:24:100"), b[0] + b[1]);
        // After logout the override is none, and it comes back on rejoining.
        assertTrue(b[2].contains("preset override none") && b[3].contains("preset override BBO1:65:45"), b[2] + b[3]);
    }

    @Test
    void logoutClearsClientBloodAndALeavingMobDropsItsWounds(@TempDir Path dir) throws Exception {
        // A hit zombie carries wounds, then is killed; later a player wound is added and the
        // client logs out and back in, with a blood listing after each.
        String out = Launch.run(dir, "tick 5\n/summon zombie 2.5 64 0.5\n/give @s iron_sword\nlook zombie\nattack zombie\ntick 20\nblood hit\n"
                + "/kill @e[type=zombie]\ntick 2\nblood gone\n/betterblood wound head blood 1\ntick 40\nlogout\nblood\njoin\nblood");
        assertTrue(Launch.after(out, "blood hit").contains("zombie#3 "), out);
        // After the kill no zombie and no gone entry is listed.
        assertFalse(Launch.after(out, "blood gone").matches("(?s).*(zombie|gone)#.*"), out);
        String[] blood = each(out, "blood");
        // Both listings, after logout and after rejoining, must show every blood counter at zero.
        for (String b : new String[] {blood[1], blood[2]})
            assertTrue(b.matches("(?s).*stained faces 0 .*drops in flight 0 .*pendants 0 .*water clouds 0, water stains 0\n"
                    + "\\[blood] wounds: none; bloody weapons: none; bloody feet 0; HUD splats 0, blood loss 0.00.*"), b);
    }
}
