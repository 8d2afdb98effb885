// Stand-in for the Paper server API: a player that the console joins and moves.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    /** The tick at which each effect runs out. */
    private final Map<PotionEffectType, Integer> effectEnds = new EnumMap<>(PotionEffectType.class);
    private Location location;

    public Player(String name, Location location) {
        super(name, false);
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** A copy: changing it does not move the player. */
    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location to) {
        location = to.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Nobody takes the swimming pose here: whether a player is in water is isInWater. */
    public boolean isSwimming() {
        return false;
    }

    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        at.getWorld().playSound(at, sound, volume, pitch);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        int left = effectEnds.getOrDefault(type, 0) - Bukkit.getCurrentTick();
        return left > 0 ? new PotionEffect(type, left, 0, true, false, true) : null;
    }

    public void addPotionEffect(PotionEffect effect) {
        effectEnds.put(effect.getType(), Bukkit.getCurrentTick() + effect.getDuration());
        Bukkit.getServer().print("effect " + getName() + " " + effect.getType() + " ticks=" + effect.getDuration());
    }

    /**
     * The first block that is not air along the look, from the eyes, within the distance; air is all it
     * sees through.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        Location eyes = getLocation().add(0, 1.62, 0);
        Block block = eyes.getBlock();
        for (double d = 0; d <= maxDistance && block.getType().isAir(); d += 0.05) {
            block = eyes.clone().add(-Math.sin(yaw) * Math.cos(pitch) * d, -Math.sin(pitch) * d,
                    Math.cos(yaw) * Math.cos(pitch) * d).getBlock();
        }
        return block;
    }
}
