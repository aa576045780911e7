// Stand-in for Bukkit's PluginDescriptionFile: name, version, main and commands of plugin.yml.
// Not the real Bukkit API.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A missing name, version or main gives null here, where Bukkit rejects the file with an
 * exception.
 */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;

    public PluginDescriptionFile(Reader reader) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(reader);
        name = yaml.getString("name");
        version = yaml.getString("version");
        main = yaml.getString("main");
        Object declared = yaml.get("commands");
        commands = declared instanceof Map ? ((Map<String, ?>) declared).keySet() : Collections.emptySet();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
