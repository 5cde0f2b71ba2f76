// Stand-in for the Bukkit server: the effects the plug-in plays.
package org.bukkit;

public enum Effect {
    MOBSPAWNER_FLAMES, SMOKE, EXTINGUISH, GHAST_SHOOT
}
