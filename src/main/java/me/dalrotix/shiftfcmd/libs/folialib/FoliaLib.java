/*
 * Holds the plugin and one scheduler, chosen once at construction: the Paper scheduler when either
 * Paper configuration class can be loaded, and otherwise the Spigot scheduler built on the Bukkit
 * scheduler. Both schedulers receive this object. The plugin field is assigned before the
 * scheduler is built because the Spigot constructor calls getPlugin.
 */
package me.dalrotix.shiftfcmd.libs.folialib;

import me.dalrotix.shiftfcmd.libs.folialib.impl.LegacyPaperImplementation;
import me.dalrotix.shiftfcmd.libs.folialib.impl.LegacySpigotImplementation;
import me.dalrotix.shiftfcmd.libs.folialib.impl.PlatformScheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Picks the scheduler for the server the plugin runs on: LegacyPaperImplementation on Paper,
 * LegacySpigotImplementation elsewhere.
 */
public class FoliaLib {
    private final JavaPlugin plugin;
    private final PlatformScheduler scheduler;

    public FoliaLib(JavaPlugin plugin) {
        this.plugin = plugin;
        this.scheduler = isPaper() ? new LegacyPaperImplementation(this) : new LegacySpigotImplementation(this);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public PlatformScheduler getScheduler() {
        return scheduler;
    }

    private static boolean isPaper() {
        // Finding either class counts as Paper. A missing class only moves the loop on to the next
        // name. Class.forName also initialises the class it finds.
        for (String className : new String[] {"io.papermc.paper.configuration.Configuration", "com.destroystokyo.paper.PaperConfig"}) {
            try {
                Class.forName(className);
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return false;
    }
}
