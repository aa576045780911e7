/*
 * Turns a configured command into a dispatched command for one player: %player_name% becomes the
 * player's name, a leading slash is dropped, and FoliaLib schedules the dispatch.
 */
package me.dalrotix.shiftfcmd.util;

import me.dalrotix.shiftfcmd.ShiftFCmd;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandExecutor {
    private final ShiftFCmd plugin;

    public CommandExecutor(ShiftFCmd plugin) {
        this.plugin = plugin;
    }

    public void runCmd(String cmd, Player player) {
        final String performer = plugin.getConfigManager().getPerformer();
        final String baseCmd = cmd.replace("%player_name%", player.getName());
        // Only one slash is stripped: "/spawn" becomes "spawn", but "//wand" becomes "/wand".
        final String processedCmd = baseCmd.startsWith("/") ? baseCmd.substring(1) : baseCmd;

        // Any performer other than "console", in any letter case, runs the command as the player
        // on that player's entity scheduler.
        if ("console".equalsIgnoreCase(performer)) {
            plugin.getFoliaLib().getScheduler().runNextTick(task ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processedCmd)
            );
        } else {
            plugin.getFoliaLib().getScheduler().runAtEntity(player, task ->
                    Bukkit.dispatchCommand(player, processedCmd)
            );
        }
    }
}
