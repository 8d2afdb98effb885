/*
 * Builds hollow stone-brick rooms at random spots in the first loaded world every 300 seconds.
 * Each room gets a chest, two spawners and three mobs, and its floor centre is recorded. On each
 * player move, any recorded room within 8 blocks that has no running collapse starts one. The
 * collapse shuffles the room's 49 ceiling blocks and clears one every decay-rate ticks, then drops
 * the room from the shared set and map. Disabling cancels collapses still running.
 */
package com.GarmeVik.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Floor centres of rooms not yet fully collapsed; scanned by the move handler and removed by
     * the collapse task when it finishes.
     */
    private final Set<Location> activeDungeons = new HashSet<>();
    /**
     * Task id per room whose collapse has started; a room's presence here is what blocks a second
     * collapse for it.
     */
    private final Map<Location, Integer> dungeonTasks = new HashMap<>();
    private int decayRate = 10;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        saveDefaultConfig();
        // Ticks between ceiling blocks; with 10, the 49 blocks fall over 490 ticks, about 24.5
        // seconds after the first delay.
        decayRate = getConfig().getInt("decay-rate", 10); // ticks per block to decay

        // Spawn dungeons periodically
        Bukkit.getScheduler().runTaskTimer(this, this::spawnRandomDungeon, 0L, 20L * 300); // every 5 min

        getLogger().info("Crumbling Dungeons enabled!");
    }

    @Override
    public void onDisable() {
        dungeonTasks.values().forEach(Bukkit.getScheduler()::cancelTask);
    }

    private void spawnRandomDungeon() {
        World world = Bukkit.getWorlds().get(0);
        Random r = new Random();
        // x and z fall in -1000..999 and y in 10..39, so the ceiling sits at y+4.
        Location center = new Location(world, r.nextInt(2000) - 1000, r.nextInt(30) + 10, r.nextInt(2000) - 1000);

        buildDungeon(center);
    }

    private void buildDungeon(Location center) {
        // Floor, walls and ceiling, hollow inside
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 0; y <= 4; y++) {
                    Location loc = center.clone().add(x, y, z);
                    // The bottom layer, top layer and outer x/z ring become bricks, leaving a
                    // 5x5x3 air interior.
                    Material mat = (y == 0 || y == 4 || x == -3 || x == 3 || z == -3 || z == 3)
                            ? Material.STONE_BRICKS : Material.AIR;
                    loc.getBlock().setType(mat);
                }
            }
        }
        // Chest and spawners
        center.clone().add(0, 1, 0).getBlock().setType(Material.CHEST);
        center.clone().add(2, 1, 2).getBlock().setType(Material.SPAWNER);
        center.clone().add(-2, 1, -2).getBlock().setType(Material.SPAWNER);

        // Spawn mobs
        World world = center.getWorld();
        world.spawnEntity(center.clone().add(2, 1, 0), EntityType.ZOMBIE);
        world.spawnEntity(center.clone().add(-2, 1, 0), EntityType.SKELETON);
        world.spawnEntity(center.clone().add(0, 1, 2), EntityType.SPIDER);

        activeDungeons.add(center);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location pLoc = player.getLocation();

        for (Location dungeon : new HashSet<>(activeDungeons)) {
            // The world check comes first because Location.distance throws when the two locations
            // are in different worlds.
            if (pLoc.getWorld().equals(dungeon.getWorld()) && pLoc.distance(dungeon) < 8) {
                if (!dungeonTasks.containsKey(dungeon)) {
                    startCrumbling(dungeon, player);
                }
            }
        }
    }

    /**
     * Only the player who triggered the collapse gets the warning and growl.
     */
    private void startCrumbling(Location center, Player trigger) {
        trigger.sendMessage(ChatColor.RED + "⚠ The dungeon is crumbling!");
        trigger.playSound(trigger.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 0.8f);

        // Collect ceiling blocks
        List<Block> ceiling = new ArrayList<>();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                ceiling.add(center.clone().add(x, 4, z).getBlock());
            }
        }
        // Shuffling makes the ceiling fall in random order rather than row by row.
        Collections.shuffle(ceiling);

        // The first block falls after 20 ticks, then one every decayRate ticks.
        int taskId = Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            int index = 0;
            @Override
            public void run() {
                // The run after the last block removes the room from both collections and cancels
                // this same task by its stored id.
                if (index >= ceiling.size()) {
                    activeDungeons.remove(center);
                    Integer finishedId = dungeonTasks.remove(center);
                    if (finishedId != null) {
                        Bukkit.getScheduler().cancelTask(finishedId);
                    }
                    return;
                }
                Block block = ceiling.get(index++);
                block.setType(Material.AIR);
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_STONE_BREAK, 1f, 0.8f);
            }
        }, 20L, decayRate).getTaskId();

        // Stored right after scheduling; the first run is 20 ticks away, so the id is in the map
        // before the finish check reads it.
        dungeonTasks.put(center, taskId);
    }
}
