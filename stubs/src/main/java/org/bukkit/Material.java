// Stand-in for the Bukkit server: the block materials the plug-in and the console use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, GLOWSTONE, OBSIDIAN, DIAMOND_BLOCK, GOLD_BLOCK, IRON_BLOCK, EMERALD_BLOCK;

    /** The material of that name, or null for an unknown name. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
