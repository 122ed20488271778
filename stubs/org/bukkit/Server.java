// Stand-in for Paper's API: the host server. It loads the plug-in from plugin.yml, runs a console,
// ticks, events and permissions. It is not a Minecraft server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File timeFile;
    private final PrintStream out;
    final World world;
    final Map<String, Player> online = new LinkedHashMap<>();
    final Map<UUID, Player> seen = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final JavaPlugin plugin;

    final CommandSender console = new CommandSender() {
        @Override public String getName() { return "console"; }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    /** Starts the server on a folder: one world, then the plug-in that plugin.yml names. */
    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.server = this;
        timeFile = new File(folder, "world-time.txt");
        // Time comes back here from world-time.txt, written on stop; Paper keeps it in the world's
        // saved level data.
        world = new World("world", timeFile.exists() ? Long.parseLong(Files.readString(timeFile.toPath()).trim()) : 0L);

        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> permissions =
                (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, entry) -> {
            if (Boolean.TRUE.equals(entry.get("default"))) defaultPermissions.add(permission);
        });
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, entry) -> {
            PluginCommand command = new PluginCommand();
            commands.put(label, command);
            for (Object alias : (List<Object>) entry.getOrDefault("aliases", List.of())) commands.put(alias.toString(), command);
        });

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** Prints a line that a sender received or a source logged. */
    public void log(String source, String text) {
        out.println("[" + source + "] " + text);
    }

    public boolean hasPermission(Player player, String permission) {
        // Ops get every permission here and others only those plugin.yml marks default true; Paper
        // also honours defaults such as op, false and not op.
        return ops.contains(player.getName()) || defaultPermissions.contains(permission);
    }

    boolean dispatch(CommandSender sender, String line) {
        String[] words = words(line);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            out.println("Unknown command: " + line);
            return false;
        }
        // The executor's boolean is ignored here; Paper sends the command's usage text when it
        // returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** A typed command line, "/" optional, as its label and arguments; a trailing space is an empty argument. */
    private static String[] words(String line) {
        return (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
    }

    /** Handles one console line; false once the server has stopped. */
    public boolean handle(String line) {
        line = line.stripLeading();
        String[] words = line.split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "op" -> ops.add(words[1]);
                case "pickup" -> {
                    Player player = player(words[1]);
                    ItemStack stack = new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]));
                    EntityPickupItemEvent event = new EntityPickupItemEvent(player, new Item(stack));
                    pluginManager.callEvent(event);
                    if (!event.isCancelled()) player.getInventory().addItem(stack);
                }
                case "time" -> world.setFullTime(world.getFullTime() + Long.parseLong(words[2]));
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "as" -> {
                    String rest = line.split(" +", 3)[2];
                    if (rest.startsWith("tab ")) complete(player(words[1]), rest);
                    else dispatch(player(words[1]), rest);
                }
                case "tab" -> complete(console, line);
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> dispatch(console, line.trim());
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        return true;
    }

    /** Prints what the command's TabCompleter offers for the line after "tab ". */
    private void complete(CommandSender sender, String line) {
        String[] typed = words(line.substring(4));
        PluginCommand command = commands.get(typed[0].toLowerCase());
        out.println(command == null ? "Unknown command: " + typed[0] : command.getTabCompleter()
                .onTabComplete(sender, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length)));
    }

    private Player player(String name) {
        Player player = online.get(name);
        if (player == null) throw new IllegalArgumentException("player not online: " + name);
        return player;
    }

    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = seen.computeIfAbsent(id, uuid -> new Player(uuid, name));
        online.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            world.setFullTime(world.getFullTime() + 1);
            scheduler.tick();
        }
        for (Player player : online.values()) {
            if (player.activeBossBars().isEmpty()) log(player.getName(), "no boss bar");
            for (BossBar bar : player.activeBossBars()) {
                log(player.getName(), "bossbar " + plain(bar.name()) + " | " + bar.progress()
                        + " " + bar.color() + " " + bar.overlay());
            }
        }
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private void stop() {
        plugin.onDisable();
        try {
            Files.writeString(timeFile.toPath(), Long.toString(world.getFullTime()));
        } catch (IOException e) {
            out.println("Error: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.handle(line == null ? "stop" : line));
    }
}
