// Stand-in for the Paper server API: a view of one block of the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material type) {
        world.setBlockData(x, y, z, type.createBlockData());
    }

    /** 15 where no block but air stands above, else 0. */
    public int getLightFromSky() {
        return world.getHighestBlockYAt(x, z) <= y ? 15 : 0;
    }
}
