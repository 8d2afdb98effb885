// Stand-in for the Paper server API: the one world, its blocks kept in a map (what is unset is air),
// its weather and time; particles, sounds and spawned mobs are printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Every world here reports the NORMAL environment and fixed heights from -64 to 320, whereas Paper
 * gives each world its own environment and height range; particles, sounds and spawned mobs are
 * only printed, and spawnEntity returns nothing, whereas Paper's returns the new entity.
 */
public class World {
    public enum Environment { NORMAL }

    private record Pos(int x, int y, int z) {
    }

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private boolean storm;
    private long time;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Environment getEnvironment() {
        return Environment.NORMAL;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public boolean isClearWeather() {
        return !storm;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time % 24000;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(new Pos(x, y, z));
        return data != null ? data : Material.AIR.createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(new Pos(x, y, z));
        } else {
            blocks.put(new Pos(x, y, z), data);
        }
    }

    /** The y of the highest block that is not air, or the bottom of the world where there is none. */
    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getBlockData(x, y, z).getMaterial().isAir()) {
            y--;
        }
        return y;
    }

    /** The chunks that hold a block or a player. */
    public Chunk[] getLoadedChunks() {
        // Paper lists the chunks the server actually has loaded; here a chunk counts as loaded
        // only if it holds a set block or a player stands in it.
        Set<List<Integer>> loaded = new LinkedHashSet<>();
        blocks.keySet().forEach(p -> loaded.add(List.of(p.x() >> 4, p.z() >> 4)));
        players.forEach(p -> loaded.add(List.of(p.getLocation().getBlockX() >> 4, p.getLocation().getBlockZ() >> 4)));
        return loaded.stream().map(c -> new Chunk(this, c.get(0), c.get(1))).toArray(Chunk[]::new);
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double extra) {
        spawnParticle(particle, at, count, dx, dy, dz, extra, null);
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz,
            Particle.DustOptions data) {
        spawnParticle(particle, at, count, dx, dy, dz, 0, data);
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double extra,
            Particle.DustOptions data) {
        Bukkit.server.print("particle " + particle + " " + at + " count=" + count + (data == null ? "" : " " + data));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        Bukkit.server.print(String.format(Locale.ROOT, "sound %s %s volume=%.2f pitch=%.2f", sound, at, volume, pitch));
    }

    public void spawnEntity(Location at, EntityType type) {
        Bukkit.server.print("spawn " + type + " " + at);
    }
}
