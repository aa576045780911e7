/*
 * Picks the active language code from language.yml, falling back to the system locale, and copies
 * Config.yml and Messages.yml for that language from bundled resources into the data folder.
 * loadLanguage must run before ensureLanguageFiles or getFolderForCode, because switching on a
 * null currentCode throws NullPointerException.
 */
package me.dalrotix.shiftfcmd.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {
    private final JavaPlugin plugin;
    /**
     * Null until loadLanguage first runs.
     */
    private String currentCode;
    private YamlConfiguration languageConfig;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * 加载语言文件，确定当前语言代码。
     */
    public void loadLanguage() {
        File langFile = new File(plugin.getDataFolder(), "language.yml");
        if (!langFile.exists()) {
            // Copies the bundled default language.yml the first time.
            plugin.saveResource("language.yml", false);
        }
        languageConfig = YamlConfiguration.loadConfiguration(langFile);

        String code = languageConfig.getString("language");
        // A missing or empty value falls back to locale detection, and the result is not written
        // back, so detection repeats on every load.
        if (code == null || code.isEmpty()) {
            code = detectSystemLanguage();
            plugin.getLogger().info("No language set in language.yml, using system detected: " + code);
        }

        // The code is not checked here. An unknown value such as "fr" stays the current code, but
        // its files come from the English folder.
        currentCode = code;
    }

    /**
     * 获取当前使用的语言代码。
     *
     * @return 语言代码（如 "en", "zh", "zh_TW"）
     */
    public String getCurrentCode() {
        return currentCode;
    }

    /**
     * 确保语言文件（Config.yml 和 Messages.yml）存在于数据文件夹中。
     * 根据当前语言代码选择对应的文件夹，若文件不存在则从 JAR 中复制。
     *
     * @param force 是否强制覆盖已存在的文件（true 则覆盖，false 则仅复制不存在的文件）
     */
    public void ensureLanguageFiles(boolean force) {
        String folder = getFolderForCode(currentCode);
        copyLanguageFile("Config.yml", folder, force);
        copyLanguageFile("Messages.yml", folder, force);
    }

    /**
     * 复制单个语言文件
     * @param fileName 文件名 (如 "Config.yml")
     * @param folder 文件夹 (如 "English")
     * @param force 是否强制覆盖
     */
    private void copyLanguageFile(String fileName, String folder, boolean force) {
        File target = new File(plugin.getDataFolder(), fileName);
        // An existing file is kept unless force is set.
        if (target.exists() && !force) return;

        String resourcePath = "Languages/" + folder + "/" + fileName;
        // getResource returns null when the path is not inside the plugin jar.
        try (InputStream in = plugin.getResource(resourcePath)) {
            if (in == null) {
                plugin.getLogger().warning("Resource not found: " + resourcePath + " – falling back to English.");
                // Reassigned so the catch block logs the path that was actually being copied.
                resourcePath = "Languages/English/" + fileName;
                try (InputStream fallback = plugin.getResource(resourcePath)) {
                    if (fallback == null) {
                        plugin.getLogger().severe("English fallback also missing! Cannot create " + fileName);
                        return;
                    }
                    Files.copy(fallback, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return;
            }
            // REPLACE_EXISTING is required because, with force, the target file already exists.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Failures are only logged; the caller carries on with whatever file is on disk.
            plugin.getLogger().log(Level.SEVERE, "Failed to copy " + resourcePath, e);
        }
    }

    /**
     * 获取当前语言对应的文件夹名称。
     *
     * @return 文件夹名称（"English", "Simplified-Chinese", "Traditional-Chinese"）
     */
    public String getFolderForCode() {
        return getFolderForCode(currentCode);
    }

    private String getFolderForCode(String code) {
        // Any code other than these two maps to English.
        switch (code) {
            case "zh": return "Simplified-Chinese";
            case "zh_TW": return "Traditional-Chinese";
            default: return "English";
        }
    }

    /**
     * 根据系统默认语言环境检测支持的语言代码。
     * 映射规则：
     *   - 语言 "zh" 且国家 TW/HK/MO → "zh_TW"
     *   - 语言 "zh" 且其他国家 → "zh"
     *   - 其他语言 → "en"
     *
     * @return 支持的语言代码
     */
    private String detectSystemLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        // For example, zh with country HK gives "zh_TW", zh with CN gives "zh", and ja gives "en".
        if ("zh".equalsIgnoreCase(lang)) {
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                return "zh_TW";
            } else {
                return "zh";
            }
        }
        return "en";
    }
}
