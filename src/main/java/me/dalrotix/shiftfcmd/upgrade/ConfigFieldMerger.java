/*
 * Brings a user's YAML file in the data folder in line with the bundled default whenever their key
 * sets differ, while keeping the user's values. merge moves the user file to an old_ backup and
 * writes the bundled resource in its place. It then rebuilds the file by walking the template text
 * and carrying over old scalar values and raw list blocks, so the template's comments and layout
 * survive. Resource lookups fall back from the chosen language folder to the English one, and a
 * failure after the backup moves the user's file back.
 */
package me.dalrotix.shiftfcmd.upgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import me.dalrotix.shiftfcmd.config.LanguageManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigFieldMerger {

    /**
     * Returns true only when the file was rewritten. A missing file, an unloadable default,
     * identical keys or any failure return false.
     */
    public static boolean merge(JavaPlugin plugin, String fileName, String resourcePath) {
        File serverFile = new File(plugin.getDataFolder(), fileName);
        if (!serverFile.exists()) return false;

        YamlConfiguration defaultConfig = loadResourceConfig(plugin, resourcePath);
        if (defaultConfig == null) {
            plugin.getLogger().warning("Cannot load default resource for " + fileName + ": " + resourcePath);
            return false;
        }

        YamlConfiguration serverConfig = YamlConfiguration.loadConfiguration(serverFile);

        // Only key sets are compared, so differing values never trigger a rewrite. Keys found only
        // in the user's file also count as a difference, and because the rebuild walks the
        // template, such keys are not in the result.
        if (areKeysIdentical(defaultConfig, serverConfig)) return false;

        String oldFileName = "old_" + fileName;
        File oldFile = new File(plugin.getDataFolder(), oldFileName);
        boolean backedUp = false;

        try {
            // A leftover backup is deleted first, because Files.move without REPLACE_EXISTING
            // fails when the target exists.
            if (oldFile.exists()) Files.delete(oldFile.toPath());
            Files.move(serverFile.toPath(), oldFile.toPath());
            // From here on, the user's content exists only in the backup; the catch block checks
            // this flag before restoring it.
            backedUp = true;

            InputStream resourceStream = plugin.getResource(resourcePath);
            if (resourceStream == null) {
                // Example: "Languages/X/Config.yml" becomes "Languages/English/Config.yml". A path
                // without that prefix, such as "language.yml", stays unchanged.
                String fallback = resourcePath.replaceFirst("Languages/[^/]+/", "Languages/English/");
                resourceStream = plugin.getResource(fallback);
            }
            if (resourceStream == null) {
                plugin.getLogger().warning("Cannot extract resource for " + fileName + ": " + resourcePath);
                // Nothing has been written yet, so moving the backup back restores the user's file
                // as it was.
                Files.move(oldFile.toPath(), serverFile.toPath());
                return false;
            }
            try {
                // The copied default is overwritten by the merged text below; on the template-text
                // failure path it is deleted again.
                Files.copy(resourceStream, serverFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                resourceStream.close();
            }

            // The backup is read twice: once parsed for its values, and once as raw text from
            // which list blocks are copied verbatim.
            YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(oldFile);

            String oldText = new String(Files.readAllBytes(oldFile.toPath()), StandardCharsets.UTF_8);

            String templateText = loadResourceText(plugin, resourcePath);
            if (templateText == null) {
                plugin.getLogger().warning("Cannot read resource text for " + fileName + ": " + resourcePath);
                // The copied default has to go first, because Files.move onto an existing file
                // fails.
                Files.delete(serverFile.toPath());
                Files.move(oldFile.toPath(), serverFile.toPath());
                return false;
            }

            String mergedText = mergeText(templateText, oldText, defaultConfig, oldConfig);

            Files.write(serverFile.toPath(), mergedText.getBytes(StandardCharsets.UTF_8));

            // The backup is removed only after the merged text is written, so an earlier write
            // failure still lets the rollback restore it.
            Files.delete(oldFile.toPath());

            plugin.getLogger().info("Updated " + fileName + " (fields merged from " + resourcePath + ")");
            return true;

        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to update " + fileName, e);
            // Rollback: once the user's file has been moved to the backup, the backup replaces
            // whatever sits at the file path. Errors during rollback are ignored and the method
            // returns false.
            try {
                if (backedUp && serverFile.exists()) Files.delete(serverFile.toPath());
                if (backedUp && oldFile.exists()) Files.move(oldFile.toPath(), serverFile.toPath());
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    public static void mergeAll(JavaPlugin plugin, LanguageManager languageManager) {
        // A null folder falls back to English; language.yml sits at the resource root and has no
        // language folder.
        String folder = languageManager.getFolderForCode();
        if (folder == null) folder = "English";

        merge(plugin, "Config.yml", "Languages/" + folder + "/Config.yml");
        merge(plugin, "Messages.yml", "Languages/" + folder + "/Messages.yml");
        merge(plugin, "language.yml", "language.yml");
    }

    /**
     * Tries the exact path, then the English fallback. Any exception yields null, which merge
     * reports as an unloadable default.
     */
    private static YamlConfiguration loadResourceConfig(JavaPlugin plugin, String resourcePath) {
        try (InputStream in = plugin.getResource(resourcePath)) {
            if (in != null) {
                return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            String fallback = resourcePath.replaceFirst("Languages/[^/]+/", "Languages/English/");
            try (InputStream fb = plugin.getResource(fallback)) {
                if (fb == null) return null;
                return YamlConfiguration.loadConfiguration(new InputStreamReader(fb, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same lookup order as loadResourceConfig, so the template text and the parsed
     * defaults come from the same resource.
     */
    private static String loadResourceText(JavaPlugin plugin, String resourcePath) {
        try (InputStream in = plugin.getResource(resourcePath)) {
            if (in != null) {
                return readStreamText(in);
            }
            String fallback = resourcePath.replaceFirst("Languages/[^/]+/", "Languages/English/");
            try (InputStream fb = plugin.getResource(fallback)) {
                if (fb == null) return null;
                return readStreamText(fb);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins lines with '\n' and adds no trailing newline. readLine also strips "\r\n", so
     * "a\r\nb\n" becomes "a\nb". The caller's try-with-resources closes the stream.
     */
    private static String readStreamText(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(line);
        }
        return sb.toString();
    }

    private static boolean areKeysIdentical(YamlConfiguration config1, YamlConfiguration config2) {
        Set<String> keys1 = getEffectiveKeys(config1);
        Set<String> keys2 = getEffectiveKeys(config2);
        // Set equality ignores order, so reordered keys alone don't trigger a rewrite.
        return keys1.equals(keys2);
    }

    // Collects all key paths, skipping entries that live inside a list
    private static Set<String> getEffectiveKeys(YamlConfiguration config) {
        Set<String> keys = new HashSet<>();
        for (String key : config.getKeys(true)) {
            // Example: for "a.b.c" the parent is "a.b", and if that path is a list the key is
            // dropped. Keys with no dot are always kept.
            int lastDot = key.lastIndexOf('.');
            if (lastDot >= 0) {
                String parentPath = key.substring(0, lastDot);
                if (config.isList(parentPath)) continue;
            }
            keys.add(key);
        }
        return keys;
    }

    // Walks the template line by line, keeping its layout and comments but substituting
    // scalar values and raw list blocks from the old file
    private static String mergeText(String templateText, String oldText,
                                    YamlConfiguration defaultConfig, YamlConfiguration oldConfig) {
        // The -1 limit keeps trailing empty strings, and appendLine adds '\n' before every line
        // but the first. So "a: 1\n" splits into ["a: 1", ""] and rejoins as "a: 1\n".
        String[] lines = templateText.split("\n", -1);
        StringBuilder result = new StringBuilder();

        // Both stacks grow and shrink together: each section header pushes its key and its indent.
        List<String> pathStack = new ArrayList<>();
        List<Integer> indentStack = new ArrayList<>();

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String trimmed = line.trim();

            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                appendLine(result, line, i > 0);
                continue;
            }

            int indent = leadingSpaces(line);

            // Leaves every section whose header indent is at or above this line's. Example: after
            // "a:" at 0 and "  b:" at 2, a line at indent 2 pops "b", leaving the path "a".
            while (!indentStack.isEmpty() && indent <= indentStack.get(indentStack.size() - 1)) {
                indentStack.remove(indentStack.size() - 1);
                if (!pathStack.isEmpty()) {
                    pathStack.remove(pathStack.size() - 1);
                }
            }

            // Template list items that weren't consumed by a list replacement are copied as they
            // are.
            if (trimmed.startsWith("- ")) {
                appendLine(result, line, i > 0);
                continue;
            }

            int colonPos = trimmed.indexOf(':');
            // A line with no colon, or one that starts with a colon, passes through unchanged.
            if (colonPos <= 0) {
                appendLine(result, line, i > 0);
                continue;
            }

            String key = trimmed.substring(0, colonPos);
            String afterColon = trimmed.substring(colonPos + 1).trim();

            // An empty value marks a section header or a block list header. Both are pushed, so
            // nested keys get full paths.
            if (afterColon.isEmpty()) {
                pathStack.add(key);
                indentStack.add(indent);

                String fullPath = String.join(".", pathStack);

                appendLine(result, line, i > 0);

                // The template's items are swapped out only when the path is a list in both the
                // old file and the default; otherwise they stay and pass through as ordinary
                // lines.
                if (oldConfig.isList(fullPath) && defaultConfig.isList(fullPath)) {
                    // Skip the template's list items; the old file's list replaces them
                    while (i + 1 < lines.length) {
                        String next = lines[i + 1];
                        String nextTrimmed = next.trim();
                        int nextIndent = leadingSpaces(next);

                        if (nextIndent <= indent) {
                            break;
                        }

                        // Template items and comments indented under the header are dropped.
                        if (nextTrimmed.startsWith("- ") || nextTrimmed.startsWith("#")) {
                            i++;
                            continue;
                        }

                        // An empty line has no spaces and already ends the skip above. A
                        // whitespace-only line deeper than the header is dropped only if the next
                        // non-blank line is still under the header.
                        if (nextTrimmed.isEmpty()) {
                            boolean hasMoreIndented = false;
                            for (int k = i + 2; k < lines.length; k++) {
                                String peek = lines[k].trim();
                                if (peek.isEmpty()) continue;
                                if (leadingSpaces(lines[k]) > indent) hasMoreIndented = true;
                                break;
                            }
                            if (hasMoreIndented) {
                                i++;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // Finds the old line with the same key at the same indent under the same parent
                    // sections. If none is found, the header is left with no items.
                    String rawListBlock = extractRawListBlock(oldText, key, indent,
                            String.join(".", pathStack.subList(0, pathStack.size() - 1)));
                    if (rawListBlock != null) {
                        result.append(rawListBlock);
                    }
                }
            } else {
                String fullPath;
                if (pathStack.isEmpty()) {
                    fullPath = key;
                } else {
                    // Example: key "delay" under sections "a" and "b" is looked up as "a.b.delay"
                    // in the old file.
                    fullPath = String.join(".", pathStack) + "." + key;
                }

                // Only a plain value in the old file replaces the template's value. A missing key,
                // a section or a list there keeps the template line.
                if (oldConfig.contains(fullPath) && !oldConfig.isConfigurationSection(fullPath) && !oldConfig.isList(fullPath)) {
                    Object oldValue = oldConfig.get(fullPath);
                    int lineColonPos = line.indexOf(':');
                    // Everything after the colon is rebuilt, so the indentation is kept but any
                    // trailing comment is dropped: "  delay: 5 # ticks" with old value 10 becomes
                    // "  delay: 10".
                    String newLine = line.substring(0, lineColonPos + 1) + " " + formatValue(oldValue);
                    appendLine(result, newLine, i > 0);
                } else {
                    appendLine(result, line, i > 0);
                }
            }
        }

        return result.toString();
    }

    // Returns the list lines below the given key in the old text, each prefixed with a newline.
    // Items may be indented or sit at the key's indent, as Bukkit's own save writes them.
    private static String extractRawListBlock(String oldText, String key, int keyIndent, String parentPath) {
        // Returns the block under the first matching header. A match needs the same key, exactly
        // the same indent and the same enclosing section path.
        String[] lines = oldText.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (leadingSpaces(lines[i]) == keyIndent) {
                String trimmed = lines[i].trim();
                int colonPos = trimmed.indexOf(':');
                if (colonPos > 0) {
                    String foundKey = trimmed.substring(0, colonPos);
                    if (foundKey.equals(key) && parentPath(lines, i).equals(parentPath)) {
                        String afterColon = trimmed.substring(colonPos + 1).trim();
                        // A header that carries an inline value is passed over, and the search
                        // goes on.
                        if (afterColon.isEmpty()) {
                            StringBuilder block = new StringBuilder();
                            for (int j = i + 1; j < lines.length; j++) {
                                String subLine = lines[j];
                                String subTrimmed = subLine.trim();
                                int subIndent = leadingSpaces(subLine);
                                // Blank lines stay inside the block only when more list lines
                                // follow, so trailing blank lines are left out.
                                if (subTrimmed.isEmpty()) {
                                    boolean hasMore = false;
                                    for (int k = j + 1; k < lines.length; k++) {
                                        if (lines[k].trim().isEmpty()) continue;
                                        if (leadingSpaces(lines[k]) > keyIndent || isItemAt(lines[k], keyIndent)) hasMore = true;
                                        break;
                                    }
                                    if (hasMore) {
                                        block.append('\n').append(subLine);
                                    } else {
                                        break;
                                    }
                                } else if (subIndent > keyIndent || isItemAt(subLine, keyIndent)) {
                                    block.append('\n').append(subLine);
                                } else {
                                    break;
                                }
                            }
                            // An empty block gives null, so the caller appends nothing.
                            return block.length() > 0 ? block.toString() : null;
                        }
                    }
                }
            }
        }
        return null;
    }

    // Joins the keys of the section headers that enclose the given line, e.g. "a.b"
    private static String parentPath(String[] lines, int index) {
        String path = "";
        int indent = leadingSpaces(lines[index]);
        // Walks upward and takes each earlier key line with a smaller indent, lowering the target
        // indent to it, until indent 0. Example: "a:", "  b:", "    c:" yields "a.b" for "c"; a
        // top-level line yields the empty path.
        for (int j = index - 1; j >= 0 && indent > 0; j--) {
            String trimmed = lines[j].trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("- ")
                    || leadingSpaces(lines[j]) >= indent || trimmed.indexOf(':') <= 0) continue;
            indent = leadingSpaces(lines[j]);
            String key = trimmed.substring(0, trimmed.indexOf(':'));
            path = path.isEmpty() ? key : key + "." + path;
        }
        return path;
    }

    /**
     * Matches items written at the key's own indent, as in the block layout Bukkit saves.
     */
    private static boolean isItemAt(String line, int indent) {
        return leadingSpaces(line) == indent && line.trim().startsWith("- ");
    }

    /**
     * Counts spaces only; a tab ends the count, so a tab-indented line reads as indent 0.
     */
    private static int leadingSpaces(String line) {
        int count = 0;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == ' ') count++;
            else break;
        }
        return count;
    }

    /**
     * Booleans and numbers are written bare and everything else as text. So Boolean true gives
     * true, while the string "true" gets quoted by needsQuoting.
     */
    private static String formatValue(Object value) {
        if (value == null) return "null";
        if (value instanceof Boolean || value instanceof Number) {
            return value.toString();
        }
        return formatYamlString(value);
    }

    private static String formatYamlString(Object value) {
        if (value == null) return "null";
        String str = value.toString();
        if (needsQuoting(str)) {
            // Backslashes are escaped before quotes, so the backslashes added for quotes are not
            // doubled. Example: a"b is written as "a\"b".
            return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return str;
    }

    /**
     * Quoting is needed for: empty text, leading or trailing spaces, a leading YAML indicator,
     * text that starts like a number (so "1.10" stays text), words read as booleans or null (so
     * "yes" is quoted), or text containing ": ", " #" or a newline.
     */
    private static boolean needsQuoting(String value) {
        if (value.isEmpty()) return true;
        if (value.startsWith(" ") || value.endsWith(" ")) return true;
        char first = value.charAt(0);
        if (first == '#' || first == '{' || first == '}' || first == '[' || first == ']'
                || first == ',' || first == '!' || first == '&' || first == '*'
                || first == '?' || first == '|' || first == '>' || first == '\''
                || first == '"' || first == '@' || first == '`' || first == '%') {
            return true;
        }
        // Example: "-3" and ".5x" match, while "v2" does not.
        if (value.matches("[-+.]?\\d.*")) return true;
        switch (value.toLowerCase(Locale.ROOT)) {
            case "true": case "false": case "yes": case "no": case "on": case "off":
            case "null": case "~":
                return true;
        }
        if (value.contains(": ") || value.contains(" #") || value.contains("\n")) return true;
        return false;
    }

    private static void appendLine(StringBuilder result, String line, boolean newline) {
        if (newline) result.append('\n');
        result.append(line);
    }
}
