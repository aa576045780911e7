package me.dalrotix.shiftfcmd.Listeners;

import java.util.List;

import me.dalrotix.shiftfcmd.ShiftFCmd;
import me.dalrotix.shiftfcmd.util.CommandExecutor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class F implements Listener {

    private final ShiftFCmd plugin;
    private final CommandExecutor commandExecutor;

    public F() {
        this.plugin = ShiftFCmd.getInstance();
        this.commandExecutor = new CommandExecutor(plugin);
    }

    @EventHandler
    public void onF(PlayerSwapHandItemsEvent event) {
        org.bukkit.entity.Player player = event.getPlayer();

        // Only acts while the stored sneak flag is true; the Shift and Player listeners maintain
        // that flag.
        if (plugin.getPlayerStateManager().isSneaking(player)) {
            // The swap is cancelled unless switch-hand is on, even when the feature itself is
            // disabled.
            event.setCancelled(!plugin.getConfigManager().isSwitchHand());

            if (plugin.getConfigManager().isEnabled()) {
                List<String> commands = plugin.getConfigManager().getCommands();
                // Commands run in list order, and an empty list runs nothing.
                for (String cmd : commands) {
                    commandExecutor.runCmd(cmd, player);
                }
            } else if (player.isOp()) {
                // Only operators are told the feature is off; other players get no feedback.
                player.sendMessage(plugin.getMessageManager().getPrefixed("feature-disabled"));
            }
        }
    }
}
