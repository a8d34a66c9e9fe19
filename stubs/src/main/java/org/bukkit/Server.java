// Stand-in for Paper's server (stubs/), not a game: it loads plug-ins, ticks entity schedulers and
// takes console lines (see the README). Tests drive it through console() and tick().
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Permission node to its plugin.yml default: true, false, op or not op. */
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "Console"; }

        @Override
        public boolean hasPermission(String node) { return true; }

        @Override
        public void sendMessage(Component message) { deliver(getName(), message); }
    };
    private long ticks;
    private long waitUntil;
    private boolean running = true;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception ex) {
                server.out.println("[Server] Could not load " + jar + ": " + ex);
                ex.printStackTrace(server.out);
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The end of the input stops the server all the same.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long nextTick = System.nanoTime() + 50_000_000L;
            for (String line; server.running && server.ticks >= server.waitUntil && (line = lines.poll()) != null; ) {
                server.console(line);
            }
            if (server.running) {
                server.tick(1);
            }
            Thread.sleep(Math.max(0L, (nextTick - System.nanoTime()) / 1_000_000L));
        }
    }

    /** Enables the plug-in of the loader's plugin.yml, with plugins/<name>/ as its data folder. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> own.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command)));
        // Only the command names are registered; Bukkit also registers the aliases a plugin.yml
        // lists.
        commands.putAll(own);
        ((Map<String, Object>) description.getOrDefault("permissions", Map.of())).forEach((node, permission) ->
                permissionDefaults.put(node, String.valueOf(permission instanceof Map<?, ?> map && map.get("default") != null ? map.get("default") : "op")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), own, logger(name));
        plugins.add(plugin);
        // Bukkit calls onLoad before onEnable; this loader goes straight to onEnable.
        plugin.onEnable();
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        return logger;
    }

    public void console(String line) {
        String[] parts = line.split(" ", 3);
        String name = parts.length > 1 ? parts[1] : "";
        String rest = parts.length > 2 ? parts[2] : "";
        try {
            switch (parts[0]) {
                case "join" -> {
                    Player player = new Player(this, name, new Location(world("world"), 0, 64, 0));
                    players.put(name, player);
                    add(player);
                    out.println(name + " joined the game");
                }
                case "quit" -> {
                    player(name).remove();
                    players.remove(name);
                    out.println(name + " left the game");
                }
                case "op", "deop" -> player(name).setOp(parts[0].equals("op"));
                case "move" -> {
                    String[] at = rest.split(" ");
                    World world = at.length > 3 ? world(at[3]) : player(name).getWorld();
                    player(name).teleport(new Location(world, Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])));
                }
                case "chat" -> {
                    out.println("<" + name + "> " + rest);
                    // The event runs on the calling thread, inside this console call; Paper fires
                    // chat events off the main thread.
                    pluginManager.callEvent(new AsyncChatEvent(player(name), Component.text(rest)));
                }
                case "as" -> dispatch(player(name), rest.startsWith("/") ? rest.substring(1) : rest);
                case "complete" -> {
                    // Split on single spaces: a trailing space gives an empty last argument.
                    String[] words = rest.split(" ", -1);
                    CommandSender sender = name.equals("console") ? console : player(name);
                    PluginCommand command = getPluginCommand(words[0]);
                    List<String> completions = command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                    out.println("[" + sender.getName() + "] completions: " + String.join(", ", completions));
                }
                case "entities" -> displays().forEach(display -> out.println(display + " hidden-from="
                        + players.values().stream().filter(player -> !player.canSee(display)).map(Player::getName).toList()));
                case "wait" -> waitUntil = ticks + Long.parseLong(name);
                case "stop" -> stop();
                case "" -> { }
                default -> dispatch(console, line);
            }
        } catch (RuntimeException ex) {
            out.println("[Server] " + line + ": " + ex);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command"));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(long count) {
        for (long i = 0; i < count; i++) {
            ticks++;
            for (Entity entity : List.copyOf(entities)) {
                entity.getScheduler().tick();
            }
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        running = false;
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /** Null for a command that no plugin.yml declares. */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Made on first use. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, key -> new World(this, key));
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " online");
        }
        return player;
    }

    public List<TextDisplay> displays() {
        return entities.stream().filter(TextDisplay.class::isInstance).map(TextDisplay.class::cast).toList();
    }

    /** The plain text of each message that the player or "Console" received. */
    public List<String> received(String name) {
        return received.computeIfAbsent(name, key -> new ArrayList<>());
    }

    public void deliver(String name, Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        received(name).add(text);
        out.println("[" + name + "] " + text);
    }

    /** A node that no plugin.yml declares is held by operators only. */
    public boolean hasPermission(String node, boolean op) {
        // Only these four spellings are read, and any other default denies the node; Bukkit also
        // accepts forms such as notop and !op.
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "op" -> op;
            case "not op" -> !op;
            default -> false;
        };
    }

    public void add(Entity entity) {
        entities.add(entity);
        if (entity instanceof TextDisplay display) {
            out.println("spawned " + display.describe());
        }
    }

    public void remove(Entity entity) {
        entities.remove(entity);
        if (entity instanceof TextDisplay) {
            out.println("removed display " + entity.getEntityId());
        }
    }
}
