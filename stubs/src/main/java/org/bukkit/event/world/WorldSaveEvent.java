// Stand-in for the Bukkit server: a world is being saved.
package org.bukkit.event.world;

import org.bukkit.event.Event;

public class WorldSaveEvent extends Event {
}
