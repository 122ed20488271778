// Stand-in for Paper's API: the console or a player; what it receives is printed by the server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);

    default void sendMessage(String message) {
        Bukkit.getServer().log(getName(), message.replaceAll("\u00a7.", ""));
    }

    @Override
    default void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }
}
