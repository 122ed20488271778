/*
 * Loads message texts from messages.yml in the plugin's data folder, renders them with MiniMessage
 * and sends them to one sender or to everyone. Call load before send or broadcast: until then the
 * configuration is empty and each key renders as its own text. Callers build placeholders with the
 * static raw and comp helpers and pass them through unchanged.
 */
package com.example.itemchallenge;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessagesManager {

    private final ItemChallengePlugin plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public MessagesManager(ItemChallengePlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // The bundled default is copied only when the file is absent, so edits to the file survive
        // a restart.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
    }

    // Texte MiniMessage de la cle, avec ses placeholders
    private Component format(String key, TagResolver... placeholders) {
        // A key with no entry is rendered as the key itself, so a missing text shows its key
        // instead of failing.
        return MiniMessage.miniMessage().deserialize(messages.getString(key, key), placeholders);
    }

    public void send(CommandSender sender, String key, TagResolver... placeholders) {
        sender.sendMessage(format(key, placeholders));
    }

    public void broadcast(String key, TagResolver... placeholders) {
        Bukkit.broadcast(format(key, placeholders));
    }

    /** Placeholder texte, non interprete. */
    public static TagResolver raw(String name, String value) {
        return Placeholder.unparsed(name, value);
    }

    /** Placeholder composant (ex: item traduisible). */
    public static TagResolver comp(String name, Component value) {
        return Placeholder.component(name, value);
    }
}
