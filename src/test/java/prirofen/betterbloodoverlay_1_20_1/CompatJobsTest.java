/*
 * Runs launcher scenarios with other mods enabled through the --mods argument and checks how their
 * events meet the wound system: damage split over body parts, wounds carried onto a corpse, an
 * attack's upswing timing the cast-off drops, and the wound layer on animated mobs only when their
 * library is loaded.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs S11, C16 and C15 through the launcher, with the other mods' stand-ins named by --mods. */
class CompatJobsTest {

    @Test
    void firstAidTakesTheHitOnTheWoundedPartAndTheCorpseShowsTheWetWounds(@TempDir Path dir) throws Exception {
        // The player is hit for 6 by a zombie, then killed, and the corpse and a frame are
        // printed.
        String out = Launch.run(dir, """
                /summon zombie 3.5 64 2.5
                /tp Dev 3.5 64 0.5
                tick 2
                /damage Dev 6 mob_attack by zombie
                wounds
                /kill Dev
                tick 3
                corpse
                frame""", "--mods", "firstaid,corpse");
        assertTrue(Launch.after(out, "/damage").contains("[firstaid] Dev: 6.0 damage spread evenly over the 8 body parts; "
                + "after First Aid's damage event the parts lost: HEAD 4.0 (0.0/4 left), BODY 2.0 (4.0/6 left)"), out);
        // The first wound lands on the head, the part that lost most.
        assertTrue(Launch.after(out, "wounds").contains("#0 HEAD face"), out);
        assertTrue(Launch.after(out, "/kill").contains("[corpse] Dev's corpse (corpse#"), out);
        // The corpse holds client wounds, starting with head blood, and its frame draws the wound
        // overlay with a corpse wound texture.
        assertTrue(Launch.after(out, "corpse").matches("(?s).*corpse at 3.5 64.0 0.5 of Dev: [1-9]\\d* wound\\(s\\) on the client: HEAD BLOOD.*"), out);
        assertTrue(Launch.after(out, "frame").matches("(?s).*entity corpse:corpse #\\d+ .*\n\\[frame]   BloodLayer: \\d+ submit\\(s\\): bbo_wound_overlay corpse_wound/.*"), out);
    }

    @Test
    void betterCombatAttackStartFlingsCastOffAtItsUpswing(@TempDir Path dir) throws Exception {
        // The player's sword kills the zombie to get bloody; 100 ticks later an attack starts and
        // drops are printed after 5 ticks and after one more.
        String out = Launch.run(dir, """
                /give @s iron_sword
                /summon zombie 0.5 64 8
                tick 20
                /damage zombie 30 player_attack by Dev
                tick 100
                attack
                tick 5
                drops in the upswing
                tick 1
                drops at its end""", "--mods", "bettercombat");
        assertTrue(Launch.after(out, "attack").contains("[bettercombat] Dev starts the attack one_handed_slash_horizontal_right (upswing 0.5)"), out);
        // The bloody sword's own drips fall by the hand now and then; the cast-off comes at the upswing's end.
        float upswing = ClientJobsTest.number(Launch.after(out, "drops in"), ","), end = ClientJobsTest.number(Launch.after(out, "drops at"), ",");
        // At most 2 drops in the upswing and at least 3 more by its end.
        assertTrue(upswing <= 2 && end >= upswing + 3, out);
    }

    @Test
    void animatedMobsGetTheWoundLayerOnlyWithTheirLibrary(@TempDir Path dir) throws Exception {
        // The same script runs once per library, in the same directory, with only that library
        // enabled.
        for (String lib : new String[] {"azurelib", "geckolib"}) {
            String out = Launch.run(dir, """
                    /summon %1$s:beast 0.5 64 2.5
                    /tp %1$s:beast 0.5 64 2.5 180 0
                    /give @s iron_sword
                    tick 20
                    look %1$s:beast
                    attack %1$s:beast
                    tick 20
                    frame""".formatted(lib), "--mods", lib);
            // The enabled library reports the wound layer on one renderer and the other library
            // reports none.
            assertTrue(out.contains((lib.equals("azurelib") ? "AzureLib" : "GeckoLib") + " wounds on 1 entity renderers"), out);
            assertFalse(out.contains((lib.equals("azurelib") ? "GeckoLib" : "AzureLib") + " wounds"), out);
            // The frame shows the beast 2 m away with a 36-quad model and a WoundLayer submitting
            // a mesh wound decal whose box reaches z 2.24.
            assertTrue(Launch.after(out, "frame").matches("(?s).*entity " + lib + ":beast #\\d+ at 2.0 m \\(\\w+, its layers: WoundLayer\\): model 36 quads\n"
                    + "\\[frame]   WoundLayer: \\d+ submit\\(s\\): bbo_blood_decal mesh_wound/px_.* box [\\d.]+,[\\d.]+,2.24\\.\\..*"), out);
        }
        // With neither library both summons fail and no wound layer is reported.
        String none = Launch.run(dir, "/summon azurelib:beast\n/summon geckolib:beast\ntick 2");
        assertTrue(none.contains("Unable to summon azurelib:beast") && none.contains("Unable to summon geckolib:beast"), none);
        assertFalse(none.contains(" wounds on "), none);
    }
}
