// Stand-in for the Bukkit server: its worlds, plugin manager, scheduler and console log.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final Logger logger = Logger.getAnonymousLogger();

    public Server() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                // Records print as "[LEVEL] message" on standard output, without the plug-in name
                // prefix that Bukkit's plug-in loggers add.
                System.out.println("[" + r.getLevel() + "] " + r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public World loadWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Logger getLogger() {
        return logger;
    }
}
