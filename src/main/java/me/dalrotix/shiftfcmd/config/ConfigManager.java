package me.dalrotix.shiftfcmd.config;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads Config.yml from the data folder. Async update checks read it too, so the loaded config is
 * replaced whole on reload.
 */
public class ConfigManager {
    private final JavaPlugin plugin;
    private volatile YamlConfiguration config;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "Config.yml"));
    }

    public boolean isEnabled() {
        return config.getBoolean("enabled", true);
    }

    public boolean isSwitchHand() {
        return config.getBoolean("isSwitchHand", false);
    }

    public List<String> getCommands() {
        return config.getStringList("commands");
    }

    public String getPerformer() {
        return config.getString("performer", "player");
    }

    public boolean isUpdateCheckerEnabled() {
        return config.getBoolean("updateChecker", true);
    }
}
