/*
 * A Bukkit plugin that, on a repeating timer, wears down the durability of rust-prone tools and
 * armor held by online players who are in rain under open sky or in water. onEnable loads config
 * values into fields, registers the command and schedules rustTick. rustTick picks each eligible
 * wet player and passes every inventory item to applyRust, which scales the configured base damage
 * by getMaterialMultiplier. The command reloads those fields or flips the player's entry in the
 * in-memory opt-out set; the timer period is fixed when onEnable schedules it.
 */
package com.garmevik.plugin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class Main extends JavaPlugin implements CommandExecutor {

    /**
     * Held only in memory, so opt-outs are lost when the plugin stops.
     */
    private final Set<UUID> optedOut = new HashSet<>();
    private int tickInterval;
    private double baseDamage;
    private boolean rainTriggers;
    private boolean submersionTriggers;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadConfig();
        PluginCommand cmd = getCommand("inventoryrust");
        if (cmd != null) cmd.setExecutor(this);
        // Delay and period are both tickInterval; the default of 60 ticks is about three seconds
        // at the usual 20 ticks per second.
        getServer().getScheduler().runTaskTimer(this, this::rustTick, tickInterval, tickInterval);
    }

    private void loadConfig() {
        reloadConfig();
        tickInterval = getConfig().getInt("tick-interval", 60);
        baseDamage = getConfig().getDouble("base-damage", 2.0);
        rainTriggers = getConfig().getBoolean("rain-triggers", true);
        submersionTriggers = getConfig().getBoolean("submersion-triggers", true);
    }

    private void rustTick() {
        for (Player player : getServer().getOnlinePlayers()) {
            if (player.hasPermission("inventoryrust.bypass") || optedOut.contains(player.getUniqueId())) continue;
            // Wet means standing under open sky during a storm, or being in water
            boolean wet = (rainTriggers && player.getWorld().hasStorm() && player.getLocation().getBlock().getLightFromSky() == 15 && !player.getLocation().getBlock().getType().isSolid())
                    || (submersionTriggers && player.isInWater());
            if (!wet) continue;

            boolean damaged = false;
            // getContents() already includes the armor slots
            for (ItemStack item : player.getInventory().getContents()) {
                // applyRust comes first so it runs for every item; written the other way,
                // short-circuiting would skip all items after the first damaged one.
                damaged = applyRust(item) || damaged;
            }
            if (damaged) {
                // Ten brown dust particles appear about one block above the feet, once per tick
                // and only if at least one item took damage.
                player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 1, 0), 10, 0.3, 0.5, 0.3,
                        new Particle.DustOptions(Color.fromRGB(139, 69, 19), 1.2f));
            }
        }
    }

    private boolean applyRust(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        double multiplier = getMaterialMultiplier(item.getType());
        if (multiplier <= 0) return false;
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable dmg)) return false;
        // For example, base 2.0 on iron gives 4, golden gives 3, and netherite gives 0.6, which
        // the floor of 1 raises to 1; the cast truncates any fraction.
        int dmgAmount = (int) Math.max(1, baseDamage * multiplier);
        int maxDur = item.getType().getMaxDurability();
        // Items whose meta is Damageable but have no durability are skipped here, such as
        // IRON_INGOT, which the prefix check also matches.
        if (maxDur <= 0) return false;
        // Damage is capped at max durability, so repeated ticks leave the item at that value.
        dmg.setDamage(Math.min(dmg.getDamage() + dmgAmount, maxDur));
        // getItemMeta returns a copy, so the change only sticks once it is written back.
        item.setItemMeta(dmg);
        return true;
    }

    // Rust speed by material; 0 means the item does not rust
    private double getMaterialMultiplier(Material mat) {
        String name = mat.name();
        if (name.startsWith("LEATHER_")) return 0.0;
        if (name.startsWith("IRON_") || name.startsWith("CHAINMAIL_")) return 2.0;
        if (name.startsWith("GOLDEN_")) return 1.5;
        if (name.startsWith("DIAMOND_")) return 0.5;
        if (name.startsWith("NETHERITE_")) return 0.3;
        if (name.startsWith("STONE_") || name.startsWith("WOODEN_")) return 1.0;
        return 0.0;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sender.sendMessage("Usage: /inventoryrust <reload|toggle>");
            return true;
        }
        // Matching is case-sensitive, so "Reload" falls through to the unknown-subcommand reply.
        if (args[0].equals("reload")) {
            if (!sender.hasPermission("inventoryrust.admin")) { sender.sendMessage("No permission."); return true; }
            loadConfig();
            sender.sendMessage("InventoryRust config reloaded.");
        } else if (args[0].equals("toggle")) {
            if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
            // remove returns true only if the player was opted out, so one call both checks and
            // re-enables.
            if (optedOut.remove(p.getUniqueId())) p.sendMessage("InventoryRust enabled for you.");
            else {
                optedOut.add(p.getUniqueId());
                p.sendMessage("InventoryRust disabled for you.");
            }
        } else {
            sender.sendMessage("Unknown subcommand.");
        }
        return true;
    }
}
