/*
 * Runs launcher scenarios and reads the frame summaries to check which blood layers each entity
 * and the first-person hand submit. entity cuts one entity's block out of a frame: a line
 * beginning "[frame] entity <type> " opens it, lines indented as "[frame]   " belong to it, and
 * any other line closes it. The tests compare frames near and far, with and without the server
 * mod, and before and after a setup option changes.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs C6 and C7 through the launcher: blood drawn on entities and on the first-person arm, as the frame summary shows it. */
class EntityBloodJobsTest {

    /** The lines of one entity in a frame summary. */
    private static String entity(String frame, String type) {
        StringBuilder b = new StringBuilder();
        boolean in = false;
        for (String l : frame.split("\n")) {
            // Only non-indented lines switch the flag, so indented layer lines keep the current
            // state.
            if (!l.startsWith("[frame]   ")) in = l.startsWith("[frame] entity " + type + " ");
            if (in) b.append(l).append('\n');
        }
        // Fails when the type never appears instead of returning an empty block.
        assertFalse(b.isEmpty(), frame);
        return b.toString();
    }

    @Test
    void woundedEntitiesDrawTheirBloodNearByAndOnlyWithTheServerMod(@TempDir Path dir) throws Exception {
        // Three mobs are attacked, the zombie in full iron armour, while the player has a right
        // leg wound and poison; frames follow near by, after the zombie moves 30 blocks away, and
        // after rejoining without the server mod.
        String out = Launch.run(dir, """
                /summon minecraft:zombie 2.5 64 3.5
                /summon minecraft:pig -2.5 64 3.5
                /summon minecraft:sheep -4.5 64 -3.5
                tick 2
                /item replace entity @e[type=zombie] armor.head with iron_helmet
                /item replace entity @e[type=zombie] armor.chest with iron_chestplate
                /item replace entity @e[type=zombie] armor.legs with iron_leggings
                /give @s iron_sword
                /betterblood wound right_leg blood 0.8
                /effect give @s minecraft:poison 10
                attack zombie
                attack pig
                attack sheep
                tick 40
                frame
                /tp zombie 30.5 64 0.5
                tick 2
                frame
                servermod off
                logout
                join
                tick 2
                frame""");
        String near = Launch.after(out, "frame");
        // The player submits two things: a 12-quad wound with a box at y 63.99 and a 6-quad poison
        // texture.
        assertTrue(entity(near, "player").matches("(?s).*BloodLayer: 2 submit.*wound/\\S+ 12 quads.*box \\S+,63.99,.*blood_poison_\\d.png 6 quads.*"), near);
        // The armoured zombie draws mob and armour blood; pig and sheep draw mesh blood, the sheep
        // after its wool layer.
        assertTrue(entity(near, "zombie").matches("(?s).*MobBloodLayer: .*ArmorBloodLayer: \\d submit\\(s\\): bbo_blood_decal mesh_wound/px_.*"), near);
        assertTrue(entity(near, "pig").matches("(?s).*MeshBloodLayer: \\d submit\\(s\\): bbo_blood_decal mesh_wound/px_.*"), near);
        assertTrue(entity(near, "sheep").matches("(?s).*SheepWoolLayer: .*MeshBloodLayer: \\d submit\\(s\\): bbo_blood_decal mesh_wound/px_.*"), near);
        String far = entity(Launch.after(out, "frame", 2), "zombie");
        // At 30 m the zombie's blood layers submit nothing.
        assertTrue(far.contains("at 30.0 m") && far.contains("nothing from: MobBloodLayer, ArmorBloodLayer"), far);
        String vanilla = Launch.after(out, "frame", 3);
        // Without the server mod no blood or mesh layer appears at all.
        assertFalse(vanilla.matches("(?s).*(Blood|Mesh)\\w*Layer: .*"), vanilla);
    }

    @Test
    void theFirstPersonArmShowsItsWoundAndTheSleeveOnlyWithOverlayBlood(@TempDir Path dir) throws Exception {
        // Frames follow a head wound, a right arm wound, and switching off blood on skin overlay
        // in the setup screen.
        String out = Launch.run(dir, """
                /betterblood wound head blood 0.8
                tick 20
                frame
                /betterblood wound right_arm blood 0.8
                tick 20
                frame
                /bloodsetup
                click Effects
                click Blood on skin overlay
                click Done
                frame""");
        // The plain arm with its sleeve, drawn alone while only the head is wounded.
        String skin = "[frame] hand: right arm, sleeve shown: entity_cutout textures/entity/player.png 12 quads a1.00";
        assertTrue(Launch.after(out, "frame").contains(skin + "\n"), out);
        String arm = Launch.after(out, "frame", 2);
        // A right arm wound adds a 12-quad overlay after the skin.
        assertTrue(arm.matches("(?s).*" + java.util.regex.Pattern.quote(skin) + "; bbo_wound_overlay wound/\\S+ 12 quads.*"), arm);
        String noSleeve = Launch.after(out, "frame", 3);
        // With the overlay option off, the wound overlay has 6 quads instead of 12.
        assertTrue(noSleeve.matches("(?s).*hand: .*; bbo_wound_overlay wound/\\S+ 6 quads.*"), noSleeve);
    }
}
