/*
 * Runs a Bukkit plugin that lets each player build teleport stations: a standing spot with
 * glowstone one block below and obsidian two blocks above, keyed by the material of the block
 * three above. Block place and break listeners register or unregister stations in a per-player map
 * from key material to location, and punish breaking a station the breaker does not own. The move
 * listener sends a player who steps onto a station to their own station whose key matches the item
 * in hand. Each jump leaves a short-lived wormhole at the departure spot, which a repeating task
 * animates and ages out. The station map is read from a flat file on enable and written back
 * periodically, on world save and on disable, but only when it has changed.
 */
package com.alrovex.teleport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Teleport extends JavaPlugin implements Listener {
    /**
     * Player name to key material to normalized standing location, so a player has at most one
     * station per key material.
     */
    private HashMap<String, HashMap<Material, Location>> playerteleports = new HashMap<String, HashMap<Material, Location>>();
    /**
     * Last block each online player was seen in, used to detect moving into a new block; its keys
     * also decide whose stations smokify marks with smoke.
     */
    private HashMap<Player, Block> checked = new HashMap<Player, Block>();
    /**
     * Wormhole does not override equals, so removing one needs the exact instance that getWormhole
     * finds.
     */
    private Set<Wormhole> wormholes = new HashSet<Wormhole>();
    /**
     * Set by each add or remove of a station entry and cleared after a successful write, so idle
     * periodic saves skip the file.
     */
    private boolean changedSinceWrite = false;
	public static final String storagefile = "teleportstation.dat";

    public void onEnable() {
        loadTeleportInfo();
        getServer().getPluginManager().registerEvents(this, this);
        // The effects task starts after 50 ticks and repeats every 10 ticks, so a wormhole created
        // with age 20 lasts about 200 ticks.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, 
        	new Runnable() {
        		public void run() {
        			smokify();
        		}
        	}, 50, 10);
        // Autosave every 6000 ticks, which is five minutes at the normal 20 ticks per second.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, 
	        new Runnable() {
	        	public void run() {
	        		saveTeleportInfo();
	        	}
	        }, 6000, 6000);
    }
    
    public void onDisable() {
        // Tasks are cancelled before the final save so none of them fire after the plugin is
        // disabled.
        getServer().getScheduler().cancelTasks(this);
        saveTeleportInfo();
    }
    
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("teleportstation")) {
			// A missing subcommand becomes the empty string, which matches neither option and
			// falls through to the usage message.
			String arg = (args.length == 0) ? "" : args[0];
			if (arg.equalsIgnoreCase("cheat")) {
				if (sender instanceof Player) {
					Player p = (Player)sender;
					// Builds a station frame around the sender, with obsidian two blocks above the
					// feet block and glowstone just below it. addTeleport then reads whatever
					// block already sits three above as the key, and if that block is air nothing
					// is registered.
					Location locabove = p.getLocation().clone().add(0, 2, 0);
					Location locbelow = p.getLocation().clone().add(0, -1, 0);
					Block above = locabove.getBlock();
					Block below = locbelow.getBlock();
					above.setType(Material.OBSIDIAN);
					below.setType(Material.GLOWSTONE);
					Location effect = p.getLocation().clone();
					effect.getWorld().playEffect(effect, Effect.MOBSPAWNER_FLAMES, 0);
					effect.add(0, 1, 0);
					effect.getWorld().playEffect(effect, Effect.MOBSPAWNER_FLAMES, 0);
					addTeleport(p, p.getLocation());
				}
				return true;
			} else if (arg.equalsIgnoreCase("uncheat")) {
				if (sender instanceof Player) {
					Player p = (Player)sender;
					Location locabove = p.getLocation().clone().add(0, 2, 0);
					Location locbelow = p.getLocation().clone().add(0, -1, 0);
					Block above = locabove.getBlock();
					Block below = locbelow.getBlock();
					// The station is only unregistered when the sender owns it, but the frame
					// blocks are reset either way.
					if (isOurTeleport(p, p.getLocation())) {
						removeTeleport(p, p.getLocation());
					}
					above.setType(Material.AIR);
					below.setType(Material.STONE);
				} 
				return true;
			}
			sender.sendMessage("Usage: /teleportstation [cheat|uncheat]");
		} else if (cmd.getName().equalsIgnoreCase("teleportstations")) {
			// Console with no argument lists every known player, a player with no argument sees
			// only their own stations, and an explicit name overrides both.
			Set<String> players = playerteleports.keySet();
			if (args.length > 0) {
				players = new HashSet<String>();
				players.add(args[0]);
			} else if (sender instanceof Player) {
				players = new HashSet<String>();
				players.add(sender.getName());
			}
			for (String playername : players) {
				StringBuffer response = new StringBuffer();
				HashMap<Material, Location> materials = playerteleports.get(playername);
				if (materials != null) {
					Material[] keys = materials.keySet().toArray(new Material[0]);
					// Enum sorting follows declaration order, not the alphabetical order of the
					// names.
					Arrays.sort(keys);
					for (int i = 0; i < keys.length; i++) {
						if (i > 0) {
							response.append(", ");
						}
						response.append(keys[i].name());
					}
				}
				// This also covers a player whose map is left empty after all of their stations
				// were removed.
				if (response.length() == 0) {
					response.append("None known");
				}
				sender.sendMessage("Teleport station materials for " + playername + ":\n  " + response.toString());
				
			}

			return true;
		} else {
			sender.sendMessage("Unused command " + cmd.getName());
		}
		return true;
	}

    /**
     * Snaps to the block corner and drops yaw and pitch, so locations compare equal with stored
     * ones; getBlockX floors, so x 12.7 becomes 12 and -3.2 becomes -4.
     */
    public Location normalize(Location l) {
        return new Location(l.getWorld(), l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }
    
    public void smokify() {
        // Only players present in checked, that is online players who have moved since joining,
        // get smoke over their stations, with a 40% chance per station on each run.
        for (Player p : checked.keySet()) {
            HashMap<Material, Location> materials = playerteleports.get(p.getName());
            if (materials != null) {
                for (Location loc : materials.values()) {
                    if (Math.random() < 0.4) {
                        loc.getWorld().playEffect(loc, Effect.SMOKE, 4);
                        Location l2 = loc.clone().add(0, 1, 0);
                        l2.getWorld().playEffect(l2, Effect.SMOKE, 4);
                    }
                }
            }
        }
        
        Iterator<Wormhole> it = wormholes.iterator();
        while (it.hasNext()) {
            Wormhole w = it.next();
            Location loc = w.getLocation();
            // Flames land randomly on either the wormhole block or the block above it, giving a
            // flickering column.
            if (Math.random() < 0.5) {
                loc = loc.clone().add(0, 1, 0);
            }
            loc.getWorld().playEffect(loc, Effect.MOBSPAWNER_FLAMES, 0);
            // Aging happens here, one step per effects run, and removing through the iterator
            // avoids a concurrent modification error.
            if (w.tick()) {
                it.remove();
            }
        }
    }
    
    /**
     * Both ends are normalized so that getWormhole's equals test matches the player's normalized
     * block position. An existing wormhole at the spot is replaced, which resets its lifetime to
     * 20 runs.
     */
    public void addWormhole(Location loc, Location go) {
        loc = normalize(loc);
        go = normalize(go);
        Wormhole w = new Wormhole(20, loc, go);
        Wormhole exists = getWormhole(loc);
        if (exists != null) {
            wormholes.remove(exists);
        }
        wormholes.add(w);
    }
    
    public Wormhole getWormhole(Location loc) {
        for (Wormhole w : wormholes) {
            if (w.getLocation().equals(loc)) {
                return w;
            }
        }
        return null;
    }
    
    /**
     * loc is the block the player stands in, and the frame requires glowstone at y-1 and obsidian
     * at y+2. The key block at y+3 is not checked here.
     */
    public boolean isTeleport(Location loc) {
        Location locbelow = loc.clone().add(0, -1, 0);
        Location locabove = loc.clone().add(0, 2, 0);
        Block below = locbelow.getBlock();
        Block above = locabove.getBlock();
        if (below.getType() == Material.GLOWSTONE && above.getType() == Material.OBSIDIAN) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isOurTeleport(Player p, Location loc) {
        loc = normalize(loc);
        // Check if above  is air
        Material m = loc.clone().add(0, 3, 0).getBlock().getType();
        // A frame without a key block was never registered, so anyone may treat it as their own.
        if (m == Material.AIR) {
            return true;
        }
        // Check if loc is known
        HashMap<Material, Location> materials = playerteleports.get(p.getName());
        if (materials == null) {
            return false;
        }
        // Otherwise ownership means this exact normalized location is what the player stored for
        // that key material, and equals against a missing entry gives false.
        if (loc.equals(materials.get(m))) {
            return true;
        } else {
            return false;
        }
    }
    
	public void addTeleport(Player p, Location loc) {
        // The key material is read from the world three blocks above the standing spot.
        addTeleport(p, loc, loc.clone().add(0, 3, 0).getBlock().getType());
    }
    
	public void addTeleport(Player p, Location l, Material m) {
        final Location loc = normalize(l);
        try {
            // An air key means an unkeyed frame, which is not recorded.
            if (m == Material.AIR) {
                return;
            }
            HashMap<Material, Location> materials = playerteleports.get(p.getName());
            if (materials == null) {
                materials = new HashMap<Material, Location>();
                playerteleports.put(p.getName(), materials);
            }
            // A second station with the same key is rejected instead of overwriting the first.
            if (!materials.containsKey(m)) {
                materials.put(m, loc);
                changedSinceWrite = true;
            } else {
                // With delay 0 this runs on the next tick, after the triggering event has
                // finished. It then pops the key block as a drop, which leaves the duplicate frame
                // unkeyed.
                getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                        public void run() {
                            Block keyblock = loc.clone().add(0, 3, 0).getBlock();
                            keyblock.breakNaturally();
                            loc.getBlock().getWorld().playEffect(loc, Effect.EXTINGUISH, 0);
                            p.sendMessage("You already have a teleport station of type " + m.name());
                        }
                    }, 0);
            }
        } catch (Exception e) {
            getLogger().info("Attempted to remove somebody else's teleporter");
        }
    }
    
	public void removeTeleport(Player p, Location loc) {
        // Unlike addTeleport this keeps fractional coordinates, but only the key material is used
        // for the lookup, not the position.
        loc = new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ());
        HashMap<Material, Location> materials = playerteleports.get(p.getName());
        if (materials == null) {
            return;
        }
        // This reads the key before the block actually disappears, because BlockBreakEvent fires
        // while the broken block is still in place.
        Material m = loc.clone().add(0, 3, 0).getBlock().getType();
        if (materials.containsKey(m)) {
            materials.remove(m);
            changedSinceWrite = true;
            loc.getWorld().playEffect(loc, Effect.EXTINGUISH, 0);
        }
    }
    
    /**
     * Runs at NORMAL so that a cancellation here is seen by the MONITOR handler below, which then
     * skips unregistering. The broken block is mapped back to a standing spot: obsidian sits 2
     * above that spot and glowstone 1 below it.
     */
    @EventHandler(priority = EventPriority.NORMAL)  
    public void checkBlockBreak(BlockBreakEvent evt) {
        Block b = evt.getBlock();
        Material m = b.getType();
        Location loc = null;
        boolean bad = false;
        if (m == Material.OBSIDIAN) {
            loc = b.getLocation().clone().add(0, -2, 0);
        } else if (m == Material.GLOWSTONE) {
            loc = b.getLocation().clone().add(0, 1, 0);
        }
        if (loc != null) {
            if (isTeleport(loc)) {
                if (!isOurTeleport(evt.getPlayer(), loc)) {
                    bad = true;
                }
            }
        }
        // The key-block offset is checked as well, since a key may itself be obsidian or
        // glowstone, in which case the first test looks at the wrong spot.
        if (!bad) {
            loc = b.getLocation().clone().add(0, -3, 0);
            if (isTeleport(loc)) {
                if (!isOurTeleport(evt.getPlayer(), loc)) {
                    bad = true;
                }
            }
        }
        // loc still points at whichever spot failed, and lightning strikes there; the breaker
        // takes 6 damage points, which is three hearts.
        if (bad) {
            evt.setCancelled(true);
            loc.getWorld().strikeLightningEffect(loc);
            evt.getPlayer().damage(6);
            return;
        }
        
    }
    
    /**
     * MONITOR runs last, after checkBlockBreak and other plugins have had their chance to cancel
     * the break.
     */
    @EventHandler(priority = EventPriority.MONITOR)  
    public void onBlockBreak(BlockBreakEvent evt) {
        if (evt.isCancelled()) {
            return;
        }
        Block b = evt.getBlock();
        Material m = b.getType();
        Location loc = null;
        if (m == Material.OBSIDIAN) {
            loc = b.getLocation().clone().add(0, -2, 0);
        } else if (m == Material.GLOWSTONE) {
            loc = b.getLocation().clone().add(0, 1, 0);
        }
        if (loc != null) {
            if (isTeleport(loc)) {
                removeTeleport(evt.getPlayer(), loc);
            }
        }
        // The key block may itself be obsidian or glowstone.
        loc = b.getLocation().clone().add(0, -3, 0);
        if (isTeleport(loc)) {
            removeTeleport(evt.getPlayer(), loc);
        }
    }
    
    
    /**
     * A frame completed in any order gets registered, because placing obsidian, glowstone or the
     * key block each tests the matching standing spot.
     */
    @EventHandler(priority = EventPriority.MONITOR)  
    public void onBlockPlace(BlockPlaceEvent evt) {
        Block b = evt.getBlockPlaced();
        Material m = b.getType();
        if (m == Material.OBSIDIAN) {
            if (isTeleport(b.getLocation().clone().add(0, -2, 0))) {
                addTeleport(evt.getPlayer(), b.getLocation().clone().add(0, -2, 0));
            }
        } else if (m == Material.GLOWSTONE) {
            if (isTeleport(b.getLocation().clone().add(0, 1, 0))) {
                addTeleport(evt.getPlayer(), b.getLocation().clone().add(0, 1, 0));
            }
        }
        if (isTeleport(b.getLocation().clone().add(0, -3, 0))) {
            addTeleport(evt.getPlayer(), b.getLocation().clone().add(0, -3, 0));
        }
    }
    
    @EventHandler  
    public void onPlayerTeleport(PlayerTeleportEvent evt) {
        // This applies to any teleport with cause PLUGIN, including those from other plugins, and
        // gives the destination the player's current facing.
        if (evt.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            Location go = evt.getTo();
            Player p = evt.getPlayer();
            go.setYaw(p.getLocation().getYaw());
            go.setPitch(p.getLocation().getPitch());
            evt.setTo(go);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)  
    public void onPlayerMove(PlayerMoveEvent evt) {
        Player p = evt.getPlayer();
        Block b = p.getLocation().getBlock();
        // A first move only records the block, so joining while standing on a station does not
        // fire it.
        if (!checked.containsKey(evt.getPlayer())) {
            checked.put(p, b);
        }
        if (!checked.get(p).equals(b)) {
            // Moved to a new block
            Location go = null;
            Location ploc = normalize(p.getLocation());
            if (isTeleport(ploc)) {
                // The held item's material selects which of the player's stations is the target;
                // an item with no matching station gives null and falls through to the wormhole
                // check.
                Material m = p.getItemInHand().getType();
                HashMap<Material, Location> materials = playerteleports.get(p.getName());
                go = (materials == null) ? null : materials.get(m);
            } 
            if (go == null) {
                Wormhole w = getWormhole(ploc);
                // Wormholes are not tied to a player, so anyone stepping in follows the previous
                // jumper.
                if (w != null) {
                    go = w.getDestination();
                }
            } 
            if (go != null) {
                PotionEffect blindness = new PotionEffect(PotionEffectType.BLINDNESS, 30, 1);
                p.addPotionEffect(blindness);
                // The departure spot is taken before the teleport so that the wormhole is left
                // behind rather than placed at the arrival point.
                Location loc = p.getLocation();
                // Teleportation!
                go.getWorld().loadChunk(go.getBlockX() >> 4, go.getBlockZ() >> 4);
                // Adding 0.5 centres the player in the block, since go holds the block's corner.
                Location goloc = go.clone().add(0.5, 0, 0.5);
                p.teleport(goloc, PlayerTeleportEvent.TeleportCause.PLUGIN);
                Location effect = go.clone();
                effect.getWorld().playEffect(effect, Effect.MOBSPAWNER_FLAMES, 0);
                effect.add(0, 1, 0);
                effect.getWorld().playEffect(effect, Effect.MOBSPAWNER_FLAMES, 0);
                effect.getWorld().playEffect(effect, Effect.GHAST_SHOOT, 0);
                // Recording the arrival block as last seen keeps the next move event from firing
                // the destination station straight back.
                b = go.getBlock();
                addWormhole(loc, go);
            }   
            // Updated after every block change, so each block triggers once per entry.
            checked.put(p, b);
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)  
    public void onPlayerQuit(PlayerQuitEvent evt) {
        checked.remove(evt.getPlayer());
    }
    
    @EventHandler(priority = EventPriority.MONITOR)  
    public void onWorldSave(WorldSaveEvent evt) {
        getLogger().info("Caught world save event... saving...");
        saveTeleportInfo();
    }
    
	public void loadTeleportInfo() {
		// Load saved teleport positions
        int count = 0;
		// Each line reads name,material,world,x,y,z, and character 7 in the name stands for a
		// comma that was escaped on save.
		try (FileReader fr = new FileReader(storagefile);
				BufferedReader br = new BufferedReader(fr)) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] parts = line.split(",");
                parts[0] = parts[0].replace((char)7, ',');
				Material m = Material.getMaterial(parts[1]);
				HashMap<Material, Location> materials = playerteleports.get(parts[0]);
				if (materials == null) {
					materials = new HashMap<Material, Location>();
					playerteleports.put(parts[0], materials);
				}
				// Coordinates come back as whole block values, which matches the normalized form
				// stored at runtime.
				Location loc = new Location(getServer().getWorld(parts[2]), Double.parseDouble(parts[3]), Double.parseDouble(parts[4]), Double.parseDouble(parts[5]));
				materials.put(m, loc);
                count++;
			}            
			getServer().getLogger().info("Loaded " + count + " teleport(s)");
		} catch (IOException e) {
			// A missing file on first start lands here and leaves the map empty.
			getServer().getLogger().info("Could not load existing teleports: " + e); 
		}
	}
	
	public void saveTeleportInfo() {
		// Nothing is written when no station has changed since the last successful write.
		if (!changedSinceWrite) 
			return;
		try { 
			FileWriter fw = new FileWriter(storagefile);
			for (String s : playerteleports.keySet()) {
				HashMap<Material, Location> materials = playerteleports.get(s);
                // Commas in player names are swapped for character 7, so splitting on load still
                // yields six fields.
                s = s.replace(',', (char)7);
				for (Material m : materials.keySet()) {
					Location loc = materials.get(m);
					fw.write(s + "," + m.name() + "," + loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + "\n");
				}
			}
			fw.close();
            // Cleared only after close succeeds, so a failed write leaves the flag set and the
            // next save tries again.
            changedSinceWrite = false;
		} catch (IOException e) {
			getServer().getLogger().info("Could not write teleport file: " + e);
		}
	}

}
