package com.GarmeVik.plugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Remembers, per player, the water blocks they swam through. Coming back to a remembered block
 * within the memory duration spawns particles and applies a potion buff.
 */
public class Main extends JavaPlugin implements Listener {
    
    // Core data structures for memory tracking
    private final Map<UUID, Map<Long, Long>> playerWaterMemory = new ConcurrentHashMap<>();
    // Map<PlayerUUID, Map<BlockLocationHash, LastVisitTimeTicks>>
    
    private final Map<UUID, Set<Long>> playerCurrentSwimBlocks = new ConcurrentHashMap<>();
    // Temporary storage for current swim session blocks
    
    private final Map<UUID, Integer> playerSwimDistance = new ConcurrentHashMap<>();
    // Track swim distance to ensure minimum threshold
    
    // Configuration values
    private int memoryDurationTicks;
    private int minSwimDistance;
    private int particleIntensity;
    private int buffDuration;
    private String buffType;
    private int cleanupIntervalTicks;
    
    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Load configuration
        loadConfiguration();
        
        // Register events
        Bukkit.getPluginManager().registerEvents(this, this);
        
        // Start cleanup task
        new BukkitRunnable() {
            @Override
            public void run() {
                // This runs on the main thread, so an emptied map is never removed while the move
                // handler is writing to it.
                cleanupExpiredMemories();
            }
        }.runTaskTimer(this, cleanupIntervalTicks, cleanupIntervalTicks);
        
