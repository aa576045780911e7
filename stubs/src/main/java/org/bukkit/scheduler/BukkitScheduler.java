// Stand-in for Bukkit's scheduler, driven by tick(): sync tasks run on the ticking thread at their
// tick, async ones are handed to a thread pool at theirs. Delays and periods are in ticks. Not the
// real Bukkit API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async worker");
        thread.setDaemon(true);
        return thread;
    });
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), true, 0, 0);
    }

    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task::accept, true, 0, 0);
    }

    public void runTaskAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task::accept, false, 0, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), true, delay, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), false, delay, period);
    }

    /**
     * The plug-in is not checked, so tasks of a disabled plug-in are accepted, which Bukkit
     * refuses with an exception.
     */
    private synchronized BukkitTask schedule(Plugin plugin, Consumer<BukkitTask> body, boolean sync, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, body, sync, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs what is due. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<BukkitTask> it = tasks.iterator(); it.hasNext(); ) {
                BukkitTask task = it.next();
                if (task.isCancelled()) {
                    it.remove();
                } else if (task.nextTick <= currentTick) {
                    due.add(task);
                    // A period of 0 or less runs the task once here, where Bukkit's timers treat a
                    // period of 0 as every tick.
                    if (task.period > 0) task.nextTick += task.period;
                    else it.remove();
                }
            }
        }
        for (BukkitTask task : due) {
            if (task.sync) run(task);
            else asyncPool.execute(() -> run(task));
        }
    }

    private void run(BukkitTask task) {
        try {
            task.body.accept(task);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.WARNING, "A task of " + task.owner.getName() + " threw", t);
        }
    }
}
