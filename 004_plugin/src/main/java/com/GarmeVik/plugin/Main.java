/*
 * Records which player marked a block and when, and lets players list the marks near them.
 * /witness stores the block the player looks at under a world:x:y:z string key, with the player
 * name and a timestamp. /investigate parses each key back to a Location and filters the marks by
 * world and distance. A repeating task drops marks older than the configured expiry, which is read
 * before the task is scheduled.
 */
package com.GarmeVik.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private record WitnessData(String player, long time) {}

    /**
     * One entry per block, so marking a block that is already marked replaces its player and time.
     */
    private final Map<String, WitnessData> marks = new HashMap<>();
    private long expiryHours = 24;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        expiryHours = getConfig().getLong("expiry-hours", 24);

        // Runs every 6000 ticks, about five minutes at the normal 20 ticks per second, with the
        // same initial delay.
        Bukkit.getScheduler().runTaskTimer(this, this::cleanExpired, 6000L, 6000L);
        getLogger().info("Silent Witness enabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Senders that are not players are ignored; returning true suppresses the usage message.
        if (!(sender instanceof Player p)) return true;

        if (cmd.getName().equalsIgnoreCase("witness")) {
            Location loc = p.getTargetBlock(null, 100).getLocation();
            String key = locKey(loc);
            marks.put(key, new WitnessData(p.getName(), System.currentTimeMillis()));
            p.sendMessage("§aWitness mark placed at " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("investigate")) {
            Location loc = p.getLocation();
            int radius;
            try {
                // A non-numeric argument returns false, which makes Bukkit show the command's
                // usage.
                radius = args.length > 0 ? Integer.parseInt(args[0]) : 10;
            } catch (NumberFormatException e) {
                return false;
            }

            List<String> found = new ArrayList<>();
            for (var entry : marks.entrySet()) {
                Location mLoc = parseKey(entry.getKey());
                if (mLoc.getWorld().equals(loc.getWorld()) && mLoc.distance(loc) <= radius) {
                    // Integer division truncates, so a mark 5,400,000 ms old shows as 1h ago.
                    long hours = (System.currentTimeMillis() - entry.getValue().time) / 3600000;
                    found.add("§7" + entry.getValue().player + " §f(" + hours + "h ago) at " +
                        mLoc.getBlockX() + ", " + mLoc.getBlockY() + ", " + mLoc.getBlockZ());
                }
            }

            if (found.isEmpty()) {
                p.sendMessage("§cNo witness marks found within " + radius + " blocks.");
            } else {
                p.sendMessage("§eFound " + found.size() + " witness mark(s):");
                found.forEach(p::sendMessage);
            }
            return true;
        }

        return false;
    }

    private void cleanExpired() {
        // With the default 24 hours the cutoff is now minus 86,400,000 ms, and a mark exactly at
        // the cutoff is kept.
        long cutoff = System.currentTimeMillis() - (expiryHours * 3600000);
        marks.entrySet().removeIf(e -> e.getValue().time < cutoff);
    }

    // Key format: world:x:y:z
    private String locKey(Location l) {
        return l.getWorld().getName() + ":" + l.getBlockX() + ":" + l.getBlockY() + ":" + l.getBlockZ();
    }

    private Location parseKey(String key) {
        String[] parts = key.split(":");
        // The world is looked up by its stored name on every parse.
        return new Location(Bukkit.getWorld(parts[0]), 
            Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }
}
