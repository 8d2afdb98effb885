/*
 * Makes fully grown crops near players give off random particles and sounds. onEnable writes the
 * config, loads its six tuning values into fields, then starts a repeating task. Each run scans
 * every world for mature crops in loaded chunks whose centre lies within effectRadius of a player.
 * It then rolls a separate chance for each crop to show particles and to play a sound. The config
 * must be loaded before the task is scheduled, because the interval is read when scheduling.
 */
package com.garmevik.plugin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * isMatureCrop rejects any of these types whose block data is not Ageable.
     */
    private static final Set<Material> CROP_TYPES = EnumSet.of(
            Material.WHEAT,
            Material.CARROTS,
            Material.POTATOES,
            Material.BEETROOTS,
            Material.NETHER_WART
    );

    /**
     * This one generator feeds every roll and offset. The timer runs on the main server thread, so
     * it is never shared across threads.
     */
    private final Random random = new Random();

    private int checkIntervalTicks;
    private double effectRadius;
    private int particleCount;
    private float soundVolume;
    private double particleChance;
    private double soundChance;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // This must run before startCropCheckTask, or checkIntervalTicks would still be 0 when the
        // timer is created.
        loadConfiguration();
        startCropCheckTask();
        getLogger().info("CropWhispers has been enabled! Your crops will now whisper when ready.");
    }

    @Override
    public void onDisable() {
        getLogger().info("CropWhispers has been disabled.");
    }

    private void loadConfiguration() {
        FileConfiguration config = getConfig();

        config.addDefault("check-interval-ticks", 40);
        config.addDefault("effect-radius", 32.0);
        config.addDefault("particle-count", 3);
        config.addDefault("sound-volume", 0.3);
        config.addDefault("particle-chance", 0.15);
        config.addDefault("sound-chance", 0.05);

        // Copying defaults and then saving writes any missing keys back to config.yml, so the file
        // always shows all six settings.
        config.options().copyDefaults(true);
        saveConfig();

        checkIntervalTicks = config.getInt("check-interval-ticks", 40);
        effectRadius = config.getDouble("effect-radius", 32.0);
        particleCount = config.getInt("particle-count", 3);
        // The value is cast because World.playSound takes a float volume.
        soundVolume = (float) config.getDouble("sound-volume", 0.3);
        particleChance = config.getDouble("particle-chance", 0.15);
        soundChance = config.getDouble("sound-chance", 0.05);
    }

    private void startCropCheckTask() {
        // The first delay and the period both use checkIntervalTicks; the default of 40 ticks is
        // two seconds at 20 ticks per second.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (World world : Bukkit.getWorlds()) {
                processWorld(world);
            }
        }, checkIntervalTicks, checkIntervalTicks);
    }

    private void processWorld(World world) {
        // The list is rebuilt on each run, so no crop state is kept between runs.
        List<Block> matureCrops = new ArrayList<>();

        for (Chunk chunk : world.getLoadedChunks()) {
            // Chunks are filtered first because a scan reads every block in the column, which is
            // 16*16*384 = 98304 blocks for a world from -64 to 320.
            if (hasNearbyPlayers(chunk, world)) {
                findMatureCropsInChunk(chunk, matureCrops);
            }
        }

        for (Block crop : matureCrops) {
            // The two rolls are independent, so with defaults a crop shows particles on about 15%
            // of runs, a sound on 5%, and both on about 0.75%.
            if (random.nextDouble() < particleChance) {
                spawnParticles(crop);
            }
            if (random.nextDouble() < soundChance) {
                playSound(crop);
            }
        }
    }

    private boolean hasNearbyPlayers(Chunk chunk, World world) {
        // Chunk center in block coordinates
        // Shifting by 4 turns a chunk index into its first block coordinate; adding 8 gives the
        // center, so chunk X -2 yields -32 + 8 = -24.
        int chunkCenterX = (chunk.getX() << 4) + 8;
        int chunkCenterZ = (chunk.getZ() << 4) + 8;

        // The squared horizontal distance is compared with the squared radius, and Y is ignored; a
        // player at (0,0) against centre (-24,8) gives 576+64=640 <= 1024, so the chunk qualifies.
        return world.getPlayers().stream().anyMatch(player -> {
            Location loc = player.getLocation();
            double dx = loc.getX() - chunkCenterX;
            double dz = loc.getZ() - chunkCenterZ;
            return (dx * dx + dz * dz) <= (effectRadius * effectRadius);
        });
    }

    private void findMatureCropsInChunk(Chunk chunk, List<Block> matureCrops) {
        // minY is inclusive and maxY exclusive, matching the loop bounds.
        int minY = chunk.getWorld().getMinHeight();
        int maxY = chunk.getWorld().getMaxHeight();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y < maxY; y++) {
                    Block block = chunk.getBlock(x, y, z);
                    // The type check comes first, so block data is only read for crop materials.
                    if (CROP_TYPES.contains(block.getType()) && isMatureCrop(block)) {
                        matureCrops.add(block);
                    }
                }
            }
        }
    }

    private boolean isMatureCrop(Block block) {
        if (block.getBlockData() instanceof Ageable ageable) {
            // A crop counts only at its full age.
            return ageable.getAge() >= ageable.getMaximumAge();
        }
        return false;
    }

    private void spawnParticles(Block crop) {
        // Adding 0.5 moves the block corner to the block centre.
        Location loc = crop.getLocation().add(0.5, 0.5, 0.5);
        World world = crop.getWorld();

        for (int i = 0; i < particleCount; i++) {
            // The X and Z offsets fall in [-0.25, 0.25) and the Y offset in [0, 0.3), so particles
            // stay over the crop.
            double offsetX = (random.nextDouble() - 0.5) * 0.5;
            double offsetY = random.nextDouble() * 0.3;
            double offsetZ = (random.nextDouble() - 0.5) * 0.5;

            Location particleLoc = loc.clone().add(offsetX, offsetY, offsetZ);

            world.spawnParticle(
                    Particle.HAPPY_VILLAGER,
                    particleLoc,
                    1,
                    0.1, 0.2, 0.1,
                    0.01
            );

            // On half the iterations an extra particle is added, so the default particleCount of 3
            // spawns about 4.5 particles on average.
            if (random.nextBoolean()) {
                world.spawnParticle(
                        Particle.END_ROD,
                        particleLoc,
                        1,
                        0.05, 0.1, 0.05,
                        0.005
                );
            }
        }
    }

    private void playSound(Block crop) {
        Location loc = crop.getLocation().add(0.5, 0.5, 0.5);
        World world = crop.getWorld();

        Sound[] sounds = {
                Sound.BLOCK_GRASS_STEP,
                Sound.BLOCK_AZALEA_LEAVES_STEP,
                Sound.BLOCK_FLOWERING_AZALEA_STEP,
                Sound.BLOCK_AMETHYST_BLOCK_CHIME,
                Sound.BLOCK_DECORATED_POT_STEP
        };

        Sound selectedSound = sounds[random.nextInt(sounds.length)];
        // The pitch falls in [1.2, 1.8), which keeps each sound above its normal pitch.
        float pitch = 1.2f + (random.nextFloat() * 0.6f);

        world.playSound(loc, selectedSound, soundVolume, pitch);
    }
}