        getLogger().info("TidalMemory has been enabled!");
    }
    
    @Override
    public void onDisable() {
        playerWaterMemory.clear();
        playerCurrentSwimBlocks.clear();
        playerSwimDistance.clear();
        getLogger().info("TidalMemory has been disabled!");
    }
    
    private void loadConfiguration() {
        FileConfiguration config = getConfig();
        config.addDefault("memory-duration-seconds", 300);
        config.addDefault("min-swim-distance", 5);
        config.addDefault("particle-intensity", 3);
        config.addDefault("buff-duration-seconds", 10);
        config.addDefault("buff-type", "WATER_BREATHING");
        config.addDefault("cleanup-interval-seconds", 60);
        config.options().copyDefaults(true);
        saveConfig();
        
        // Seconds become server ticks at 20 per second, so the default 300 seconds gives 6000
        // ticks.
        memoryDurationTicks = config.getInt("memory-duration-seconds") * 20;
        minSwimDistance = config.getInt("min-swim-distance");
        particleIntensity = config.getInt("particle-intensity");
        buffDuration = config.getInt("buff-duration-seconds") * 20;
        buffType = config.getString("buff-type", "WATER_BREATHING");
        cleanupIntervalTicks = config.getInt("cleanup-interval-seconds") * 20;
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();
        
        if (to == null) return;
        
        Block block = to.getBlock();
        
        // Check if player is in water
        if (!block.getType().name().contains("WATER")) {
            handleExitWater(player);
            return;
        }
        
        // Check if player is swimming or in water
        if (!player.isSwimming() && !player.isInWater()) {
            return;
        }
        
        UUID playerId = player.getUniqueId();
        long blockHash = hashLocation(block.getLocation());
        long currentTime = Bukkit.getCurrentTick();
        
        // Initialize player data structures if needed
        Map<Long, Long> memories = playerWaterMemory.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
        Set<Long> currentBlocks = playerCurrentSwimBlocks.computeIfAbsent(playerId, k -> new HashSet<>());
        
        // Check if this location was recently visited
        if (!currentBlocks.contains(blockHash) && memories.containsKey(blockHash)) {
            long lastVisitTime = memories.get(blockHash);
            long timeSinceVisit = currentTime - lastVisitTime;
            
            // A hit refreshes the timestamp. An expired entry stays until cleanup removes it or
            // the threshold loop below stamps it again.
            if (timeSinceVisit < memoryDurationTicks) {
                // Inter-swim memory detected!
                triggerMemoryEffect(player, block.getLocation());
                
                // Update last visit time
                memories.put(blockHash, currentTime);
            }
        }
        
        // Add to current swim session
        if (!currentBlocks.contains(blockHash)) {
            currentBlocks.add(blockHash);
            
            // If swim distance reaches minimum, mark all current blocks as memorized
            int distance = playerSwimDistance.merge(playerId, 1, Integer::sum);
            // From the threshold onward, each new block stamps every session block with the
            // current tick. With a minimum of 5, the fifth distinct block is the first time all
            // five are memorized.
            if (distance >= minSwimDistance) {
                for (Long hash : currentBlocks) {
                    memories.put(hash, currentTime);
                }
            }
        }
    }
    
    private void handleExitWater(Player player) {
        UUID playerId = player.getUniqueId();
        
        // Clear current swim session
        playerCurrentSwimBlocks.remove(playerId);
        playerSwimDistance.remove(playerId);
    }
    
    /**
     * The runnable runs on the main thread, at the earliest on the next tick, using the captured
     * player and location.
     */
    private void triggerMemoryEffect(Player player, Location location) {
        // Run on main thread for particle effects and potion effects
        new BukkitRunnable() {
            @Override
            public void run() {
                // Spawn memory particles
                spawnParticles(location);
                
                // Apply configured buff
                applyBuff(player);
            }
        }.runTask(this);
    }
    
    private void spawnParticles(Location location) {
        // Adding 0.5 on each axis centres the effect in the block.
        Location particleLoc = location.clone().add(0.5, 0.5, 0.5);
        
        // Create a subtle particle effect
        for (int i = 0; i < particleIntensity; i++) {
            // Each offset falls between -0.25 and 0.25.
            double offsetX = (Math.random() - 0.5) * 0.5;
            double offsetY = (Math.random() - 0.5) * 0.5;
            double offsetZ = (Math.random() - 0.5) * 0.5;
            
            // Bubble particles
            particleLoc.getWorld().spawnParticle(
                Particle.BUBBLE,
                particleLoc.clone().add(offsetX, offsetY, offsetZ),
                1,
                0, 0, 0,
                0
            );
            
            // Colored dust particle for visibility
            particleLoc.getWorld().spawnParticle(
                Particle.DUST,
                particleLoc.clone().add(offsetX, offsetY, offsetZ),
                1,
                0, 0, 0,
                0,
                new Particle.DustOptions(
                    Color.fromRGB(64, 224, 208), // Turquoise
                    0.8f
                )
            );
        }
    }
    
    private void applyBuff(Player player) {
        PotionEffectType effectType;
        
        // Any configured value other than DOLPHINS_GRACE, in any letter case, falls back to water
        // breathing.
        if (buffType.equalsIgnoreCase("DOLPHINS_GRACE")) {
            effectType = PotionEffectType.DOLPHINS_GRACE;
        } else {
            effectType = PotionEffectType.WATER_BREATHING;
        }
        
        // Only apply if the effect is missing or has less than half the buff duration left
        PotionEffect currentEffect = player.getPotionEffect(effectType);
        // Integer division. With a 200-tick buff, it is reapplied only when missing or when fewer
        // than 100 ticks remain.
        if (currentEffect == null || currentEffect.getDuration() < buffDuration / 2) {
            player.addPotionEffect(new PotionEffect(
                effectType,
                buffDuration,
                0, // Level 1
                true, // Ambient
                false, // Show particles
                true // Show icon
            ));
        }
    }
    
    /**
     * Creates a hash for a location based on world UUID, X, Y, Z coordinates
     */
    private long hashLocation(Location location) {
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        UUID worldId = location.getWorld().getUID();
        
        // Folding the world UUID keeps equal coordinates in different worlds apart. The
        // multiply-by-31 arithmetic wraps on overflow, so distinct blocks can share a key.
        long hash = worldId.getMostSignificantBits() ^ worldId.getLeastSignificantBits();
        hash = hash * 31 + x;
        hash = hash * 31 + y;
        hash = hash * 31 + z;
        
        return hash;
    }
    
    /**
     * Cleanup task to remove expired memories and free up memory
     */
    private void cleanupExpiredMemories() {
        long currentTime = Bukkit.getCurrentTick();
        
        for (Map.Entry<UUID, Map<Long, Long>> entry : playerWaterMemory.entrySet()) {
            Map<Long, Long> memories = entry.getValue();
            Iterator<Map.Entry<Long, Long>> iterator = memories.entrySet().iterator();
            
            while (iterator.hasNext()) {
                Map.Entry<Long, Long> memoryEntry = iterator.next();
                long lastVisitTime = memoryEntry.getValue();
                long timeSinceVisit = currentTime - lastVisitTime;
                
                // Remove if expired
                if (timeSinceVisit > memoryDurationTicks) {
                    iterator.remove();
                }
            }
            
            // If player has no more memories, remove their entry
            if (memories.isEmpty()) {
                // Removing by key while iterating a ConcurrentHashMap does not throw.
                playerWaterMemory.remove(entry.getKey());
            }
        }
    }
}
