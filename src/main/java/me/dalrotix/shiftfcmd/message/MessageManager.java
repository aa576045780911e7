package me.dalrotix.shiftfcmd.message;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads Messages.yml from the data folder. A message's {0}, {1}, ... take the arguments in order.
 */
public class MessageManager {
    private final JavaPlugin plugin;
    private volatile YamlConfiguration messages;

    public MessageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "Messages.yml"));
    }

    /**
     * The prefix followed by the message; a key missing from Messages.yml gives the key itself.
     */
    public String getPrefixed(String key, String... args) {
        String message = messages.getString(key, key);
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", args[i]);
        }
        return messages.getString("prefix", "") + message;
    }
}
