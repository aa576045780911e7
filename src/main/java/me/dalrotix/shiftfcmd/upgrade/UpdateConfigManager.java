/*
 * Carries settings from a lowercase config.yml forward into Config.yml during an upgrade.
 * needsUpgrade reports whether config.yml is in the data folder, renameOldConfig moves it to
 * old_config.yml, and mergeConfigs copies its values into Config.yml. The methods share only
 * files, and the merge returns false unless both old_config.yml and Config.yml exist.
 */
package me.dalrotix.shiftfcmd.upgrade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import me.dalrotix.shiftfcmd.ShiftFCmd;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 配置文件管理器类
 * 负责处理配置文件的版本更新和重命名
 */
public class UpdateConfigManager {

    public static boolean needsUpgrade() {
        // 检查配置文件是否存在
        return FileChecker.fileExistsCaseSensitive(ShiftFCmd.getInstance().getDataFolder(), "config.yml");
    }

    /**
     * 重命名旧配置文件
     *
     * @param plugin 插件实例
     * @return 操作是否成功
     */
    public static boolean renameOldConfig(JavaPlugin plugin) {
        // 获取旧配置文件路径
        File oldFile = new File(plugin.getDataFolder(), "config.yml");

        // A missing config.yml returns false and leaves any old_config.yml untouched.
        if (!oldFile.exists()) {
            return false;
        }

        File targetFile = new File(plugin.getDataFolder(), "old_config.yml");
        try {
            // Files.move with no options fails when the target exists, so an earlier
            // old_config.yml is deleted and its contents lost.
            if (targetFile.exists()) {
                Files.delete(targetFile.toPath());
            }
            Files.move(oldFile.toPath(), targetFile.toPath());
            return true;
        } catch (IOException ignored) { // 操作失败
        }
        // Reached when delete or move threw; if the delete had succeeded, old_config.yml is
        // already gone.
        return false;
    }


    /**
     * 合并旧配置到新配置文件中
     * 该方法读取旧配置文件（old_config.yml）中的所有键值对，
     * 然后将这些值更新到新的配置文件（Config.yml）中相应的键位置。
     * 这样可以在版本更新时保留用户的自定义配置设置。
     *
     * @param plugin JavaPlugin实例，用于获取插件的数据文件夹路径
     * @return boolean 成功合并配置返回true，任何错误或文件缺失返回false
     */
    public static boolean mergeConfigs(JavaPlugin plugin) {
        // 构造旧配置文件和新配置文件的路径
        File oldFile = new File(plugin.getDataFolder(), "old_config.yml");
        File newFile = new File(plugin.getDataFolder(), "Config.yml");

        // 检查文件是否存在
        if (!oldFile.exists()) {
            return false;
        }

        if (!newFile.exists()) {
            return false;
        }

        try {
            // 加载旧配置和新配置
            YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(oldFile);
            YamlConfiguration newConfig = YamlConfiguration.loadConfiguration(newFile);

            // 遍历旧配置中的所有键值对
            for (String key : oldConfig.getKeys(true)) {
                // 如果新配置中存在相同的键，则更新其值
                // Sections are skipped: their keys are carried one by one, so keys that only the
                // new file holds inside them stay.
                if (newConfig.contains(key) && !oldConfig.isConfigurationSection(key)) {
                    // With old a.b: 5 and new a.b: 3, a.c: 1, the result is a.b: 5, a.c: 1, and an
                    // old-only key is dropped.
                    newConfig.set(key, oldConfig.get(key));
                }
            }

            // 保存合并后的新配置
            newConfig.save(newFile);
            return true;

        } catch (Exception e) {
            // Any exception, including an IOException from save, gives false.
            return false;
        }
    }

}
