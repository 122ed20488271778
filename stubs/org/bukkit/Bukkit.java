// Stand-in for Paper's API: the static calls, backed by the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.online.values(); }

    public static World getWorld(String name) { return server.world.getName().equals(name) ? server.world : null; }

    public static List<World> getWorlds() { return List.of(server.world); }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer player = server.seen.get(id);
        return player != null ? player : new OfflinePlayer(id, null);
    }

    public static CommandSender getConsoleSender() { return server.console; }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatch(sender, commandLine);
    }

    /**
     * Sends to each online player with no permission check, plus the console, and returns nothing,
     * where Paper returns a count.
     */
    public static void broadcast(Component message) {
        for (Player player : getOnlinePlayers()) player.sendMessage(message);
        server.console.sendMessage(message);
    }
}
