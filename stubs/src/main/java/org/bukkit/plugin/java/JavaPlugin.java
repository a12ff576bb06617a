// Stand-in for the Bukkit API's JavaPlugin: only the members the plug-in calls, and init, which the
// stand-in server calls as a Bukkit server would when it loads the plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    @SuppressWarnings("unchecked")
    public final void init(Server server, File pluginsFolder, Map<String, Object> description) {
        String name = (String) description.get("name");
        this.server = server;
        this.dataFolder = new File(pluginsFolder, name);
        this.logger = Logger.getLogger(name);
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        declared.keySet().forEach(command -> commands.put(command.toLowerCase(), new PluginCommand()));
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
            // Only the file is read; Bukkit also sets the jar's config.yml as defaults, so a key
            // missing from the file gives null or 0 here rather than the default value.
            config = new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            config = new FileConfiguration(null);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
