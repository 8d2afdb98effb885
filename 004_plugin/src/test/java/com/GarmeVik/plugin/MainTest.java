/*
 * Checks the /witness command, which marks the stone a player looks at, and /investigate, which
 * lists marks within a radius around the player. Each test starts with dave at 0 64 0 and stone
 * placed ahead of him, to his side and further along his line of sight. Messages are matched with
 * their section-sign colour codes.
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

    /** Dave at 0 64 0, with stone at 0 65 5 ahead of him, at 3 65 0 to his left and at 0 65 12. */
    private Server start(String config) throws Exception {
        Server server = Server.start(dir, Main.class.getClassLoader(), config);
        server.run("set 0 65 5 STONE", "set 3 65 0 STONE", "set 0 65 12 STONE", "join dave");
        return server;
    }

    @Test
    void witnessMarksTheBlockLookedAtAndMarkingItAgainReplacesTheMark() throws Exception {
        Server server = start("");

        // At the join's yaw of 0 the mark lands on 0 65 5; after turning to yaw -90 the next one
        // lands on 3 65 0.
        assertEquals("to dave: \u00a7aWitness mark placed at 0, 65, 5\n", server.run("as dave /witness"));
        assertEquals("to dave: \u00a7aWitness mark placed at 3, 65, 0\n",
                server.run("move dave 0 64 0 -90 0", "as dave /witness"));
        // Marking 3 65 0 again must not add a third mark, and /witness from the console prints
        // nothing; the count of 2 below checks both.
        server.run("as dave /witness");
        assertEquals("", server.run("/witness"));
        String found = server.run("as dave /investigate");
        assertTrue(found.startsWith("to dave: \u00a7eFound 2 witness mark(s):\n"), found);
        // A mark younger than an hour shows as 0h ago.
        assertTrue(found.contains("to dave: \u00a77dave \u00a7f(0h ago) at 0, 65, 5\n")
                && found.contains("to dave: \u00a77dave \u00a7f(0h ago) at 3, 65, 0\n"), found);
    }

    @Test
    void investigateListsTheMarksWithinItsRadiusOfTenByDefault() throws Exception {
        Server server = start("");
        // From 0 64 6 the stone ahead is 0 65 12, about 12 blocks from 0 64 0. It lies outside the
        // default 10 but inside 13.
        server.run("as dave /witness", "move dave 0 64 6", "as dave /witness", "move dave 0 64 0");

        String found = server.run("as dave /investigate");
        assertTrue(found.startsWith("to dave: \u00a7eFound 1 witness mark(s):\n") && found.contains("at 0, 65, 5"), found);
        assertTrue(server.run("as dave /investigate 13").contains("Found 2 witness mark(s)"));
        assertEquals("to dave: \u00a7cNo witness marks found within 2 blocks.\n", server.run("as dave /investigate 2"));
        // A radius that is not a number gives the usage line.
        assertEquals("to dave: /investigate [radius]\n", server.run("as dave /investigate abc"));
    }

    @Test
    void marksOlderThanTheExpiryGoAtTheCleanup() throws Exception {
        // An expiry of 0 makes every mark expired at once, and the sleep gives the mark a nonzero
        // age. It still lasts until cleanup, which first runs on tick 6000 as the two checks below
        // show.
        Server server = start("expiry-hours: 0\n");
        server.run("as dave /witness");
        Thread.sleep(5);

        assertTrue(server.run("tick 5999", "as dave /investigate").contains("Found 1"));
        assertEquals("to dave: \u00a7cNo witness marks found within 10 blocks.\n",
                server.run("tick 1", "as dave /investigate"));
    }
}
