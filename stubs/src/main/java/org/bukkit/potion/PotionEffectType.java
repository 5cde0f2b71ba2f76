// Stand-in for the Bukkit server: the potion effect the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS
}
