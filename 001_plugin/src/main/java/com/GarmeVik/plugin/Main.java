/*
 * Draws a fading coloured dust pulse on each ore block near a stone-like block a player breaks. On
 * enable it writes missing config defaults and reads the scan radius. It then fills the ore table
 * from the per-ore enabled flags, fixes the set of stone types, and registers itself as the
 * block-break listener last, so the handler only runs once both tables are filled. Each ore the
 * handler finds gets its own repeating task that spawns particles every 2 ticks and cancels itself
 * when that ore's duration runs out.
 */
package com.GarmeVik.plugin;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

    /**
     * Half-width of the scanned cube, read once at enable. A radius of 4 scans 9 x 9 x 9 = 729
     * positions, minus the centre, so 728 block lookups per qualifying break.
     */
    private int detectionRadius;
    /**
     * Only enabled ores are put here, so a disabled ore's material returns null from get and is
     * skipped by the handler.
     */
    private final Map<Material, OreData> oreRegistry = new EnumMap<>(Material.class);
    /**
     * Gate for the handler: only breaking one of these types starts a scan, so breaking an ore
     * itself never does.
     */
    private final Set<Material> stoneVariants = new HashSet<>();

    /**
     * saveDefaultConfig runs first so getConfig reads the bundled file. loadConfiguration must
     * precede registerOres, which reads the multiplier and ore flags from that config.
     */
    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Load configuration
        loadConfiguration();

        // Register ore types
        registerOres();

        // Register stone variants
        registerStoneVariants();

        // Register events
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("VeinPulse enabled - Mining detection system active!");
    }

    @Override
    public void onDisable() {
        getLogger().info("VeinPulse disabled!");
    }

    private void loadConfiguration() {
        FileConfiguration config = getConfig();

        // Add defaults if missing
        config.addDefault("detection-radius", 4);
        config.addDefault("pulse-duration-multiplier", 1.0);
        config.addDefault("ores.coal.enabled", true);
        config.addDefault("ores.iron.enabled", true);
        config.addDefault("ores.copper.enabled", true);
        config.addDefault("ores.gold.enabled", true);
        config.addDefault("ores.lapis.enabled", true);
        config.addDefault("ores.redstone.enabled", true);
        config.addDefault("ores.emerald.enabled", true);
        config.addDefault("ores.diamond.enabled", true);
        config.addDefault("ores.ancient_debris.enabled", true);

        // copyDefaults plus saveConfig writes any missing keys back to the file and keeps values
        // the file already has.
        config.options().copyDefaults(true);
        saveConfig();

        // A negative radius makes every scan loop run zero times. A radius of 0 leaves only the
        // centre, which is skipped, so either value turns detection off.
        detectionRadius = config.getInt("detection-radius", 4);
    }

    private void registerOres() {
        FileConfiguration config = getConfig();
        // Durations are multiplied then truncated by the int cast: 1.5 turns coal's 4 into 6 and
        // iron's 5 into 7 (7.5). A multiplier of 0 or below gives a duration of 0 or less, so the
        // task cancels on its first run and nothing shows.
        double multiplier = config.getDouble("pulse-duration-multiplier", 1.0);

        // Common ores
        if (config.getBoolean("ores.coal.enabled", true)) {
            OreData coalData = new OreData(
                Color.fromRGB(50, 50, 50),
                3,  // particle count setting
                (int)(4 * multiplier),  // duration in ticks
                5  // size multiplier
            );
            // Stone and deepslate keys share one instance; its fields are final, so no pulse can
            // change what another ore sees.
            oreRegistry.put(Material.COAL_ORE, coalData);
            oreRegistry.put(Material.DEEPSLATE_COAL_ORE, coalData);
        }

        if (config.getBoolean("ores.iron.enabled", true)) {
            OreData ironData = new OreData(
                Color.fromRGB(200, 180, 160),
                4,
                (int)(5 * multiplier),
                8
            );
            oreRegistry.put(Material.IRON_ORE, ironData);
            oreRegistry.put(Material.DEEPSLATE_IRON_ORE, ironData);
        }

        if (config.getBoolean("ores.copper.enabled", true)) {
            OreData copperData = new OreData(
                Color.fromRGB(230, 150, 100),
                4,
                (int)(5 * multiplier),
                8
            );
            oreRegistry.put(Material.COPPER_ORE, copperData);
            oreRegistry.put(Material.DEEPSLATE_COPPER_ORE, copperData);
        }

        // Uncommon ores
        if (config.getBoolean("ores.gold.enabled", true)) {
            OreData goldData = new OreData(
                Color.fromRGB(255, 215, 0),
                6,
                (int)(8 * multiplier),
                12
            );
            oreRegistry.put(Material.GOLD_ORE, goldData);
            oreRegistry.put(Material.DEEPSLATE_GOLD_ORE, goldData);
            // Gold's entry also covers the nether variant, so one config flag switches all three
            // materials.
            oreRegistry.put(Material.NETHER_GOLD_ORE, goldData);
        }

        if (config.getBoolean("ores.lapis.enabled", true)) {
            OreData lapisData = new OreData(
                Color.fromRGB(30, 70, 180),
                6,
                (int)(8 * multiplier),
                12
            );
            oreRegistry.put(Material.LAPIS_ORE, lapisData);
            oreRegistry.put(Material.DEEPSLATE_LAPIS_ORE, lapisData);
        }

        if (config.getBoolean("ores.redstone.enabled", true)) {
            OreData redstoneData = new OreData(
                Color.fromRGB(200, 0, 0),
                6,
                (int)(8 * multiplier),
                12
            );
            oreRegistry.put(Material.REDSTONE_ORE, redstoneData);
            oreRegistry.put(Material.DEEPSLATE_REDSTONE_ORE, redstoneData);
        }

        // Rare valuable ores
        if (config.getBoolean("ores.emerald.enabled", true)) {
            OreData emeraldData = new OreData(
                Color.fromRGB(0, 200, 50),
                8,
                (int)(12 * multiplier),
                18
            );
            oreRegistry.put(Material.EMERALD_ORE, emeraldData);
            oreRegistry.put(Material.DEEPSLATE_EMERALD_ORE, emeraldData);
        }

        if (config.getBoolean("ores.diamond.enabled", true)) {
            OreData diamondData = new OreData(
                Color.fromRGB(100, 220, 255),
                10,
                (int)(15 * multiplier),
                22
            );
            oreRegistry.put(Material.DIAMOND_ORE, diamondData);
            oreRegistry.put(Material.DEEPSLATE_DIAMOND_ORE, diamondData);
        }

        // Super rare
        if (config.getBoolean("ores.ancient_debris.enabled", true)) {
            OreData debrisData = new OreData(
                Color.fromRGB(150, 100, 80),
                12,
                (int)(20 * multiplier),
                28
            );
            oreRegistry.put(Material.ANCIENT_DEBRIS, debrisData);
        }
    }

    /**
     * This list is fixed in code and has no config key, unlike the ores.
     */
    private void registerStoneVariants() {
        stoneVariants.add(Material.STONE);
        stoneVariants.add(Material.DEEPSLATE);
        stoneVariants.add(Material.GRANITE);
        stoneVariants.add(Material.DIORITE);
        stoneVariants.add(Material.ANDESITE);
        stoneVariants.add(Material.TUFF);
        stoneVariants.add(Material.CALCITE);
        stoneVariants.add(Material.COBBLESTONE);
        stoneVariants.add(Material.COBBLED_DEEPSLATE);
        stoneVariants.add(Material.NETHERRACK);
        stoneVariants.add(Material.BASALT);
        stoneVariants.add(Material.BLACKSTONE);
        stoneVariants.add(Material.END_STONE);
        stoneVariants.add(Material.SMOOTH_BASALT);
        stoneVariants.add(Material.DRIPSTONE_BLOCK);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block brokenBlock = event.getBlock();

        // Only trigger if a stone variant is broken
        if (!stoneVariants.contains(brokenBlock.getType())) {
            return;
        }

        Location center = brokenBlock.getLocation();

        // Check blocks within radius
        for (int x = -detectionRadius; x <= detectionRadius; x++) {
            for (int y = -detectionRadius; y <= detectionRadius; y++) {
                for (int z = -detectionRadius; z <= detectionRadius; z++) {
                    // The centre is the broken stone itself, which is never an ore key, so it is
                    // skipped without a lookup.
                    if (x == 0 && y == 0 && z == 0) continue;

                    // clone is needed because Location.add changes the object in place; without it
                    // the offsets would pile up on center across iterations.
                    Block nearby = center.clone().add(x, y, z).getBlock();
                    OreData oreData = oreRegistry.get(nearby.getType());

                    if (oreData != null) {
                        // The offset moves the particles from the block's corner to its centre.
                        // Each ore found starts a separate task, so ten ores in range mean ten
                        // timers.
                        createPulseEffect(nearby.getLocation().add(0.5, 0.5, 0.5), oreData);
                    }
                }
            }
        }
    }

    /**
     * Runs every 2 ticks starting now. A 15-tick diamond pulse runs at ticks 0, 2, ..., 14,
     * spawning 7 times: at 14 the count is 0.
     */
    private void createPulseEffect(Location location, OreData oreData) {
        // The task captures location and oreData and reads them on every run without changing
        // either.
        new BukkitRunnable() {
            int ticks = 0;
            final int maxTicks = oreData.duration;

            @Override
            public void run() {
                // The check uses >= rather than == because ticks steps by 2, and an odd duration
                // would never be hit exactly. Iron's 5 runs at 0, 2 and 4 and cancels at 6.
                if (ticks >= maxTicks) {
                    cancel();
                    return;
                }

                // Calculate intensity - high at start, fades to zero at end. One division, as the
                // share left: 1.0 - 12.0 / 15 gives 0.19999..., which truncates diamond's 2 to 1.
                double intensity = (double) (maxTicks - ticks) / maxTicks;

                // Particle count gets more sparse as it progresses
                int particleCount = (int)(oreData.particleCount * intensity);

                // Truncation can give zero before the end. Coal with 3 particles over 4 ticks
                // spawns 3 at tick 0, then 1 at tick 2 (1.5 truncated), and cancels at tick 4.
                if (particleCount > 0) {
                    // Create dust options with the ore's color
                    Particle.DustOptions dustOptions = new Particle.DustOptions(
                        oreData.color,
                        (float)(oreData.size * 0.15 * intensity)
                    );

                    // Spawn colored dust particles
                    location.getWorld().spawnParticle(
                        Particle.DUST,
                        location,
                        particleCount,
                        0.3, 0.3, 0.3, // spread on each axis
                        0, // extra (speed)
                        dustOptions
                    );
                }

                // Adding the timer period keeps ticks equal to the server ticks elapsed since the
                // first run.
                ticks += 2; // task runs every 2 ticks
            }
        }.runTaskTimer(this, 0L, 2L);
    }

    /**
     * Immutable per-ore pulse settings shared between the registry and every pulse task for that
     * ore.
     */
    private static class OreData {
        final Color color;
        /**
         * Particles spawned at full intensity. Later spawns scale this down.
         */
        final int particleCount;
        /**
         * Lifetime of one pulse in server ticks, already scaled by the config multiplier.
         */
        final int duration;
        /**
         * Turned into dust size as size times 0.15 times intensity, so diamond's 22 starts at 3.3
         * and shrinks as the pulse fades.
         */
        final int size;

        OreData(Color color, int particleCount, int duration, int size) {
            this.color = color;
            this.particleCount = particleCount;
            this.duration = duration;
            this.size = size;
        }
    }
}
