/*
 * Keeps a sneaking flag per player, keyed by UUID in a concurrent map so that calls from different
 * threads share one table. Players never set, or already removed, read as not sneaking.
 */
package me.dalrotix.shiftfcmd.util;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class PlayerStateManager {
    private final ConcurrentHashMap<UUID, Boolean> sneakingMap = new ConcurrentHashMap<>();

    public void setSneaking(Player player, boolean sneaking) {
        sneakingMap.put(player.getUniqueId(), sneaking);
    }

    public boolean isSneaking(Player player) {
        return sneakingMap.getOrDefault(player.getUniqueId(), false);
    }

    public void removePlayer(Player player) {
        sneakingMap.remove(player.getUniqueId());
    }

    public void clear() {
        sneakingMap.clear();
    }
}
