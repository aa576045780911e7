/*
 * Adds no members of its own, so it behaves exactly as LegacySpigotImplementation.
 */
package me.dalrotix.shiftfcmd.libs.folialib.impl;

import me.dalrotix.shiftfcmd.libs.folialib.FoliaLib;

public class LegacyPaperImplementation extends LegacySpigotImplementation {

    public LegacyPaperImplementation(FoliaLib foliaLib) {
        // All setup is left to the superclass constructor.
        super(foliaLib);

    }
}
