package me.dalrotix.shiftfcmd.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Maps each sfcmd subcommand name to the permission node that guards it. fromName resolves typed
 * text to a constant, and getAvailableNames builds the tab completion list from permission flags
 * and a typed prefix.
 */
public enum SubCommand {
    RELOAD("reload", "sfcmd.reload"),
    UPDATE("update", "sfcmd.update"),
    LANGUAGE("language", "sfcmd.language"),
    COMMAND("command", "sfcmd.command"),
    SWITCH_HAND("switchhand", "sfcmd.switchhand");

    private final String name;
    private final String permission;

    SubCommand(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Matching ignores case, so "RELOAD" resolves to RELOAD. No match, including null input,
     * returns null.
     */
    public static SubCommand fromName(String input) {
        for (SubCommand subCommand : values()) {
            if (subCommand.name.equalsIgnoreCase(input)) {
                return subCommand;
            }
        }
        return null;
    }

    public static List<String> getAvailableNames(String input,
                                                 boolean includeReload,
                                                 boolean includeUpdate,
                                                 boolean includeLanguage,
                                                 boolean includeCommand,
                                                 boolean includeSwitchHand) {
        // Null input is treated as an empty prefix, which matches every allowed name. Locale.ROOT
        // keeps lowercasing independent of the server locale.
        String lowerInput = input == null ? "" : input.toLowerCase(Locale.ROOT);
        Set<SubCommand> excluded = EnumSet.noneOf(SubCommand.class);

        if (!includeReload) excluded.add(RELOAD);
        if (!includeUpdate) excluded.add(UPDATE);
        if (!includeLanguage) excluded.add(LANGUAGE);
        if (!includeCommand) excluded.add(COMMAND);
        if (!includeSwitchHand) excluded.add(SWITCH_HAND);

        List<String> names = new ArrayList<>();
        // Names appear in declaration order. For example, input "s" with only the switchhand
        // permission yields ["switchhand"].
        for (SubCommand subCommand : values()) {
            if (!excluded.contains(subCommand) && subCommand.getName().startsWith(lowerInput)) {
                names.add(subCommand.getName());
            }
        }
        // The caller gets a read-only list.
        return Collections.unmodifiableList(names);
    }
}
