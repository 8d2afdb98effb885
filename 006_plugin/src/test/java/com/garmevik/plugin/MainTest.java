/*
 * Checks that the gear a player carries takes durability damage while he stands in water or in
 * rain under open sky, at a rate set by each item's material. Before each test the plug-in starts
 * with a null config, so it saves its own defaults, and frank joins holding an iron sword. Damage
 * is read with the inv action, and the /inventoryrust reload and toggle subcommands are checked
 * along with their permissions.
 */
package com.garmevik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    File dir;

    Server server;

    /** Frank stands on dry ground with an iron sword. */
    @BeforeEach
    void start() throws Exception {
        server = Server.start(dir, Main.class.getClassLoader(), null);
        server.run("join frank", "give frank IRON_SWORD");
    }

    private String sword() {
        // inv prints one line per item in order, so the first line is the iron sword given at
        // start.
        return server.run("inv frank").lines().findFirst().orElseThrow();
    }

    @Test
    void gearInWaterRustsByItsMaterialUpToItsMaximum() {
        // The water is set where frank stands.
        server.run("set 0 64 0 WATER", "give frank GOLDEN_SWORD", "give frank DIAMOND_SWORD", "give frank NETHERITE_SWORD",
                "give frank STONE_SWORD", "give frank WOODEN_SWORD", "give frank CHAINMAIL_HELMET",
                "give frank LEATHER_HELMET", "give frank IRON_INGOT");

        // The rust dust shows one block above frank.
        assertTrue(server.run("tick 60").contains("particle DUST 0.00 65.00 0.00 count=10 color=139,69,19"));
        // After 60 ticks: iron and chainmail take 4, gold 3, stone and wood 2, diamond and
        // netherite 1. Leather takes none, and the ingot, with a maximum of 0, takes none either.
        assertEquals("IRON_SWORD damage=4/250\nGOLDEN_SWORD damage=3/32\nDIAMOND_SWORD damage=1/1561\n"
                + "NETHERITE_SWORD damage=1/2031\nSTONE_SWORD damage=2/131\nWOODEN_SWORD damage=2/59\n"
                + "CHAINMAIL_HELMET damage=4/165\nLEATHER_HELMET damage=0/55\nIRON_INGOT damage=0/0\n",
                server.run("inv frank"));
        // After 660 ticks in all, gold stops at 32/32, its maximum durability.
        server.run("tick 600");
        assertTrue(server.run("inv frank").contains("GOLDEN_SWORD damage=32/32\n"));
    }

    @Test
    void rainRustsOnlyUnderOpenSkyAndNotThoseWhoBypass() {
        // On dry ground under a clear sky there is no damage. A storm gives 4 per 60 ticks, a
        // block at y 80 above frank stops it, and the bypass permission stops it too.
        server.run("tick 60");
        assertEquals("IRON_SWORD damage=0/250", sword());
        server.run("weather storm", "tick 60");
        assertEquals("IRON_SWORD damage=4/250", sword());
        server.run("set 0 80 0 STONE", "tick 60");
        assertEquals("IRON_SWORD damage=4/250", sword());
        server.run("set 0 80 0 AIR", "perm frank inventoryrust.bypass", "tick 60");
        assertEquals("IRON_SWORD damage=4/250", sword());
    }

    @Test
    void togglingOptsAPlayerOutAndBackIn() {
        server.run("weather storm");

        assertEquals("to frank: InventoryRust disabled for you.\n", server.run("as frank /inventoryrust toggle", "tick 60"));
        assertEquals("IRON_SWORD damage=0/250", sword());
        assertEquals("to frank: InventoryRust enabled for you.\n", server.run("as frank /inventoryrust toggle"));
        server.run("tick 60");
        assertEquals("IRON_SWORD damage=4/250", sword());
        // The console is refused, because toggling applies to a player.
        assertEquals("to console: Players only.\n", server.run("/inventoryrust toggle"));
    }

    @Test
    void reloadReadsTheConfigAgainForAdminsOnly() throws Exception {
        server.run("weather storm");
        File config = new File(dir, "plugins/InventoryRust/config.yml");
        // Raising base-damage from 2.0 to 10 turns the iron's 4 per 60 ticks into 20, but only
        // once the reload succeeds.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("base-damage: 2.0", "base-damage: 10"));

        // Without inventoryrust.admin the reload is refused and the old value stays.
        assertEquals("to frank: No permission.\n", server.run("as frank /inventoryrust reload"));
        assertEquals("to frank: InventoryRust config reloaded.\n",
                server.run("perm frank inventoryrust.admin", "as frank /inventoryrust reload"));
        server.run("tick 60");
        assertEquals("IRON_SWORD damage=20/250", sword());
    }

    @Test
    void aMissingOrUnknownSubcommandIsAnswered() {
        // A missing subcommand gives the usage line; an unknown one gives its own message.
        assertEquals("to frank: Usage: /inventoryrust <reload|toggle>\n", server.run("as frank /inventoryrust"));
        assertEquals("to frank: Unknown subcommand.\n", server.run("as frank /inventoryrust rust"));
    }
}
