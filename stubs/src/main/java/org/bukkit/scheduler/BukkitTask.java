// Stand-in for Bukkit's BukkitTask: one task of the stand-in scheduler. Not the real Bukkit API.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Carries no task id, unlike Bukkit's BukkitTask.
 */
public class BukkitTask {
    final Plugin owner;
    final Consumer<BukkitTask> body;
    final boolean sync;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Consumer<BukkitTask> body, boolean sync, long nextTick, long period) {
        this.owner = owner;
        this.body = body;
        this.sync = sync;
        this.nextTick = nextTick;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
