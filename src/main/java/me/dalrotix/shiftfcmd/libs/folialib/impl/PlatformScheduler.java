package me.dalrotix.shiftfcmd.libs.folialib.impl;

/**
 * Scheduler type that extends {@link ServerImplementation} without adding members.
 */
public interface PlatformScheduler extends ServerImplementation {
}
