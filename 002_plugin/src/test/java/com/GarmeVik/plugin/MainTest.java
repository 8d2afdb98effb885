/*
 * Checks that coming back to water a swimmer has passed through prints bubbles and turquoise dust
 * there and gives a potion buff, driving the plug-in with console moves. Each test floods x -2 to
 * 10, y 58 to 61, z -2 to 2 and joins bob at 0 64 0, above the water, so his first move in starts
 * from dry ground. The tests fix the cases that show nothing: straight back within the same swim,
 * two short swims split by leaving the water, an expired memory, and a second buff while half or
 * more of the first is left.
 */
package com.GarmeVik.plugin;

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
        Server server = Server.start(dir, Main.class.getClassLoader(), config);
        // Moves at y 60 fall inside the filled water, while 0 64 0, where join places bob, does
        // not.
        server.run("fill -2 58 -2 10 61 2 WATER", "join bob");
        return server;
    }

    /** Swims from x = 0 to x = 5 at y 60; the first move, made from outside the water, does not count. */
    private static void swim(Server server) {
        server.run("move bob 0 60 0", "move bob 1 60 0", "move bob 2 60 0", "move bob 3 60 0", "move bob 4 60 0",
                "move bob 5 60 0");
    }

    /** Leaves the water and swims back into 3 60 0 by way of 2 60 0, which, as the first move in, does not count. */
    private static String back(Server server) {
        // The tick 1 at the end lets output from the following tick be captured as well.
        return server.run("move bob 0 64 0", "move bob 2 60 0", "move bob 3 60 0", "tick 1");
    }

    private static long count(String out, String prefix) {
        return out.lines().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    void comingBackToASwumBlockBubblesAndBuffs() throws Exception {
        Server server = start("");
        swim(server);
        // Turning back to block 3 without leaving the water shows nothing.
        assertEquals("", server.run("move bob 5.5 60 0", "move bob 3 60 0", "tick 1"));
        String out = back(server);

        // Expects three of each particle, all within 0.25 of the centre of 3 60 0, as the loop
        // below checks.
        assertEquals(3, count(out, "particle BUBBLE 3."));
        assertEquals(3, out.lines().filter(line -> line.startsWith("particle DUST 3.")
                && line.contains(" color=64,224,208 ")).count());
        // Split on spaces, indexes 2, 3 and 4 hold x, y and z.
        out.lines().filter(line -> line.startsWith("particle")).forEach(line -> {
            String[] at = line.split(" ");
            assertTrue(Math.abs(Double.parseDouble(at[2]) - 3.5) <= 0.25
                    && Math.abs(Double.parseDouble(at[3]) - 60.5) <= 0.25
                    && Math.abs(Double.parseDouble(at[4]) - 0.5) <= 0.25, line);
        });
        // 200 ticks is ten seconds of the buff at 20 ticks a second.
        assertEquals(1, count(out, "effect bob WATER_BREATHING ticks=200"));
    }

    @Test
    void theBuffIsGivenAgainOnlyWhenLessThanHalfIsLeft() throws Exception {
        Server server = start("buff-type: dolphins_grace\n");
        swim(server);
        assertEquals(1, count(back(server), "effect bob DOLPHINS_GRACE ticks=200"));

        // Counting from the buff given in the first back, its own tick and these 99 make 100 of
        // 200 ticks gone, exactly half, so the bubbles show but no effect is given. One more tick
        // leaves less than half, and the buff comes again.
        String half = server.run("tick 99") + back(server);
        assertEquals(3, count(half, "particle BUBBLE"));
        assertEquals(0, count(half, "effect"));
        assertEquals(1, count(server.run("tick 1") + back(server), "effect bob DOLPHINS_GRACE"));
    }

    @Test
    void leavingTheWaterStartsTheCountAgain() throws Exception {
        Server server = start("");
        server.run("move bob 0 60 0", "move bob 1 60 0", "move bob 2 60 0", "move bob 3 60 0", "move bob 0 64 0",
                "move bob 5 60 0", "move bob 6 60 0", "move bob 7 60 0");

        // Going back to 6, swum in this same swim, and to 2, swum before leaving the water, both
        // show nothing.
        assertEquals("", server.run("move bob 6 60 0", "move bob 2 60 0", "tick 1"));
    }

    @Test
    void anExpiredMemoryGivesNothing() throws Exception {
        // The memory lasts one second and is swept every second; tick 60 is three seconds, well
        // past it.
        Server server = start("memory-duration-seconds: 1\ncleanup-interval-seconds: 1\n");
        swim(server);

        assertEquals("", server.run("tick 60") + back(server));
    }
}
