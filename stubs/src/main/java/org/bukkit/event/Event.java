// Stand-in for the Bukkit server: an event that the plugin manager hands to listeners. The
// events that a real server lets handlers cancel use isCancelled and setCancelled.
package org.bukkit.event;

public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
