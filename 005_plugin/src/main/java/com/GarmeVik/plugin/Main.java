/*
 * Slowly changes exposed surface blocks according to the weather. A repeating task visits each
 * player in normal-environment worlds, and on a one-in-ten chance samples the highest block at a
 * random spot within 16 blocks. If that block has full sky light, a counter keyed by world and
 * coordinates rises for planks during storms, or for stone-type blocks in clear weather with world
 * time below 13000. When the counter reaches the configured threshold, the block's material is
 * swapped and its counter is dropped. The weather listener only logs when rain starts.
 */
package com.GarmeVik.plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Hit counts keyed as "world:x:y:z"; keys that never reach the threshold stay here until
     * disable.
     */
    private final Map<String, Integer> exposure = new HashMap<>();
    private final Random rand = new Random();
    /**
     * Replaced in onEnable by the config value; 10 is only the fallback.
     */
    private int threshold = 10;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        saveDefaultConfig();
        threshold = getConfig().getInt("exposure-threshold", 10);
        int interval = getConfig().getInt("tick-rate", 100);

        // First run after 20 ticks, then every tick-rate ticks (100 by default).
        Bukkit.getScheduler().runTaskTimer(this, this::process, 20L, interval);
        getLogger().info("Weatherworn enabled");
    }

    @Override
    public void onDisable() {
        exposure.clear();
    }

    @EventHandler
    public void onWeatherChange(WeatherChangeEvent e) {
        if (e.toWeatherState()) {
            getLogger().info("Rain started - tracking blocks");
        }
    }

    private void process() {
        for (World w : Bukkit.getWorlds()) {
            if (w.getEnvironment() != World.Environment.NORMAL) continue;
            
            w.getPlayers().forEach(p -> {
                if (rand.nextInt(10) != 0) return;
                
                // Pick a random surface block near the player
                // The offsets range from -16 to 15 on each axis.
                int x = p.getLocation().getBlockX() + rand.nextInt(32) - 16;
                int z = p.getLocation().getBlockZ() + rand.nextInt(32) - 16;
                int y = w.getHighestBlockYAt(x, z);
                
                Block b = w.getBlockAt(x, y, z);
                if (b.getLightFromSky() != 15) return;
                
                // The key includes the sampled surface y, so if the surface height changes,
                // counting starts under a new key.
                String key = w.getName() + ":" + x + ":" + y + ":" + z;
                Material m = b.getType();
                
                if (w.hasStorm() && isWood(m)) {
                    // merge returns the updated count, so with a threshold of 10 the tenth
                    // qualifying hit weathers the block.
                    if (exposure.merge(key, 1, Integer::sum) >= threshold) {
                        weather(b, true);
                        // Removed even when weather() leaves the block as it is (dark oak planks,
                        // stone, terracotta), so those blocks restart from zero.
                        exposure.remove(key);
                    }
                } else if (w.isClearWeather() && w.getTime() < 13000 && isStone(m)) {
                    if (exposure.merge(key, 1, Integer::sum) >= threshold) {
                        weather(b, false);
                        exposure.remove(key);
                    }
                }
            });
        }
    }

    private boolean isWood(Material m) {
        return m == Material.OAK_PLANKS || m == Material.BIRCH_PLANKS || 
               m == Material.SPRUCE_PLANKS || m == Material.DARK_OAK_PLANKS;
    }

    private boolean isStone(Material m) {
        return m == Material.STONE || m == Material.COBBLESTONE || 
               m == Material.STONE_BRICKS || m == Material.TERRACOTTA;
    }

    /**
     * Dark mode moves planks one step along birch, oak, spruce, dark oak; otherwise cobblestone
     * becomes stone and stone bricks become chiseled. Any other type leaves r null and the block
     * unchanged.
     */
    private void weather(Block b, boolean dark) {
        Material c = b.getType();
        Material r = null;
        
        if (dark) {
            if (c == Material.OAK_PLANKS) r = Material.SPRUCE_PLANKS;
            else if (c == Material.BIRCH_PLANKS) r = Material.OAK_PLANKS;
            else if (c == Material.SPRUCE_PLANKS) r = Material.DARK_OAK_PLANKS;
        } else {
            if (c == Material.COBBLESTONE) r = Material.STONE;
            else if (c == Material.STONE_BRICKS) r = Material.CHISELED_STONE_BRICKS;
        }
        
        if (r != null) b.setType(r);
    }
}
