/*
 * Copies every sneak toggle into the shared player state manager, where the swap-hand listener
 * reads it to decide whether Shift+F runs commands.
 */
package me.dalrotix.shiftfcmd.listeners;

import me.dalrotix.shiftfcmd.ShiftFCmd;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class Shift implements Listener {
    private final ShiftFCmd plugin = ShiftFCmd.getInstance();

    @EventHandler
    public void onShift(PlayerToggleSneakEvent event) {
        plugin.getPlayerStateManager().setSneaking(event.getPlayer(), event.isSneaking());
    }
}
