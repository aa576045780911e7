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
        // Only acts while the stored sneak flag is true; the Shift and Player listeners maintain
        // that flag.
        if (plugin.getPlayerStateManager().isSneaking(player)) {
            // 根据配置文件决定是否取消交换手的事件
            // The swap is cancelled unless switch-hand is on, even when the feature itself is
            // disabled.
            event.setCancelled(!plugin.getConfigManager().isSwitchHand());
            if (plugin.getConfigManager().isEnabled()) {
                List<String> commands = plugin.getConfigManager().getCommands();
                // Commands run in list order, and an empty list runs nothing.
                for (String cmd : commands) {
                    commandExecutor.runCmd(cmd, player);
                }
            } else if (player.hasPermission(PermissionNodes.ADMIN)) {
                // Only holders of sfcmd.admin are told the feature is off; other players get no
                // feedback.
                player.sendMessage(plugin.getMessageManager().getPrefixed("feature-disabled"));
            }
        }
    }
}
