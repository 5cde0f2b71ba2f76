// Stand-in for the Bukkit server: one block position in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public boolean breakNaturally() {
        // Nothing drops here, unlike Bukkit, which drops the items that a player's digging would
        // give.
        setType(Material.AIR);
        return true;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).getLocation().equals(getLocation());
    }

    @Override
    public int hashCode() {
        return getLocation().hashCode();
    }
}
