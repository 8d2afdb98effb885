/*
 * Checks that breaking stone makes nearby ores pulse with dust, driving the plug-in through the
 * console server. Each test starts a server with a config text, sets ores, has alice break stone
 * at 0 60 0, ticks 40 times and reads back only the lines that run printed. Ore positions show in
 * the output as the block corner plus 0.50 on each axis, so ore at 2 60 0 is looked up as 2.50
 * 60.50 0.50.
 */
package com.GarmeVik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    private Server start(String config) throws Exception {
        return Server.start(dir, Main.class.getClassLoader(), config);
    }

    /** Sets the blocks given as "X Y Z MATERIAL", breaks the stone at 0 60 0, and returns what the pulses printed. */
    private static String breakStone(Server server, String... blocks) {
        Stream.of(blocks).forEach(block -> server.run("set " + block));
        return server.run("set 0 60 0 STONE", "join alice", "break alice 0 60 0", "tick 40");
    }

    /** The dust counts printed at a place, in order. */
    private static List<String> counts(String out, String place) {
        // Split on spaces, a dust line reads particle, DUST, x, y, z, count=N, so index 5 is the
        // count; the place must match the three coordinates exactly as printed.
        return out.lines().filter(line -> line.startsWith("particle DUST " + place + " "))
                .map(line -> line.split(" ")[5]).toList();
    }

    @Test
    void breakingStonePulsesEachOreInItsColourFading() throws Exception {
        String out = breakStone(start(""), "2 60 0 DIAMOND_ORE", "0 63 0 DEEPSLATE_COAL_ORE");

        assertTrue(out.contains("particle DUST 2.50 60.50 0.50 count=10 color=100,220,255 size=3.30"), out);
        // Over the same 40 ticks diamond pulses seven times and deepslate coal only twice, and the
        // diamond count falls from 10 to 2.
        assertEquals(List.of("count=10", "count=8", "count=7", "count=6", "count=4", "count=3", "count=2"),
                counts(out, "2.50 60.50 0.50"));
        // Coal three blocks above the broken stone is inside the default radius; only its colour
        // is checked, not its size.
        assertTrue(out.contains("particle DUST 0.50 63.50 0.50 count=3 color=50,50,50"), out);
        assertEquals(List.of("count=3", "count=1"), counts(out, "0.50 63.50 0.50"));
    }

    @Test
    void settingsAreWrittenOnFirstEnableAndUsedAtTheNext() throws Exception {
        // With a null config nothing is written before enabling, so the file read next is the one
        // the plug-in saves itself.
        Server.start(dir, Main.class.getClassLoader(), null).stop();
        String written = Files.readString(new File(dir, "plugins/VeinPulse/config.yml").toPath());
        assertTrue(written.contains("detection-radius: 4") && written.contains("pulse-duration-multiplier: 1.0")
                && written.contains("ancient_debris:\n    enabled: true"), written);

        // The same folder is reused and the given text replaces config.yml with only diamond
        // disabled; coal still pulses, so keys left out keep working.
        String out = breakStone(start("ores:\n  diamond:\n    enabled: false\n"), "2 60 0 DIAMOND_ORE", "0 63 0 COAL_ORE");

        assertEquals(List.of(), counts(out, "2.50 60.50 0.50"));
        assertEquals(2, counts(out, "0.50 63.50 0.50").size());
    }

    @Test
    void onlyOresInTheCubeOfTheRadiusPulse() throws Exception {
        // With radius 2, iron at offset 2 2 -2 lies on a corner of the cube and still pulses,
        // although its straight distance is sqrt(12), about 3.46. Gold at x 3 lies one block
        // outside the cube.
        String out = breakStone(start("detection-radius: 2\n"), "2 62 -2 IRON_ORE", "3 60 0 GOLD_ORE");

        assertEquals(2, counts(out, "2.50 62.50 -1.50").size());
        assertEquals(List.of(), counts(out, "3.50 60.50 0.50"));
    }

    @Test
    void breakingAnOreOrABlockThatIsNoStoneShowsNothing() throws Exception {
        Server server = start("");
        // The block broken first is itself an ore with iron beside it, and the second is planks,
        // so this shows that only breaking stone pulses.
        server.run("set 0 60 0 DIAMOND_ORE", "set 1 60 0 IRON_ORE", "set 0 62 0 OAK_PLANKS", "join alice");

        assertEquals("", server.run("break alice 0 60 0", "break alice 0 62 0", "tick 40"));
    }

    @Test
    void aDurationMultiplierOfZeroShowsNoPulse() throws Exception {
        // With a multiplier of 0 not even a first pulse is printed.
        assertEquals("", breakStone(start("pulse-duration-multiplier: 0\n"), "2 60 0 DIAMOND_ORE"));
    }
}
