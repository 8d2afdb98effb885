/*
 * Checks that ripe crops near a player give off happy-villager sparks and quiet sounds. Each test
 * sets crops with an age, joins gina at 0 64 0, ticks and counts the printed lines found near each
 * crop's top centre. Chances of 1.0 make every check fire, while the shipped chances are checked
 * only by rough bounds.
 */
package com.garmevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    private Server start(String config) throws Exception {
        return Server.start(dir, Main.class.getClassLoader(), config);
    }

    /** The lines that start with the text and lie within 0.3 of x 63.5 0.5, x being the crop's x + 0.5. */
    private static long at(String out, String text, double x) {
        // Split on spaces, x, y and z are indexes 2 to 4; 0.3 allows for particles spread around
        // the point.
        return out.lines().filter(line -> line.startsWith(text)).map(line -> line.split(" "))
                .filter(p -> Math.abs(Double.parseDouble(p[2]) - x) <= 0.3
                        && Math.abs(Double.parseDouble(p[3]) - 63.5) <= 0.3 && Math.abs(Double.parseDouble(p[4]) - 0.5) <= 0.3)
                .count();
    }

    private static long count(String out, String text) {
        return out.lines().filter(line -> line.startsWith(text)).count();
    }

    @Test
    void ripeCropsNearAPlayerWhisper() throws Exception {
        // Wheat at age 7 and beetroots at age 3 are at their full age and whisper. Wheat at age 3
        // does not, and wheat at 300 63 300 is too far away.
        String out = start("particle-chance: 1.0\nsound-chance: 1.0\n").run("set 0 63 0 WHEAT 7", "set 1 63 0 WHEAT 3",
                "set 2 63 0 BEETROOTS 3", "set 300 63 300 WHEAT 7", "join gina", "tick 40");

        // Each ripe crop gets three sparks in 40 ticks and one sound at volume 0.30.
        assertEquals(3, at(out, "particle HAPPY_VILLAGER", 0.5));
        assertEquals(3, at(out, "particle HAPPY_VILLAGER", 2.5));
        assertEquals(6, count(out, "particle HAPPY_VILLAGER"));
        assertEquals(1, at(out, "sound ", 0.5));
        assertEquals(1, at(out, "sound ", 2.5));
        assertEquals(2, out.lines().filter(line -> line.startsWith("sound ") && line.contains(" volume=0.30 ")).count());
    }

    @Test
    void cropsInChunksWhoseCentreIsBeyondTheRadiusStayQuiet() throws Exception {
        // With chunk centres at x 8 and x 24 and at z 8, chunk 0's centre is about 11.3 from gina
        // and chunk 1's about 25.3. Only the first is inside radius 12.
        String out = start("effect-radius: 12\nparticle-chance: 1.0\n").run("set 0 63 0 WHEAT 7", "set 16 63 0 WHEAT 7",
                "join gina", "tick 40");

        assertEquals(3, at(out, "particle HAPPY_VILLAGER", 0.5));
        assertEquals(3, count(out, "particle HAPPY_VILLAGER"));
    }

    @Test
    void theShippedChancesSparkSomeRunsAndSoundFewer() throws Exception {
        // A null config keeps the shipped chances. Over 4000 ticks some sparks but fewer than 300
        // are expected, with fewer sounds than sparks.
        String out = start(null).run("set 0 63 0 WHEAT 7", "join gina", "tick 4000");

        long sparks = count(out, "particle HAPPY_VILLAGER");
        assertTrue(sparks > 0 && sparks < 300, out);
        assertTrue(count(out, "sound ") < sparks, out);
    }
}
