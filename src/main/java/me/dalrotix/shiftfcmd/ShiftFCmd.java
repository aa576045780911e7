/*
 * Bukkit plugin entry point that builds the shared managers in a fixed order on enable and
 * refreshes them on reload. Language files are ensured, and an older config is optionally renamed
 * and merged, before missing fields are filled and ConfigManager and MessageManager read the
 * files. Only after that are the listeners, the sfcmd command and the update schedule started.
 * Other classes reach the managers through the static instance and its getters, while
 * CommandHandler calls reload after it edits a YAML file.
 */
package me.dalrotix.shiftfcmd;

import me.dalrotix.shiftfcmd.command.CommandHandler;
import me.dalrotix.shiftfcmd.config.ConfigManager;
import me.dalrotix.shiftfcmd.config.LanguageManager;
import me.dalrotix.shiftfcmd.libs.folialib.FoliaLib;
import me.dalrotix.shiftfcmd.listeners.F;
import me.dalrotix.shiftfcmd.listeners.Player;
import me.dalrotix.shiftfcmd.listeners.Shift;
import me.dalrotix.shiftfcmd.message.MessageManager;
import me.dalrotix.shiftfcmd.update.UpdateChecker;
import me.dalrotix.shiftfcmd.upgrade.ConfigFieldMerger;
import me.dalrotix.shiftfcmd.upgrade.UpdateConfigManager;
import me.dalrotix.shiftfcmd.util.PlayerStateManager;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class ShiftFCmd extends JavaPlugin {

    /**
     * Set at the start of onEnable; getInstance returns null before that.
     */
    private static ShiftFCmd instance;
    private FoliaLib foliaLib;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private MessageManager messageManager;
    private PlayerStateManager playerStateManager;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        instance = this;
        foliaLib = new FoliaLib(this);
        int pluginId = 21563;
        new Metrics(this, pluginId);

        playerStateManager = new PlayerStateManager();

        // ---- 配置升级流程（在加载配置之前执行）----
        boolean needsUpgrade = false;
        // The result is kept in a flag because the merge runs later, after language files exist,
        // while the rename has to happen before any language file is loaded or copied.
        if (UpdateConfigManager.needsUpgrade()) {
            UpdateConfigManager.renameOldConfig(this);
            needsUpgrade = true;
        }

        // ---- 语言管理器初始化 ----
        languageManager = new LanguageManager(this);
        languageManager.loadLanguage();
        // False copies Config.yml and Messages.yml only when they are missing, so files already in
        // the data folder keep their contents on a normal start.
        languageManager.ensureLanguageFiles(false);

        // 如果之前进行了旧配置升级，执行合并
        if (needsUpgrade) {
            // Runs only when an upgrade was detected, and only after ensureLanguageFiles has put
            // fresh copies in place to merge into.
            UpdateConfigManager.mergeConfigs(this);
        }

        // 补全所有配置文件中的缺失字段
        ConfigFieldMerger.mergeAll(this, languageManager);

        // 语言加载完成后，创建配置管理器（从最新配置中读取值）
        configManager = new ConfigManager(this);
        // 创建消息管理器（依赖语言文件）
        messageManager = new MessageManager(this);
        // 创建 UpdateChecker
        updateChecker = new UpdateChecker(this);

        // 注册事件监听器（每个监听器实现 Listener 接口）
        getServer().getPluginManager().registerEvents(new Player(), this);
        getServer().getPluginManager().registerEvents(new Shift(), this);
        getServer().getPluginManager().registerEvents(new F(), this);

        // 注册命令处理
        CommandHandler commandHandler = new CommandHandler(this);
        // getCommand returns null unless "sfcmd" is declared in the plugin descriptor, so both
        // calls require that declaration.
        getCommand("sfcmd").setExecutor(commandHandler);
        getCommand("sfcmd").setTabCompleter(commandHandler);

        // 输出启用信息
        CommandSender console = Bukkit.getConsoleSender();
        console.sendMessage(messageManager.getPrefixed("plugin-enabled"));
        console.sendMessage(messageManager.getPrefixed("plugin-info"));
        // The language code is appended after the prefixed message text rather than passed as a
        // placeholder.
        console.sendMessage(messageManager.getPrefixed("using-language-code") + languageManager.getCurrentCode());
        // 启动定时检查任务
        updateChecker.reloadSchedule();
        
    }

    @Override
    public void onDisable() {
        // Each field may still be null if onEnable stopped before assigning it, which is why both
        // managers are checked.
        if (updateChecker != null)
            updateChecker.shutdown();

        if(messageManager != null) {
            Bukkit.getLogger().info(messageManager.getPrefixed("plugin-disabled"));
        } else {
            // A plain text fallback for when MessageManager was never created.
            Bukkit.getLogger().info("[ShiftFCmd] Plugin disabled.");
        }
    }

    /**
     * 重载插件（由 CommandHandler 调用）
     */
    public void reload() {
        // The old code is captured before loadLanguage overwrites currentCode, so a change of
        // language can be detected.
        String oldCode = languageManager.getCurrentCode();
        languageManager.loadLanguage();
        String newCode = languageManager.getCurrentCode();
        boolean hasCodeChange = !oldCode.equals(newCode);
        // When the code changed, force=true overwrites Config.yml and Messages.yml with the new
        // language's copies, dropping their current contents. For example, en to zh copies both
        // files from the Simplified-Chinese folder.
        languageManager.ensureLanguageFiles(hasCodeChange);

        // 在重新加载配置前，先补全语言文件和主配置中的缺失字段
        ConfigFieldMerger.mergeAll(this, languageManager);
        // This comes after mergeAll, so the reloaded values already include any fields that were
        // filled in.
        configManager.reload();
        messageManager.reload();
        
        // 重载更新检测定时任务
        updateChecker.reloadSchedule();

        // 只有语言代码变化时才输出语言代码信息
        if (hasCodeChange) {
            // The message is only printed on a change, so plain reloads stay quiet about the
            // language.
            Bukkit.getConsoleSender().sendMessage(messageManager.getPrefixed("using-language-code") + newCode);
        }
    }

    // Getters
    public static ShiftFCmd getInstance() {
        return instance;
    }
    public FoliaLib getFoliaLib() {
        return foliaLib;
    }
    public ConfigManager getConfigManager() {
        return configManager;
    }
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    public MessageManager getMessageManager() {
        return messageManager;
    }
    public PlayerStateManager getPlayerStateManager() {
        return playerStateManager;
    }
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
