/*
 * Checks the dungeon that the plug-in builds when a player joins, and how its ceiling crumbles
 * once someone steps inside. Before each test the server starts with decay-rate 1, carol joins and
 * one tick runs. The test then finds the room's centre from the printed zombie spawn, and every
 * block read is an offset from that centre. The crumble tests count break sounds tick by tick and
 * read the 7 by 7 ceiling four blocks above the floor.
 */
package com.GarmeVik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    Server server;
    /** The dungeon's centre, found from where its zombie spawned. */
    int x;
    int y;
    int z;
    /**
     * Holds what the join and the first tick printed, including the mob spawn lines.
     */
    String spawned;

    @BeforeEach
    void spawnADungeon() throws Exception {
        // With decay-rate 1 the crumble test sees one break sound per tick.
        server = Server.start(dir, Main.class.getClassLoader(), "decay-rate: 1\n");
        spawned = server.run("join carol", "tick 1");
        String[] zombie = spawned.lines().filter(line -> line.startsWith("spawn ZOMBIE ")).findFirst().orElseThrow()
                .split(" ");
        // The zombie stands two blocks east of the centre and one above the floor, so these
        // offsets recover the centre. Truncating with (int) is exact here because spawn positions
        // print as .00.
        x = (int) Double.parseDouble(zombie[2]) - 2;
        y = (int) Double.parseDouble(zombie[3]) - 1;
        z = (int) Double.parseDouble(zombie[4]);
    }

    private String get(int dx, int dy, int dz) {
        // get prints x y z MATERIAL, so index 3 is the material.
        return server.run("get " + (x + dx) + " " + (y + dy) + " " + (z + dz)).trim().split(" ")[3];
    }

    private String moveInside() {
        // Makes two moves inside the room, one block above the floor.
        return server.run("move carol " + x + " " + (y + 1) + " " + z, "move carol " + (x + 1) + " " + (y + 1) + " " + z);
    }

    private List<String> ceiling() {
        List<String> blocks = new ArrayList<>();
        // Offsets -3 to 3 on both axes give the 49 ceiling blocks at dy 4.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                blocks.add(get(dx, 4, dz));
            }
        }
        return blocks;
    }

    private static long count(String out, String text) {
        return out.lines().filter(line -> line.contains(text)).count();
    }

    @Test
    void aDungeonIsAHollowBrickShellWithAChestSpawnersAndMobs() {
        assertTrue(spawned.contains("spawn SKELETON " + (x - 2) + ".00 " + (y + 1) + ".00 " + z + ".00"), spawned);
        assertTrue(spawned.contains("spawn SPIDER " + x + ".00 " + (y + 1) + ".00 " + (z + 2) + ".00"), spawned);
        // Checks the floor at dy 0, wall blocks at dx 3 and on the corner -3 3 3, air inside, the
        // chest at the centre and spawners at opposite inner corners.
        assertEquals(List.of("STONE_BRICKS", "STONE_BRICKS", "STONE_BRICKS", "AIR", "AIR", "CHEST", "SPAWNER", "SPAWNER"),
                List.of(get(0, 0, 0), get(3, 2, 0), get(-3, 3, 3), get(0, 2, 0), get(2, 3, -2), get(0, 1, 0),
                        get(2, 1, 2), get(-2, 1, -2)));
        assertEquals(49, ceiling().stream().filter("STONE_BRICKS"::equals).count());
    }

    @Test
    void aPlayerNearTheDungeonMakesItsCeilingCrumble() {
        String warned = moveInside();
        assertTrue(warned.contains("to carol: \u00a7c\u26a0 The dungeon is crumbling!"), warned);
        assertEquals(1, count(warned, "sound ENTITY_ENDER_DRAGON_GROWL"));

        // There is no break in the first 19 ticks, one on the 20th and then one per tick. After 47
        // more, one brick of 49 is left, and one more tick clears it: 1 + 47 + 1 = 49.
        assertEquals(0, count(server.run("tick 19"), "sound BLOCK_STONE_BREAK"));
        assertEquals(1, count(server.run("tick 1"), "sound BLOCK_STONE_BREAK"));
        assertEquals(47, count(server.run("tick 47"), "sound BLOCK_STONE_BREAK"));
        assertEquals(1, ceiling().stream().filter("STONE_BRICKS"::equals).count());
        assertEquals(1, count(server.run("tick 1"), "sound BLOCK_STONE_BREAK"));
        assertEquals(49, ceiling().stream().filter("AIR"::equals).count());
    }

    @Test
    void aDungeonCrumblesOnlyOnce() {
        moveInside();
        // Entering again straight away shows nothing, and so does entering 110 ticks after the
        // first crumble began.
        assertEquals("", moveInside() + server.run("tick 10"));

        server.run("tick 100");
        assertEquals("", moveInside() + server.run("tick 100"));
    }

    @Test
    void stoppingThePluginCancelsACrumbleInProgress() {
        moveInside();
        server.run("tick 25");
        // The breaks began on tick 20, so ticks 20 to 25 removed 6 bricks and 43 remain. After
        // stop no further break comes.
        server.stop();

        assertEquals(0, count(server.run("tick 100"), "sound BLOCK_STONE_BREAK"));
        assertEquals(43, ceiling().stream().filter("STONE_BRICKS"::equals).count());
    }
}
