package prirofen.betterbloodoverlay_1_20_1;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs S2 to S7 and S10, through the launcher, with the payloads the server sends printed. */
class ServerJobsTest {

    private static String run(Path dir, String script) throws Exception { return Launch.run(dir, "payloads on\ntick 20\n" + script); }

    /** What the n-th run (from 1) of a console line printed. */
    private static String nth(String out, String line, int n) {
        int i = -1;
        for (int k = 0; k < n; k++) i = out.indexOf("> " + line + "\n", i + 1);
        assertTrue(i >= 0, out);
        int j = out.indexOf("\n> ", i + 2);
        return out.substring(i, j < 0 ? out.length() : j);
    }

    @Test
    void hitsWoundWhereTheyLand(@TempDir Path dir) throws Exception {
        String out = run(dir, "/give @s iron_sword\n/summon zombie 0.5 64 2.5\n/summon skeleton 4.5 64 0.5\nlook zombie\nattack zombie\n"
                + "tick 40\nwounds zombie\n/damage @s 4 arrow by skeleton\ntick 15\n/damage @s 4 in_fire\ntick 15\n/damage @s 5 fall\nwounds");
        String zombie = Launch.after(out, "wounds zombie");
        // The zombie faces away: the sword cuts three slashes on the back of its head, and blood flows onto the torso.
        assertEquals(3, zombie.split("HEAD face 1 BLOOD severity \\S+ shape SLASH", -1).length - 1, zombie);
        assertTrue(zombie.contains("TORSO face 1 BLOOD"), zombie);
        assertTrue(Launch.after(out, "attack").contains("type=BLOODY_WEAPON woundId=600 entityId=minecraft:zombie"), out);
        // The skeleton stands on the player's left; fire burns; a fall wounds both legs.
        assertTrue(nth(out, "wounds", 1).matches("(?s).*TORSO face 3 BLOOD severity \\S+ shape PUNCTURE.*"), out);
        assertTrue(nth(out, "/damage @s 4 in_fire", 1).contains("category=BURN"), out);
        String fall = nth(out, "/damage @s 5 fall", 1);
        assertTrue(fall.contains("limb=RIGHT_LEG") && fall.contains("limb=LEFT_LEG") && fall.split("type=ADD").length == 3, fall);
    }

    @Test
    void strongBulletsLeaveAnExitWound(@TempDir Path dir) throws Exception {
        String out = run(dir, "/summon zombie 0.5 64 3.5\n/tp zombie 0.5 64 3.5 180 0\n/damage zombie 5 gunmod:bullet\ntick 20\nwounds zombie\n"
                + "/damage zombie 12 gunmod:bullet\ntick 20\nwounds zombie");
        String weak = nth(out, "wounds zombie", 1), strong = nth(out, "wounds zombie", 2);
        assertTrue(weak.contains("1 wound(s)") && weak.contains("TORSO face 0 BULLET"), weak);
        assertTrue(strong.contains("3 wound(s)") && strong.matches("(?s).*TORSO face 1 BULLET severity \\S+ shape CHOP.*"), strong);
    }

    @Test
    void deathsSendGoreAndKillFeedback(@TempDir Path dir) throws Exception {
        String out = run(dir, "/give @s diamond_sword\n/summon zombie 0.5 64 2.5\nattack zombie\ntick 15\nattack zombie\ntick 15\nattack zombie\n"
                + "/summon pig 8 64 0\n/kill pig");
        String melee = nth(out, "attack zombie", 3);
        assertTrue(melee.contains("deathgorepacket -> Dev") && melee.contains("gorefeedbackpacket -> Dev: strength="), melee);
        String kill = Launch.after(out, "/kill pig");
        assertTrue(kill.contains("deathgorepacket -> Dev") && !kill.contains("gorefeedback"), kill);
    }

