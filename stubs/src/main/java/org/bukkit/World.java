// Stand-in for the Bukkit server: a named world of blocks, AIR where none was set. It prints
// what a player would see.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int x, int y, int z) {
        // Any block never set reads as AIR here, whereas a Bukkit world holds generated terrain.
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public void playEffect(Location loc, Effect effect, int data) {
        System.out.println("effect " + effect + " at " + at(loc));
    }

    public void strikeLightningEffect(Location loc) {
        System.out.println("lightning at " + at(loc));
    }

    public boolean loadChunk(int x, int z) {
        System.out.println("chunk " + x + "," + z + " of " + name + " loaded");
        return true;
    }

    private static String at(Location l) {
        return l.getWorld().getName() + " " + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ();
    }
}
