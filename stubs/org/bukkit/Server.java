// Stand-in for a Spigot or Paper server, not the real host: it loads the plug-in that plugin.yml names and runs
// one input line at a time (README.md), for one player, Steve. Every message and sound is printed and kept.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Object> commands;
    private final JavaPlugin plugin;
    private final CommandSender console = message -> print("[Console] " + message);
    private final UUID steveId = UUID.randomUUID();
    private Location steveLocation = new Location(new World("world"), 0, 64, 0);

    public final Player steve = new Player() {
        public void sendMessage(String message) {
            print("[Steve] " + message);
        }

        public Location getLocation() {
            return steveLocation;
        }

        public UUID getUniqueId() {
            return steveId;
        }

        // Prints the sound and where it plays, unlike Bukkit, where the client plays it and
        // nothing is written to the output.
        public void playSound(Location at, String sound, float volume, float pitch) {
            print("[Steve hears] " + sound + " at " + at.getX() + ", " + at.getY() + ", " + at.getZ()
                    + " in " + at.getWorld().getName());
        }

        // Prints a line, unlike Bukkit, where the client just stops the sound.
        public void stopSound(String sound) {
            print("[Steve stops hearing] " + sound);
        }
    };

    @SuppressWarnings("unchecked")
    public Server(File folder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        commands = (Map<String, Object>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, new File(folder, "plugins/" + name), name);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line = input.readLine();
        while (server.type(line == null ? "stop" : line)) {
            line = input.readLine();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Takes one line as the server's input; false once it was "stop". */
    public boolean type(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        if (line.equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (words[0].equals("tp") && words.length >= 4) {
            Location from = steveLocation;
            Location to = new Location(words.length > 4 ? new World(words[4]) : from.getWorld(),
                    Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            pluginManager.callEvent(new PlayerMoveEvent(steve, from, to));
            steveLocation = to;
        } else if (line.startsWith("/")) {
            dispatch(steve, line.substring(1));
        } else if (!line.isBlank()) {
            dispatch(console, line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        if (!commands.containsKey(words[0])) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void print(String line) {
        output.add(line);
        System.out.println(line);
    }
}
