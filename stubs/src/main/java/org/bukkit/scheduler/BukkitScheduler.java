// Stand-in for the Bukkit server: runs plug-in tasks on the ticks they fall due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    /** A task that runs at tick due, then every period ticks, or once where period is 0. */
    private record Task(JavaPlugin plugin, Runnable run, long due, long period) {
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private long now;
    private int ids;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable run, long delay, long period) {
        tasks.add(new Task(plugin, run, now + Math.max(delay, 1), period));
        return ++ids;
    }

    /** A delay of 0 runs on the next tick. */
    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable run, long delay) {
        return scheduleSyncRepeatingTask(plugin, run, delay, 0);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(t -> t.plugin() == plugin);
    }

    /** Advances the server n ticks, running each task as it falls due. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            now++;
            for (Task t : new ArrayList<Task>(tasks)) {
                if (t.due() <= now && tasks.remove(t)) {
                    if (t.period() > 0) {
                        tasks.add(new Task(t.plugin(), t.run(), now + t.period(), t.period()));
                    }
                    t.run().run();
                }
            }
        }
    }
}
