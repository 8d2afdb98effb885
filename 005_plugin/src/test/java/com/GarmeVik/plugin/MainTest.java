/*
 * Checks that exposed blocks change their material with the weather and the time of day. Each
 * server uses threshold 1 and tick rate 1, so every block counts at once and at every tick. Each
 * test fills the 32 by 32 layer at y 63 around erin, runs 400 ticks and counts its materials.
 */
package com.GarmeVik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    /** Every block counts at once, at every tick. */
    private Server start() throws Exception {
        return Server.start(dir, Main.class.getClassLoader(), "exposure-threshold: 1\ntick-rate: 1\n");
    }

    /** How many blocks of each material the layer at y 63 around erin holds. */
    private static Map<String, Long> layer(Server server) {
        // -16 to 15 on both axes covers 1024 blocks. Each get prints x y z MATERIAL, and the lines
        // are grouped by index 3.
        return IntStream.range(-16, 16).boxed()
                .flatMap(x -> IntStream.range(-16, 16).mapToObj(z -> server.run("get " + x + " 63 " + z).trim()))
                .collect(Collectors.groupingBy(line -> line.split(" ")[3], Collectors.counting()));
    }

    @Test
    void stormsDarkenExposedPlanks() throws Exception {
        Server server = start();
        // After a storm some planks have turned to spruce and some are still oak.
        server.run("fill -16 63 -16 15 63 15 OAK_PLANKS", "join erin", "weather storm", "tick 400");

        Map<String, Long> layer = layer(server);
        assertTrue(layer.get("OAK_PLANKS") > 0 && layer.get("SPRUCE_PLANKS") > 0, layer.toString());
    }

    @Test
    void clearDaysWeatherExposedCobblestoneAndStoneBricks() throws Exception {
        Server server = start();
        server.run("fill -16 63 -16 -1 63 15 COBBLESTONE", "fill 0 63 -16 15 63 15 STONE_BRICKS", "join erin",
                "time 1000", "tick 400");

        Map<String, Long> layer = layer(server);
        assertTrue(layer.get("COBBLESTONE") > 0 && layer.get("STONE") > 0, layer.toString());
        assertTrue(layer.get("STONE_BRICKS") > 0 && layer.get("CHISELED_STONE_BRICKS") > 0, layer.toString());
    }

    @Test
    void nothingWeathersAtNightOrUnderARoof() throws Exception {
        Server night = start();
        // At time 14000, which is night, all 1024 blocks stay as they were.
        night.run("fill -16 63 -16 15 63 15 COBBLESTONE", "join erin", "time 14000", "tick 400");
        assertEquals(Map.of("COBBLESTONE", 1024L), layer(night));

        Server roofed = start();
        // A full stone layer at y 70 covers the sky above every block.
        roofed.run("fill -16 63 -16 15 63 15 OAK_PLANKS", "fill -16 70 -16 15 70 15 STONE", "join erin",
                "weather storm", "tick 400");
        assertEquals(Map.of("OAK_PLANKS", 1024L), layer(roofed));
    }

    @Test
    void theStartOfRainIsLogged() throws Exception {
        Server server = start();

        // Only the start of rain is logged; clearing prints nothing.
        assertEquals("[Weatherworn] Rain started - tracking blocks\n", server.run("weather storm"));
        assertEquals("", server.run("weather clear"));
    }
}
