package me.dalrotix.shiftfcmd.upgrade;

import java.io.File;
import java.util.Arrays;

public class FileChecker {

    /**
     * Compares against the folder's listing, so config.yml and Config.yml stay apart even on a
     * file system that ignores case.
     */
    public static boolean fileExistsCaseSensitive(File dir, String name) {
        String[] names = dir.list();
        return names != null && Arrays.asList(names).contains(name);
    }
}
