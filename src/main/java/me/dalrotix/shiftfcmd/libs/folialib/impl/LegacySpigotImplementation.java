/*
 * Carries out the plugin's scheduling calls on the Bukkit scheduler of the plugin's server. Calls
 * that take a Consumer return a future that completes after the consumer has run on the
 * scheduler's thread. Calls that take a Runnable return the Bukkit task wrapped, so the caller can
 * cancel it. Calls bound to an entity ignore the entity, and every TimeUnit time is cut down to
 * ticks.
 */
package me.dalrotix.shiftfcmd.libs.folialib.impl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.dalrotix.shiftfcmd.libs.folialib.FoliaLib;
import me.dalrotix.shiftfcmd.libs.folialib.enums.EntityTaskResult;
import me.dalrotix.shiftfcmd.libs.folialib.wrapper.task.WrappedTask;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Everything runs on the Bukkit scheduler: the main thread owns every entity, and times are turned
 * into ticks of 50 ms.
 */
public class LegacySpigotImplementation implements PlatformScheduler {
    private final JavaPlugin plugin;
    private final BukkitScheduler scheduler;

    public LegacySpigotImplementation(FoliaLib foliaLib) {
        this.plugin = foliaLib.getPlugin();
        this.scheduler = plugin.getServer().getScheduler();
    }

    @Override
    public CompletableFuture<Void> runNextTick(Consumer<WrappedTask> consumer) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // complete runs only after accept returns, so a consumer that throws leaves the returned
        // future incomplete.
        scheduler.runTask(plugin, task -> {
            consumer.accept(wrap(task));
            future.complete(null);
        });
        return future;
    }

    @Override
    public CompletableFuture<Void> runAsync(Consumer<WrappedTask> consumer) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        scheduler.runTaskAsynchronously(plugin, task -> {
            consumer.accept(wrap(task));
            future.complete(null);
        });
        return future;
    }

    @Override
    public CompletableFuture<EntityTaskResult> runAtEntity(Entity entity, Consumer<WrappedTask> consumer) {
        // The entity is not used here. The work runs on the next main-thread tick, and the result
        // is SUCCESS once it has run.
        return runNextTick(consumer).thenApply(done -> EntityTaskResult.SUCCESS);
    }

    @Override
    public WrappedTask runAtEntityLater(Entity entity, Runnable runnable, long delay, TimeUnit unit) {
        // The entity is ignored here as well, and the delay is converted to ticks by toTicks.
        return wrap(scheduler.runTaskLater(plugin, runnable, toTicks(delay, unit)));
    }

    @Override
    public WrappedTask runTimerAsync(Runnable runnable, long delay, long period, TimeUnit unit) {
        return wrap(scheduler.runTaskTimerAsynchronously(plugin, runnable, toTicks(delay, unit), toTicks(period, unit)));
    }

    @Override
    public void cancelTask(WrappedTask task) {
        // Goes through the wrapper, whose cancel cancels the underlying Bukkit task.
        task.cancel();
    }

    private static long toTicks(long time, TimeUnit unit) {
        // Integer division at 50 ms per tick. One minute is 60000 / 50 = 1200 ticks, and any time
        // under 50 ms becomes 0 ticks.
        return unit.toMillis(time) / 50;
    }

    /**
     * Adapts a BukkitTask. isAsync is the negation of isSync, and the owning plugin is the task's
     * owner.
     */
    private static WrappedTask wrap(BukkitTask task) {
        return new WrappedTask() {
            @Override
            public void cancel() {
                task.cancel();
            }

            @Override
            public boolean isCancelled() {
                return task.isCancelled();
            }

            @Override
            public Plugin getOwningPlugin() {
                return task.getOwner();
            }

            @Override
            public boolean isAsync() {
                return !task.isSync();
            }
        };
    }
}
