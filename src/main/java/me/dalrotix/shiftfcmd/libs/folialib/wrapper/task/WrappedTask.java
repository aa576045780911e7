/*
 * Describes a handle to a scheduled task that can be cancelled and queried.
 */
package me.dalrotix.shiftfcmd.libs.folialib.wrapper.task;

import org.bukkit.plugin.Plugin;

public interface WrappedTask {

    void cancel();

    boolean isCancelled();

    Plugin getOwningPlugin();

    boolean isAsync();

}
