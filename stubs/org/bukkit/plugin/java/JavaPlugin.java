// Stand-in for Paper's API: the base of a plug-in, given its data folder by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    public void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.log(name, (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onEnable() { }

    public void onDisable() { }

    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies a file of the plug-in's jar into the data folder. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // Returns silently, whereas Paper logs a warning when the file already exists.
        if (file.exists() && !replace) return;
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            if (in == null) throw new IllegalArgumentException("no resource " + name);
            dataFolder.mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Paper logs a failed copy instead of throwing.
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public YamlConfiguration getConfig() {
        // Reads only the file, without the jar's config.yml as defaults, which Paper's getConfig
        // applies.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
