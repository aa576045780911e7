// Stand-in for a Bukkit server, not a Minecraft server: it loads plug-ins, keeps players, fires
// events, dispatches commands, ticks the scheduler and reads console lines. Not the real Bukkit API.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        }
    }

    private final File folder;
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<String> dispatched = new CopyOnWriteArrayList<>();

    /** The folder holds plugins/; the new server becomes the one Bukkit hands out. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public String getName() {
        // Fixed name and version strings. A real server reports its own implementation.
        return "StandIn";
    }

    public String getVersion() {
        return "stand-in (no Minecraft server)";
    }

    /**
     * Always false here. A real server reports its configured online mode.
     */
    public boolean getOnlineMode() {
        return false;
    }

    public Logger getLogger() {
        return Bukkit.getLogger();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Commands that went to no plug-in, as "NAME ran: command". */
    public List<String> getDispatched() {
        return dispatched;
    }

    /** Loads the plug-in that plugin.yml in the loader names; its data folder is plugins/NAME. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        for (String name : description.getCommands()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin));
        }
        return plugin;
    }

    /** A plug-in whose onEnable throws is logged and disabled again. */
    public void enablePlugin(JavaPlugin plugin) {
        getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            plugin.setEnabled(false);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        getLogger().info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            // A line with no plug-in command is recorded and reported as handled. A Bukkit server
            // instead tells the sender the command is unknown and returns false.
            String entry = sender.getName() + " ran: " + commandLine;
            System.out.println(entry);
            dispatched.add(entry);
            return true;
        }
        // The executor is called directly, with no check that the plug-in is enabled, no
        // permission test for the command and no usage message when it returns false. Bukkit's
        // PluginCommand does all three.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null || words.length < 2) return Collections.emptyList();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Runs one console line: join NAME [op], quit NAME, sneak NAME, unsneak NAME, swap NAME,
     * as NAME COMMAND..., tab NAME|console COMMAND..., stop; any other line is a console command.
     * Returns false for stop.
     */
    public boolean handle(String line) {
        String[] words = line.stripLeading().split(" ", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1].stripLeading() : "";
        String name = rest.split(" ", 2)[0];
        String after = rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : "";
        String typed = after.startsWith("/") ? after.substring(1) : after;
        try {
            switch (verb) {
                case "":
                    break;
                case "stop":
                    return false;
                case "join":
                    if (name.isEmpty()) throw new IllegalArgumentException("usage: join NAME [op]");
                    Player joined = new Player(name, after.trim().equals("op"));
                    players.put(name, joined);
                    System.out.println(name + " joined the game" + (joined.isOp() ? " (op)" : ""));
                    pluginManager.callEvent(new PlayerJoinEvent(joined));
                    break;
                case "tab":
                    CommandSender completer = name.equals("console") ? console : player(name);
                    System.out.println("completions: " + tabComplete(completer, typed));
                    break;
                case "quit":
                    Player leaving = player(name);
                    pluginManager.callEvent(new PlayerQuitEvent(leaving));
                    players.remove(name);
                    leaving.setOnline(false);
                    System.out.println(name + " left the game");
                    break;
                case "sneak":
                case "unsneak":
                    pluginManager.callEvent(new PlayerToggleSneakEvent(player(name), verb.equals("sneak")));
                    break;
                case "swap":
                    PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player(name));
                    pluginManager.callEvent(event);
                    System.out.println(name + " pressed F: " + (event.isCancelled() ? "swap cancelled" : "hands swapped"));
                    break;
                case "as":
                    dispatchCommand(player(name), typed);
                    break;
                default:
                    dispatchCommand(console, line.trim());
            }
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "Could not run '" + line + "': " + e, e instanceof IllegalArgumentException ? null : e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player named '" + name + "' is online");
        return player;
    }

    /** The start: loads plugins/*.jar, enables them, ticks 20 times a second and reads console lines. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                loaded.add(server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader())));
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        loaded.forEach(server::enablePlugin);
        server.getLogger().info("Done. Verbs: join NAME [op], quit, sneak, unsneak, swap, as NAME COMMAND, tab NAME|console COMMAND, stop");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        // One console line a tick, so that what a line schedules runs before the next line.
        boolean running = true;
        while (running) {
            long start = System.nanoTime();
            String line = lines.poll();
            if (line != null) running = server.handle(line);
            server.getScheduler().tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        loaded.forEach(server::disablePlugin);
        System.exit(0);
    }
}
