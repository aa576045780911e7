/*
 * Checks an external source for a newer plugin version, both on an async timer and on demand, and
 * tells the console and permitted players when one exists. reloadSchedule has to run to start the
 * timer, and again after the config changes; shutdown cancels it. Each check writes the fetched
 * version and its result into volatile fields, which other threads read. Every message goes
 * through sendMessage, which sends it on the player's entity scheduler or on the next global tick.
 */
package me.dalrotix.shiftfcmd.update;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import me.dalrotix.shiftfcmd.ShiftFCmd;
import me.dalrotix.shiftfcmd.libs.folialib.wrapper.task.WrappedTask;
import me.dalrotix.shiftfcmd.permission.PermissionNodes;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UpdateChecker {

    private final ShiftFCmd plugin;
    /**
     * Written by async checks and read on player and global threads.
     */
    private volatile boolean updateAvailable;
    private volatile String latestVersion;
    private WrappedTask repeatingCheckTask;

    public UpdateChecker(ShiftFCmd plugin) {
        this.plugin = plugin;
    }

    /**
     * Any running timer is cancelled first, so repeated reloads never leave two timers. With the
     * checker disabled, the stored results are cleared, so shouldNotify and sendUpdateMessages
     * report nothing.
     */
    public void reloadSchedule() {
        cancelTasks();

        if (!plugin.getConfigManager().isUpdateCheckerEnabled()) {
            updateAvailable = false;
            latestVersion = null;
            return;
        }

        // The first check runs one minute after scheduling, then every 1440 minutes, which is once
        // a day.
        repeatingCheckTask = plugin.getFoliaLib().getScheduler().runTimerAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        checkForUpdates(null, false);
                    }
                },
                1L,
                1440L,
                TimeUnit.MINUTES
        );
    }

    public void shutdown() {
        cancelTasks();
    }

    /**
     * A null sender gets no progress or result messages. If its check fails, the failure falls
     * through to the console and player broadcast in notifyApiFailure.
     */
    public void checkNow(CommandSender sender) {
        if (!plugin.getConfigManager().isUpdateCheckerEnabled()) {
            if (sender != null) {
                sendMessage(sender, plugin.getMessageManager().getPrefixed("update-checker-disabled"));
            }
            return;
        }

        if (sender != null) {
            sendMessage(sender, plugin.getMessageManager().getPrefixed("update-check-started"));
        }

        // The fetch runs off the main thread; manual=true sends the result back to the sender
        // instead of broadcasting it.
        plugin.getFoliaLib().getScheduler().runAsync(task -> checkForUpdates(sender, true));
    }

    /**
     * The config flag is checked as well, so disabling the checker silences notices even before
     * reloadSchedule clears the stored result.
     */
    public boolean shouldNotify(Player player) {
        return plugin.getConfigManager().isUpdateCheckerEnabled()
                && updateAvailable
                && player.hasPermission(PermissionNodes.UPDATE_NOTIFY);
    }

    public void notifyPlayerLater(Player player) {
        if (!shouldNotify(player)) {
            return;
        }

        // Waits one minute after the join, then checks again, because the player may have left or
        // the state may have changed in the meantime.
        plugin.getFoliaLib().getScheduler().runAtEntityLater(
                player,
                new Runnable() {
                    @Override
                    public void run() {
                        if (player.isOnline() && shouldNotify(player)) {
                            sendUpdateMessages(player);
                        }
                    }
                },
                1L,
                TimeUnit.MINUTES
        );
    }

    /**
     * A manual check reports only to its sender, including a no-update reply. A scheduled check
     * stays quiet unless an update exists. Any exception from fetching or parsing goes to
     * logCheckFailure and notifyApiFailure.
     */
    private void checkForUpdates(CommandSender sender, boolean manual) {
        try {
            String currentVersion = plugin.getDescription().getVersion();
            String fetchedLatestVersion = VersionFetcher.fetchLatestVersion();
            latestVersion = fetchedLatestVersion;
            // Example: current "1.2" against fetched "1.2.1" compares below zero, so an update is
            // flagged; an equal or older fetched version clears the flag.
            updateAvailable = compareVersions(currentVersion, fetchedLatestVersion) < 0;

            if (manual) {
                if (updateAvailable) {
                    sendUpdateMessages(sender);
                } else if (sender != null) {
                    sendMessage(sender,
                            plugin.getMessageManager().getPrefixed("update-no-update", currentVersion, fetchedLatestVersion));
                }
                return;
            }

            if (updateAvailable) {
                notifyConsoleAndOnlinePlayers();
            }
        } catch (Exception exception) {
            logCheckFailure(exception);
            notifyApiFailure(sender, manual);
        }
    }

    private void notifyConsoleAndOnlinePlayers() {
        sendUpdateMessages(Bukkit.getConsoleSender());
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!shouldNotify(player)) {
                continue;
            }
            plugin.getFoliaLib().getScheduler().runAtEntity(player, task -> sendUpdateMessages(player));
        }
    }

    private void notifyApiFailure(CommandSender sender, boolean manual) {
        String errorMessage = plugin.getMessageManager().getPrefixed("update-api-error");
        String pluginInfo = plugin.getMessageManager().getPrefixed("plugin-info");

        // A manual check with a sender reports only to that sender. Scheduled or sender-less
        // failures reach the console and every online player holding the update-notify node.
        if (manual && sender != null) {
            sendMessage(sender, errorMessage);
            sendMessage(sender, pluginInfo);
            return;
        }

        sendMessage(Bukkit.getConsoleSender(), errorMessage);
        sendMessage(Bukkit.getConsoleSender(), pluginInfo);

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.hasPermission(PermissionNodes.UPDATE_NOTIFY)) {
                continue;
            }
            sendMessage(player, errorMessage);
            sendMessage(player, pluginInfo);
        }
    }

    private void sendUpdateMessages(CommandSender sender) {
        // Nothing is sent until a check has stored a version, and null senders, such as a
        // scheduled check's, are dropped.
        if (sender == null || latestVersion == null) {
            return;
        }

        String currentVersion = plugin.getDescription().getVersion();
        sendMessage(sender, plugin.getMessageManager().getPrefixed("update-available"));
        sendMessage(sender, plugin.getMessageManager().getPrefixed("update-current-version", currentVersion));
        sendMessage(sender, plugin.getMessageManager().getPrefixed("update-latest-version", latestVersion));
        sendMessage(sender, plugin.getMessageManager().getPrefixed("plugin-info"));
    }

    /**
     * Offline players are skipped at send time. The console and other non-player senders receive
     * the text on the next global tick.
     */
    private void sendMessage(CommandSender sender, String message) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (!player.isOnline()) {
                return;
            }
            plugin.getFoliaLib().getScheduler().runAtEntity(player, task -> player.sendMessage(message));
            return;
        }

        plugin.getFoliaLib().getScheduler().runNextTick(task -> sender.sendMessage(message));
    }

    private void logCheckFailure(Exception exception) {
        plugin.getLogger().log(Level.WARNING, "检查插件更新失败: " + exception.getMessage());
    }

    private void cancelTasks() {
        if (repeatingCheckTask != null) {
            plugin.getFoliaLib().getScheduler().cancelTask(repeatingCheckTask);
            repeatingCheckTask = null;
        }
    }

    /**
     * Splits both normalized versions on dots, pads the shorter one with "0" parts and returns the
     * first non-zero part comparison. Example: "1.2" vs "1.2.1" compares 0 with 1 at the third
     * part and returns -1.
     */
    private int compareVersions(String firstVersion, String secondVersion) {
        String[] firstParts = normalizeVersion(firstVersion).split("\\.");
        String[] secondParts = normalizeVersion(secondVersion).split("\\.");
        int maxLength = Math.max(firstParts.length, secondParts.length);

        for (int i = 0; i < maxLength; i++) {
            String firstPart = i < firstParts.length ? firstParts[i] : "0";
            String secondPart = i < secondParts.length ? secondParts[i] : "0";
            int compareResult = compareVersionPart(firstPart, secondPart);
            if (compareResult != 0) {
                return compareResult;
            }
        }
        return 0;
    }

    /**
     * Lowercases the text and turns hyphens into dots, so "1.0-BETA" becomes "1.0.beta". Null
     * becomes the empty string, whose single empty part is compared as text.
     */
    private String normalizeVersion(String version) {
        return version == null ? "" : version.toLowerCase(Locale.ROOT).replace('-', '.');
    }

    private int compareVersionPart(String firstPart, String secondPart) {
        boolean firstNumeric = firstPart.matches("\\d+");
        boolean secondNumeric = secondPart.matches("\\d+");
        if (firstNumeric && secondNumeric) {
            // Digit runs too large for an int throw NumberFormatException, which checkForUpdates
            // catches and reports as a failed check.
            return Integer.compare(Integer.parseInt(firstPart), Integer.parseInt(secondPart));
        }
        // A numeric part ranks above a textual one (e.g. "1.0" > "1.0-beta")
        if (firstNumeric) {
            return 1;
        }
        if (secondNumeric) {
            return -1;
        }
        return firstPart.compareTo(secondPart);
    }
}
