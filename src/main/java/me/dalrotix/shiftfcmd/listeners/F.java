package me.dalrotix.shiftfcmd.listeners;

import java.util.List;

import me.dalrotix.shiftfcmd.ShiftFCmd;
import me.dalrotix.shiftfcmd.permission.PermissionNodes;
import me.dalrotix.shiftfcmd.util.CommandExecutor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Runs the configured commands when a sneaking player presses the swap-hands key (F), so Shift+F
 * acts as a shortcut.
 */
public class F implements Listener {
    private final ShiftFCmd plugin = ShiftFCmd.getInstance();
    private final CommandExecutor commandExecutor = new CommandExecutor(plugin);

    @EventHandler
    public void onF(PlayerSwapHandItemsEvent event) {
        org.bukkit.entity.Player player = event.getPlayer();
        if (plugin.getPlayerStateManager().isSneaking(player)) {
            // 根据配置文件决定是否取消交换手的事件
            event.setCancelled(!plugin.getConfigManager().isSwitchHand());
            if (plugin.getConfigManager().isEnabled()) {
                List<String> commands = plugin.getConfigManager().getCommands();
                for (String cmd : commands) {
                    commandExecutor.runCmd(cmd, player);
                }
            } else if (player.hasPermission(PermissionNodes.ADMIN)) {
                player.sendMessage(plugin.getMessageManager().getPrefixed("feature-disabled"));
            }
        }
    }
}
