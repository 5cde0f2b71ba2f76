// Stand-in for the Bukkit server: a player in a world. It prints what the player would see or
// feel.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class Player extends CommandSender {
    private final Server server;
    private Location location;
    private double health = 20;
    private ItemStack hand = new ItemStack(Material.AIR);

    public Player(Server server, String name, Location location) {
        super(name);
        this.server = server;
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    /** Puts the player there, as the server does when the player walks. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public ItemStack getItemInHand() {
        return hand;
    }

    public void setItemInHand(ItemStack item) {
        hand = item;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + getName() + "] " + message);
    }

    public void damage(double amount) {
        health -= amount;
        System.out.println(getName() + " took " + amount + " damage, health " + health);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        System.out.println(getName() + " gets " + effect.getType() + " for " + effect.getDuration() + " ticks");
        return true;
    }

    /** Fires a PlayerTeleportEvent and, unless it is cancelled, moves the player to its getTo(). */
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, to, cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(event.getTo());
        Location l = location;
        System.out.println(getName() + " teleported to " + l.getWorld().getName() + " " + l.getX() + "," + l.getY()
                + "," + l.getZ() + " yaw " + l.getYaw() + " pitch " + l.getPitch());
        return true;
    }
}
