// Stand-in for the Bukkit server: a console server that loads the plug-in from plugin.yml, as
// the real one does, and plays a world's events from lines typed on standard input.
package console;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
    private final Server server = new Server();
    private final World world = server.loadWorld("world");
    private final CommandSender console = new CommandSender("CONSOLE");
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<String, Object> description;
    private final JavaPlugin plugin;

    /** Reads plugin.yml, creates its main class, hands it this server and enables it. */
    public ConsoleServer() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server);
        System.out.println("Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!server.run(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    /** Runs one console line; false at stop. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        PluginManager events = server.getPluginManager();
        switch (w[0]) {
        case "":
            break;
        case "stop":
            return false;
        case "tick":
            server.getScheduler().tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            break;
        case "save-all":
            events.callEvent(new WorldSaveEvent());
            break;
        case "block":
            System.out.println(at(w, 1).getBlock().getType());
            break;
        case "player":
            Player p = players.computeIfAbsent(w[1], name -> new Player(server, name, new Location(world, 0, 64, 0)));
            if (w[2].startsWith("/")) {
                w[2] = w[2].substring(1);
                command(p, w, 2);
            } else if (w[2].equals("move")) {
                Location to = at(w, 3);
                if (w.length > 7) {
                    to.setYaw(Float.parseFloat(w[6]));
                    to.setPitch(Float.parseFloat(w[7]));
                }
                p.setLocation(to);
                // The player is moved before this event fires, and a cancel or a new getTo from a
                // handler is ignored in this stub, unlike Bukkit, where a cancelled move puts the
                // player back and a changed destination is where the player ends up.
                events.callEvent(new PlayerMoveEvent(p, to));
            } else if (w[2].equals("hold")) {
                p.setItemInHand(new ItemStack(Material.valueOf(w[3])));
            } else if (w[2].equals("place")) {
                Block b = at(w, 3).getBlock();
                b.setType(Material.valueOf(w[6]));
                // A cancelled place leaves the block set in this stub, unlike Bukkit, which puts
                // back the block that was there.
                events.callEvent(new BlockPlaceEvent(b, p));
            } else if (w[2].equals("break")) {
                BlockBreakEvent event = new BlockBreakEvent(at(w, 3).getBlock(), p);
                events.callEvent(event);
                if (!event.isCancelled()) {
                    event.getBlock().setType(Material.AIR);
                }
            } else if (w[2].equals("quit")) {
                events.callEvent(new PlayerQuitEvent(p));
                players.remove(w[1]);
            } else {
                System.out.println("Unknown player action " + w[2]);
            }
            break;
        default:
            command(console, w, 0);
        }
        return true;
    }

    /** Disables the plug-in, as the server does at stop. */
    public void stop() {
        // Only onDisable runs here, while Bukkit also cancels the plug-in's scheduled tasks and
        // unregisters its listeners when it disables a plug-in.
        plugin.onDisable();
    }

    private void command(CommandSender sender, String[] w, int at) {
        if (!((Map<?, ?>) description.get("commands")).containsKey(w[at])) {
            sender.sendMessage("Unknown command " + w[at]);
            return;
        }
        // A false return gets the command's usage, which is "/name" when plugin.yml gives none.
        if (!plugin.onCommand(sender, new Command(w[at]), w[at], Arrays.copyOfRange(w, at + 1, w.length))) {
            sender.sendMessage("/" + w[at]);
        }
    }

    private Location at(String[] w, int i) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }
}