    @Test
    void ticksPoisonWashDryExpireAndBurn(@TempDir Path dir) throws Exception {
        String out = run(dir, "/effect give @s poison 2\ntick 30\n/summon zombie 0.5 64 2.5\n/damage @s 4 mob_attack by zombie\n"
                + "/fill 0 64 0 0 65 0 water\ntick 100\nwounds\n/damage zombie 4 generic\ntick 4820\ntick 12040\n/setblock 0 64 2 fire\ntick 40");
        assertTrue(nth(out, "tick 30", 1).contains("type=POISON woundId=0 poisonAmount=0.24"), out);
        assertTrue(nth(out, "tick 100", 1).contains("playerUUID=Dev type=WASH woundId=0"), out);
        assertTrue(nth(out, "wounds", 1).contains("dry scar washed"), out);
        assertTrue(Launch.after(out, "tick 4820").contains("playerUUID=zombie#3 type=WASH"), out);
        assertTrue(Launch.after(out, "tick 12040").contains("playerUUID=zombie#3 type=REMOVE"), out);
        assertTrue(nth(out, "tick 40", 1).contains("category=BURN"), out);
    }

    @Test
    void healingShrinksWoundsAndPoison(@TempDir Path dir) throws Exception {
        String out = run(dir, "/summon zombie 0.5 64 2.5\n/damage @s 3 mob_attack by zombie\n/effect give @s poison 2\ntick 40\n"
                + "/effect give @s instant_health\n/effect give @s instant_health 1 1");
        String heal = nth(out, "/effect give @s instant_health", 1);
        assertTrue(heal.contains("type=REMOVE woundId=1") && heal.contains("type=POISON woundId=0 poisonAmount=0.10"), heal);
        assertTrue(Launch.after(out, "/effect give @s instant_health 1 1").contains("type=REMOVE woundId=0"), out);
    }

    @Test
    void joinsRespawnsAndTrackingResync(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/betterbloodoverlay_1_20_1-server.json"), "{\"wounds.sharedPreset\": \"BBO1:255:45:100:100:24:100\"}");
        String out = run(dir, "/summon zombie 3.5 64 0.5\n/damage zombie 4 generic\n/damage @s 4 mob_attack by zombie\nlogout\njoin\ntick 1\nwounds\n"
                + "/tp zombie 100 64 0.5\ntick 1\n/tp zombie 3.5 64 0.5\ntick 1\n/kill @s\ntick 1\nwounds");
        String join = nth(out, "join", 1);
        assertTrue(join.contains("type=CLEAR") && join.contains("type=PRESET woundId=0 preset=BBO1:255:45:100:100:24:100"), join);
        // The state was dropped at logout: the player's own wounds are not re-sent; the zombie's are, once it is tracked.
        assertTrue(nth(out, "wounds", 1).contains("0 wound(s)"), out);
        assertTrue(nth(out, "tick 1", 1).contains("playerUUID=zombie#3 type=ADD"), out);
        assertTrue(nth(out, "tick 1", 3).contains("Dev starts tracking zombie#3"), out);
        String respawn = nth(out, "tick 1", 4);
        assertTrue(respawn.contains("playerUUID=Dev type=CLEAR") && respawn.contains("Dev respawned"), respawn);
    }

    @Test
    void sneakingSprayAndSpongeClean(@TempDir Path dir) throws Exception {
        String out = run(dir, "/give @s potion\n/summon zombie 0.5 64 2.5\n/damage zombie 4 generic\nlook 0.5 65 2.5\nuse\nsneak on\nuse\n"
                + "look 0 90\nuse\nuse\nuse\nuse\nuse\nuse\nuse\n/give @s wet_sponge\nslot 1\nuse");
        assertTrue(nth(out, "use", 1).contains("PASS; holding 1 minecraft:potion"), out);
        String spray = nth(out, "use", 2);
        assertTrue(spray.contains("zombie#3 type=WASH") && spray.contains("cleanpacket -> Dev:") && spray.contains("mode=0"), spray);
        assertTrue(nth(out, "use", 8).contains("SUCCESS; holding 1 minecraft:potion"), out);
        assertTrue(nth(out, "use", 9).contains("SUCCESS; holding 1 minecraft:glass_bottle"), out);
        assertTrue(nth(out, "use", 10).contains("wet_sponge on the block at 0 63 0 UP") && nth(out, "use", 10).contains("dy=1.00 mode=1"), out);
    }
}
