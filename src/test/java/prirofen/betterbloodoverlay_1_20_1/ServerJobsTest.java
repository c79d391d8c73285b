/*
 * Runs scripted game sessions through Launch.run and checks the wound packets the server prints.
 * Each script is prefixed with "payloads on", so sent payloads appear in the output, and with
 * "tick 20", so the world has run before the first command. Launch.after, given a script line and
 * optionally a count, picks out the output that follows that line, so each assertion looks only at
 * what one command produced. Every test runs in its own temporary directory.
 */
package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs S2 to S7 and S10, through the launcher, with the payloads the server sends printed. */
class ServerJobsTest {

    private static String run(Path dir, String script) throws Exception { return Launch.run(dir, "payloads on\ntick 20\n" + script); }

    @Test
    void hitsWoundWhereTheyLand(@TempDir Path dir) throws Exception {
        String out = run(dir, "/give @s iron_sword\n/summon zombie 0.5 64 2.5\n/summon skeleton 4.5 64 0.5\nlook zombie\nattack zombie\n"
                + "tick 40\nwounds zombie\n/damage @s 4 arrow by skeleton\ntick 15\n/damage @s 4 in_fire\ntick 15\n/damage @s 5 fall\nwounds");
        // The slash count below splits with limit -1, which keeps trailing empty pieces, so the
        // number of pieces minus one is exactly the number of matches.
        String zombie = Launch.after(out, "wounds zombie");
        // The zombie faces away: the sword cuts three slashes on the back of its head, and blood flows onto the torso.
        assertEquals(3, zombie.split("HEAD face 1 BLOOD severity \\S+ shape SLASH", -1).length - 1, zombie);
        assertTrue(zombie.contains("TORSO face 1 BLOOD"), zombie);
        assertTrue(Launch.after(out, "attack").contains("type=BLOODY_WEAPON woundId=600 entityId=minecraft:zombie"), out);
        // The skeleton stands on the player's left; fire burns; a fall wounds both legs.
        assertTrue(Launch.after(out, "wounds\n").matches("(?s).*TORSO face 3 BLOOD severity \\S+ shape PUNCTURE.*"), out);
        assertTrue(Launch.after(out, "/damage @s 4 in_fire\n").contains("category=BURN"), out);
        String fall = Launch.after(out, "/damage @s 5 fall\n");
        // Three pieces means two ADD packets followed the fall, one for each leg.
        assertTrue(fall.contains("limb=RIGHT_LEG") && fall.contains("limb=LEFT_LEG") && fall.split("type=ADD").length == 3, fall);
    }

    @Test
    void strongBulletsLeaveAnExitWound(@TempDir Path dir) throws Exception {
        // The zombie is turned 180 degrees, so a shot enters at face 0. The 12-damage shot also
        // leaves a CHOP exit on face 1, the back, so the count goes from 1 wound after the weak
        // shot to 3: that wound plus the new entry and exit.
        String out = run(dir, "/summon zombie 0.5 64 3.5\n/tp zombie 0.5 64 3.5 180 0\n/damage zombie 5 gunmod:bullet\ntick 20\nwounds zombie\n"
                + "/damage zombie 12 gunmod:bullet\ntick 20\nwounds zombie");
        String weak = Launch.after(out, "wounds zombie\n"), strong = Launch.after(out, "wounds zombie\n", 2);
        assertTrue(weak.contains("1 wound(s)") && weak.contains("TORSO face 0 BULLET"), weak);
        assertTrue(strong.contains("3 wound(s)") && strong.matches("(?s).*TORSO face 1 BULLET severity \\S+ shape CHOP.*"), strong);
    }

    @Test
    void deathsSendGoreAndKillFeedback(@TempDir Path dir) throws Exception {
        String out = run(dir, "/give @s diamond_sword\n/summon zombie 0.5 64 2.5\nattack zombie\ntick 15\nattack zombie\ntick 15\nattack zombie\n"
                + "/summon pig 8 64 0\n/kill pig");
        // Only the output after the third hit is checked, because that is where the death packets
        // are expected.
        String melee = Launch.after(out, "attack zombie\n", 3);
        assertTrue(melee.contains("deathgorepacket -> Dev") && melee.contains("gorefeedbackpacket -> Dev: strength="), melee);
        // /kill is not a hit by the player, so the pig's death sends gore but no kill feedback.
        String kill = Launch.after(out, "/kill pig");
        assertTrue(kill.contains("deathgorepacket -> Dev") && !kill.contains("gorefeedback"), kill);
    }

