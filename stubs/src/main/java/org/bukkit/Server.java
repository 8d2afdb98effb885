// Stand-in for the Paper server API, and a console server: not Minecraft. It loads plug-ins by their
// plugin.yml, keeps one world and the players a person joins, runs the tick loop, and takes one action
// a line (see README.md); what happens is printed a line each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final World world = new World("world");
    int currentTick;
    private final File pluginsFolder;
    private final PrintStream out;
    private final StringBuilder printed = new StringBuilder();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender("console", true);

    /** A server whose plug-ins keep their data in folder/plugins and whose lines go to out. */
    public Server(File folder, PrintStream out) {
        this.pluginsFolder = new File(folder, "plugins");
        this.out = out;
        Bukkit.server = this;
    }

    /** Loads each plug-in jar named, then takes actions from standard input until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (String jar : args) {
            URL url = new File(jar).toURI().toURL();
            server.load(new URLClassLoader(new URL[] {url}, Server.class.getClassLoader()), null);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    /** A server in folder that prints nothing, with the plug-in that the loader holds loaded as load does. */
    public static Server start(File folder, ClassLoader loader, String config) throws Exception {
        Server server = new Server(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.load(loader, config);
        return server;
    }

    /**
     * Creates the Main that the loader's plugin.yml names, hands it its name, folder and commands, and enables it;
     * config, unless null, is written as its config.yml first.
     */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader, String config) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        // Bukkit makes plug-ins through its own loader; here the main class comes from its
        // no-argument constructor and is wired up by init.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, keys) ->
                own.put(command, new PluginCommand(command, plugin, keys == null ? null : (String) keys.get("usage"))));
        commands.putAll(own);
        File dataFolder = new File(pluginsFolder, name);
        // Unlike a real server, a given config text is written as config.yml before onEnable,
        // replacing any file already there; null leaves the folder as it is.
        if (config != null) {
            dataFolder.mkdirs();
            Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        }
        plugin.init(this, name, dataFolder, loader, own);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Bukkit hands out an unmodifiable view; this is the world's own list, which join adds to.
     */
    public List<Player> getOnlinePlayers() {
        return world.getPlayers();
    }

    public void print(String line) {
        printed.append(line).append('\n');
        out.println(line);
    }

    /**
     * No clock runs on its own: scheduled tasks and world time advance only through tick actions,
     * by one each.
     */
    public void tick() {
        currentTick++;
        world.setTime(world.getTime() + 1);
        scheduler.runDue(currentTick);
    }

    /** Takes console actions, one a line, and returns what they printed. */
    public String run(String... actions) {
        int start = printed.length();
        for (String action : actions) {
            act(action);
        }
        // Not part of Bukkit: returns only the lines printed since this call began, by cutting the
        // buffer at its earlier length.
        return printed.substring(start);
    }

    /** Takes one action; a failure is printed as one line, and the server goes on. */
    private void act(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> world.getPlayers().add(new Player(a[1], new Location(world, 0, 64, 0)));
                case "perm" -> player(a[1]).grant(a[2]);
                case "move" -> {
                    Player player = player(a[1]);
                    Location to = a.length > 6
                            ? new Location(world, d(a[2]), d(a[3]), d(a[4]), (float) d(a[5]), (float) d(a[6]))
                            : new Location(world, d(a[2]), d(a[3]), d(a[4]), player.getLocation().getYaw(),
                                    player.getLocation().getPitch());
                    pluginManager.callEvent(new PlayerMoveEvent(player, to));
                    player.teleport(to);
                }
                case "set" -> {
                    BlockData data = Material.valueOf(a[4]).createBlockData();
                    if (a.length > 5) {
                        ((Ageable) data).setAge(i(a[5]));
                    }
                    world.setBlockData(i(a[1]), i(a[2]), i(a[3]), data);
                }
                case "fill" -> {
                    for (int x = i(a[1]); x <= i(a[4]); x++) {
                        for (int y = i(a[2]); y <= i(a[5]); y++) {
                            for (int z = i(a[3]); z <= i(a[6]); z++) {
                                world.getBlockAt(x, y, z).setType(Material.valueOf(a[7]));
                            }
                        }
                    }
                }
                case "get" -> {
                    BlockData data = world.getBlockData(i(a[1]), i(a[2]), i(a[3]));
                    print(a[1] + " " + a[2] + " " + a[3] + " " + data.getMaterial()
                            + (data instanceof Ageable crop ? " age=" + crop.getAge() : ""));
                }
                case "break" -> {
                    player(a[1]);
                    Block block = world.getBlockAt(i(a[2]), i(a[3]), i(a[4]));
                    pluginManager.callEvent(new BlockBreakEvent(block));
                    block.setType(Material.AIR);
                }
                case "give" -> player(a[1]).getInventory().addItem(new ItemStack(Material.valueOf(a[2])));
                case "inv" -> {
                    for (ItemStack item : player(a[1]).getInventory().getContents()) {
                        print(item.getType() + " damage=" + ((Damageable) item.getItemMeta()).getDamage() + "/"
                                + item.getType().getMaxDurability());
                    }
                }
                case "weather" -> {
                    boolean storm = a[1].equals("storm");
                    pluginManager.callEvent(new WeatherChangeEvent(storm));
                    world.setStorm(storm);
                }
                case "time" -> world.setTime(Long.parseLong(a[1]));
                case "tick" -> {
                    for (int n = a.length > 1 ? i(a[1]) : 1; n > 0; n--) {
                        tick();
                    }
                }
                case "as" -> command(player(a[1]), Arrays.copyOfRange(a, 2, a.length));
                default -> {
                    if (!a[0].startsWith("/")) {
                        throw new IllegalArgumentException("unknown action " + a[0]);
                    }
                    command(console, a);
                }
            }
        } catch (Exception e) {
            // A failing action prints one error line, naming the cause where there is one, and the
            // remaining actions still run.
            print("error: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        PluginCommand command = commands.get(label);
        if (!words[0].startsWith("/") || command == null) {
            throw new IllegalArgumentException("unknown command " + words[0]);
        }
        if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    private Player player(String name) {
        return world.getPlayers().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }
}
