/*
 * Keeps the shared per-player sneak state in step with joins and quits. A join marks the player as
 * not sneaking and queues a delayed update notice, and a quit removes the player's entry.
 */
package me.dalrotix.shiftfcmd.listeners;

import me.dalrotix.shiftfcmd.ShiftFCmd;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Player implements Listener {
    private final ShiftFCmd plugin = ShiftFCmd.getInstance();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Each session starts as not sneaking until a toggle event reports otherwise.
        plugin.getPlayerStateManager().setSneaking(event.getPlayer(), false);
        plugin.getUpdateChecker().notifyPlayerLater(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPlayerStateManager().removePlayer(event.getPlayer());
    }
}
