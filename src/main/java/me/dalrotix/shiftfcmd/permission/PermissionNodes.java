/*
 * Gathers the plugin's permission node strings as constants in one non-instantiable holder, so
 * listeners, commands and the update checker share one spelling of each.
 */
package me.dalrotix.shiftfcmd.permission;

public final class PermissionNodes {
    public static final String ADMIN = "sfcmd.admin";
    public static final String RELOAD = "sfcmd.reload";
    public static final String UPDATE = "sfcmd.update";
    public static final String UPDATE_NOTIFY = "sfcmd.update.notify";
    public static final String LANGUAGE = "sfcmd.language";
    public static final String COMMAND = "sfcmd.command";
    public static final String SWITCH_HAND = "sfcmd.switchhand";

    private PermissionNodes() {}
}
