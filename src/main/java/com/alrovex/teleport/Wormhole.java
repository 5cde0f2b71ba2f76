/*
 * Holds a departure spot, its destination and a countdown of effects runs, after which the plugin
 * drops it.
 */
package com.alrovex.teleport;

import org.bukkit.Location;

public class Wormhole {
    private int age = 60;
    private Location teleport = null;
    private Location destination = null;
    
    public Wormhole(int age, Location teleport, Location destination) {
        this.age = age;
        this.teleport = teleport;
        this.destination = destination;
    }
    
    public Location getDestination() {
        return destination;
    }
    
    public Location getLocation() {
        return teleport;
    }
    
    /**
     * Returns true once the count reaches zero, so age 20 expires on the twentieth call.
     */
    public boolean tick() {
        age--;
        if (age <= 0) {
            return true;
        }
        return false;
    }
}
