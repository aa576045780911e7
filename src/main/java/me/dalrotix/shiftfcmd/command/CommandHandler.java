/*
 * Executes and tab-completes the sfcmd subcommands. onCommand maps the first argument to a
 * SubCommand, checks that subcommand's permission, then dispatches. The editing handlers change
 * one YAML file in the data folder through saveYaml, call plugin.reload so managers see the
 * change, and then report success. A missing or unknown subcommand returns true without sending
 * anything.
 */
package me.dalrotix.shiftfcmd.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import me.dalrotix.shiftfcmd.ShiftFCmd;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;

public class CommandHandler implements CommandExecutor, TabCompleter {

    private final ShiftFCmd plugin;

    public CommandHandler(ShiftFCmd plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true in every branch stops Bukkit from printing the command's usage text.
        if (args.length == 0) { return true; }
        SubCommand subCommand = SubCommand.fromName(args[0]);
        if (subCommand == null) { return true; }
        if (!sender.hasPermission(subCommand.getPermission())) {
            sender.sendMessage(plugin.getMessageManager().getPrefixed("no-permission"));
            return true;
        }

        switch (subCommand) {
            case RELOAD:
                plugin.reload();
                sender.sendMessage(plugin.getMessageManager().getPrefixed("reload-success"));
                return true;
            case UPDATE:
                plugin.getUpdateChecker().checkNow(sender);
                return true;
            case LANGUAGE:
                handleLanguage(sender, args);
                return true;
            case COMMAND:
                handleCommand(sender, args);
                return true;
            case SWITCH_HAND:
                handleSwitchHand(sender);
                return true;
            // All five constants are handled above, so this branch only satisfies the switch.
            default:
                return true;
        }
    }

    /**
     * 通用 YAML 保存方法：加载指定配置文件 → 应用修改闭包 → 保存到磁盘
     * @param fileName 配置文件名称（如 "language.yml"、"Config.yml"）
     * @param modifier 配置修改操作，接收已加载的 YamlConfiguration
     * @param sender 命令发送者，用于保存失败时的错误反馈
     * @param errorKey 语言文件中的错误消息键（如 "language-save-failed"）
     * @return true 保存成功，false 保存失败（已向 sender 发送错误消息）
     */
    private boolean saveYaml(String fileName, Consumer<YamlConfiguration> modifier, CommandSender sender, String errorKey) {
        File file = new File(plugin.getDataFolder(), fileName);
        // The file is read fresh from disk, so the modifier edits what is stored rather than any
        // in-memory config held by the managers.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        modifier.accept(config);
        try {
            config.save(file);
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save " + fileName + ": " + e.getMessage());
            sender.sendMessage(plugin.getMessageManager().getPrefixed(errorKey));
            // False tells the caller to skip reload and the success message, because the sender
            // has already been told about the failure.
            return false;
        }
    }

    private void handleLanguage(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessageManager().getPrefixed("language-usage"));
            return;
        }
        String code = args[1];
        // The match is exact and case-sensitive, so "zh_tw" is rejected even though tab completion
        // offers "zh_TW" for it. These codes match the ones getFolderForCode maps.
        List<String> supportedCodes = Arrays.asList("en", "zh", "zh_TW");
        if (!supportedCodes.contains(code)) {
            sender.sendMessage(plugin.getMessageManager().getPrefixed("language-invalid", code));
            return;
        }
        if (!saveYaml("language.yml", c -> c.set("language", code), sender, "language-save-failed")) return;
        // reload sees the new code and force-copies the new language's Config.yml and
        // Messages.yml.
        plugin.reload();
        sender.sendMessage(plugin.getMessageManager().getPrefixed("language-success", code));
    }

    private void handleCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(plugin.getMessageManager().getPrefixed("command-usage"));
            return;
        }
        // Lowercased, so "Console" is stored as "console".
        String performer = args[1].toLowerCase();
        if (!performer.equals("player") && !performer.equals("console")) {
            sender.sendMessage(plugin.getMessageManager().getPrefixed("command-invalid-performer", args[1]));
            return;
        }
        // Every argument from index 2 on is joined with spaces, and one leading slash is stripped.
        // For example, "/sfcmd command console /say hi there" stores "say hi there".
        String rawCmd = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        String cmd = rawCmd.startsWith("/") ? rawCmd.substring(1) : rawCmd;
        if (!saveYaml("Config.yml", c -> {
            c.set("performer", performer);
            // The commands list is replaced by this single entry, so any earlier entries are
            // dropped.
            c.set("commands", Collections.singletonList(cmd));
        }, sender, "command-save-failed")) return;
        plugin.reload();
        sender.sendMessage(plugin.getMessageManager().getPrefixed("command-success", performer, cmd));
    }

    private void handleSwitchHand(CommandSender sender) {
        // A one-element array because the lambda cannot assign a local variable; it carries the
        // toggled value out to the success message.
        boolean[] newValue = new boolean[1];
        if (!saveYaml("Config.yml", c -> {
            // A missing key counts as false, so the first toggle stores true.
            boolean current = c.getBoolean("isSwitchHand", false);
            newValue[0] = !current;
            c.set("isSwitchHand", newValue[0]);
        }, sender, "switchhand-save-failed")) return;
        plugin.reload();
        sender.sendMessage(plugin.getMessageManager().getPrefixed("switchhand-success", String.valueOf(newValue[0])));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first argument, only subcommands the sender may use and whose names start with
        // the typed prefix are suggested.
        if (args.length == 1) {
            return SubCommand.getAvailableNames(
                    args[0],
                    sender.hasPermission(SubCommand.RELOAD.getPermission()),
                    sender.hasPermission(SubCommand.UPDATE.getPermission()),
                    sender.hasPermission(SubCommand.LANGUAGE.getPermission()),
                    sender.hasPermission(SubCommand.COMMAND.getPermission()),
                    sender.hasPermission(SubCommand.SWITCH_HAND.getPermission())
            );
        }
        // language 子命令的第二个参数
        if (args.length == 2 && "language".equalsIgnoreCase(args[0])) {
            // Both sides are lowercased, so "zh_t" suggests "zh_TW".
            String input = args[1].toLowerCase();
            List<String> codes = new ArrayList<>();
            for (String code : Arrays.asList("en", "zh", "zh_TW")) {
                if (code.toLowerCase().startsWith(input)) {
                    codes.add(code);
                }
            }
            return codes;
        }
        // command 子命令的第二个参数：performer
        if (args.length == 2 && "command".equalsIgnoreCase(args[0])) {
            String input = args[1].toLowerCase();
            List<String> performers = new ArrayList<>();
            for (String p : Arrays.asList("player", "console")) {
                // The candidates are already lowercase, so only the input needs lowering.
                if (p.startsWith(input)) {
                    performers.add(p);
                }
            }
            return performers;
        }
        // Any other argument position gets no suggestions.
        return Collections.emptyList();
    }
}
