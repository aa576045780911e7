package me.dalrotix.shiftfcmd.libs.folialib.impl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import me.dalrotix.shiftfcmd.libs.folialib.enums.EntityTaskResult;
import me.dalrotix.shiftfcmd.libs.folialib.wrapper.task.WrappedTask;

import org.bukkit.entity.Entity;

/**
 * The scheduling calls the plugin makes; times given with a TimeUnit.
 */
public interface ServerImplementation {

    CompletableFuture<Void> runNextTick(Consumer<WrappedTask> consumer);

    CompletableFuture<Void> runAsync(Consumer<WrappedTask> consumer);

    /**
     * Runs on the thread that owns the entity.
     */
    CompletableFuture<EntityTaskResult> runAtEntity(Entity entity, Consumer<WrappedTask> consumer);

    WrappedTask runAtEntityLater(Entity entity, Runnable runnable, long delay, TimeUnit unit);

    WrappedTask runTimerAsync(Runnable runnable, long delay, long period, TimeUnit unit);

    void cancelTask(WrappedTask task);
}