    @Test
    void ticksPoisonWashDryExpireAndBurn(@TempDir Path dir) throws Exception {
        String out = run(dir, "/effect give @s poison 2\ntick 30\n/summon zombie 0.5 64 2.5\n/damage @s 4 mob_attack by zombie\n"
                + "/fill 0 64 0 0 65 0 water\ntick 100\nwounds\n/damage zombie 4 generic\ntick 4820\ntick 12040\n/setblock 0 64 2 fire\ntick 40");
        assertTrue(Launch.after(out, "tick 30\n").contains("type=POISON woundId=0 poisonAmount=0.24"), out);
        assertTrue(Launch.after(out, "tick 100\n").contains("playerUUID=Dev type=WASH woundId=0"), out);
        assertTrue(Launch.after(out, "wounds\n").contains("dry scar washed"), out);
        assertTrue(Launch.after(out, "tick 4820").contains("playerUUID=zombie#3 type=WASH"), out);
        assertTrue(Launch.after(out, "tick 12040").contains("playerUUID=zombie#3 type=REMOVE"), out);
        assertTrue(Launch.after(out, "tick 40\n").contains("category=BURN"), out);
    }

    @Test
    void healingShrinksWoundsAndPoison(@TempDir Path dir) throws Exception {
        String out = run(dir, "/summon zombie 0.5 64 2.5\n/damage @s 3 mob_attack by zombie\n/effect give @s poison 2\ntick 40\n"
                + "/effect give @s instant_health\n/effect give @s instant_health 1 1");
        // The level-one heal removes wound 1 and lowers poison to 0.10; only the stronger heal
        // after it removes wound 0.
        String heal = Launch.after(out, "/effect give @s instant_health\n");
        assertTrue(heal.contains("type=REMOVE woundId=1") && heal.contains("type=POISON woundId=0 poisonAmount=0.10"), heal);
        assertTrue(Launch.after(out, "/effect give @s instant_health 1 1").contains("type=REMOVE woundId=0"), out);
    }

    @Test
    void joinsRespawnsAndTrackingResync(@TempDir Path dir) throws Exception {
        // The shared preset written to the server config is the one the join sends back as a
        // PRESET packet.
        Launch.writeConfig(dir, "server", "{\"wounds.sharedPreset\": \"BBO1:255:45:100:100:24:100\"}");
        String out = run(dir, "/summon zombie 3.5 64 0.5\n/damage zombie 4 generic\n/damage @s 4 mob_attack by zombie\nlogout\njoin\ntick 1\nwounds\n"
                + "/tp zombie 100 64 0.5\ntick 1\n/tp zombie 3.5 64 0.5\ntick 1\n/kill @s\ntick 1\nwounds");
        // The CLEAR and PRESET packets are looked for right after the rejoin, before any tick.
        String join = Launch.after(out, "join\n");
        assertTrue(join.contains("type=CLEAR") && join.contains("type=PRESET woundId=0 preset=BBO1:255:45:100:100:24:100"), join);
        // The state was dropped at logout: the player's own wounds are not re-sent; the zombie's are, once it is tracked.
        assertTrue(Launch.after(out, "wounds\n").contains("0 wound(s)"), out);
        assertTrue(Launch.after(out, "tick 1\n").contains("playerUUID=zombie#3 type=ADD"), out);
        // Sending the zombie 100 blocks away drops it from tracking; bringing it back makes the
        // player track it again, which shows after the third "tick 1".
        assertTrue(Launch.after(out, "tick 1\n", 3).contains("Dev starts tracking zombie#3"), out);
        // The fourth "tick 1", after /kill @s, holds the respawn, which clears the player's
        // wounds.
        String respawn = Launch.after(out, "tick 1\n", 4);
        assertTrue(respawn.contains("playerUUID=Dev type=CLEAR") && respawn.contains("Dev respawned"), respawn);
    }

    @Test
    void sneakingSprayAndSpongeClean(@TempDir Path dir) throws Exception {
        // A plain use of the potion passes; while sneaking it sprays and washes the zombie.
        // Looking straight down, uses 3 to 9 keep spraying until the ninth leaves a glass bottle.
        // The tenth use, with the wet sponge, cleans in mode 1, while the potion spray uses mode
        // 0.
        String out = run(dir, "/give @s potion\n/summon zombie 0.5 64 2.5\n/damage zombie 4 generic\nlook 0.5 65 2.5\nuse\nsneak on\nuse\n"
                + "look 0 90\nuse\nuse\nuse\nuse\nuse\nuse\nuse\n/give @s wet_sponge\nslot 1\nuse");
        assertTrue(Launch.after(out, "use\n").contains("PASS; holding 1 minecraft:potion"), out);
        String spray = Launch.after(out, "use\n", 2);
        assertTrue(spray.contains("zombie#3 type=WASH") && spray.contains("cleanpacket -> Dev:") && spray.contains("mode=0"), spray);
        assertTrue(Launch.after(out, "use\n", 8).contains("SUCCESS; holding 1 minecraft:potion"), out);
        assertTrue(Launch.after(out, "use\n", 9).contains("SUCCESS; holding 1 minecraft:glass_bottle"), out);
        String sponge = Launch.after(out, "use\n", 10);
        assertTrue(sponge.contains("wet_sponge on the block at 0 63 0 UP") && sponge.contains("dy=1.00 mode=1"), out);
    }
}
