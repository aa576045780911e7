/*
 * Checks what happens when a player presses F, the swap-hands key. The event is fired through the
 * plugin manager, one tick runs the scheduled work, and the test then compares the cancel state
 * and the dispatched commands.
 */
package me.dalrotix.shiftfcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.junit.jupiter.api.Test;

class ShiftFTest extends StandInTest {

    /**
     * Returns whether the plugin cancelled the swap. The tick lets commands scheduled for the next
     * tick reach getDispatched before it is read.
     */
    private boolean swap(String name) {
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(server.getPlayer(name));
        server.getPluginManager().callEvent(event);
        tick(1);
        return event.isCancelled();
    }

    @Test
    void sneakingPlayerPressingFRunsTheShippedCommandsAndTheSwapIsCancelled() throws Exception {
        start();
        run("join Steve", "sneak Steve");
        assertTrue(swap("Steve"));
        assertEquals(List.of("Steve ran: say Steve pressed Shift+F"), server.getDispatched());
    }

    @Test
    void consolePerformerRunsEveryCommandInOrderWithOneSlashDropped() throws Exception {
        // Console performer with two commands. Only one leading slash is expected to go, so //warp
        // runs as /warp. isSwitchHand true is expected to leave the swap uncancelled.
        write("plugins/ShiftFCmd/Config.yml", "enabled: true\nperformer: console\ncommands:\n"
                + "  - \"/give %player_name% diamond\"\n  - \"//warp %player_name%\"\nisSwitchHand: true\nupdateChecker: false\n");
        start();
        run("join Alex", "sneak Alex");
        assertFalse(swap("Alex"));
        assertEquals(List.of("console ran: give Alex diamond", "console ran: /warp Alex"), server.getDispatched());
    }

    @Test
    void sneakStateFollowsToggleAndIsResetOnJoin() throws Exception {
        start();
        run("join Steve");
        // Not sneaking, or sneaking and then unsneaking, means F runs nothing.
        assertFalse(swap("Steve"));
        run("sneak Steve", "unsneak Steve");
        assertFalse(swap("Steve"));
        org.bukkit.entity.Player steve = server.getPlayer("Steve");
        // The Player object is kept from before the quit, so the check asks about the same object
        // after it has left.
        run("sneak Steve", "quit Steve");
        assertFalse(plugin.getPlayerStateManager().isSneaking(steve));
        // The second join replaces Steve with a new Player while he was sneaking. The sneak state
        // is expected to start fresh, so the swap runs nothing.
        run("join Steve", "sneak Steve", "join Steve");
        assertFalse(swap("Steve"));
        assertTrue(server.getDispatched().isEmpty());
    }

    @Test
    void switchedOffFeatureRunsNothingAndTellsOnlyAdmins() throws Exception {
        write("plugins/ShiftFCmd/Config.yml", "enabled: false\nperformer: player\ncommands:\n  - \"say hi\"\n"
                + "isSwitchHand: false\nupdateChecker: false\n");
        start();
        run("join Steve op", "join Bob", "sneak Steve", "sneak Bob");
        // With enabled false, both swaps are still cancelled but no command runs. Only the op
        // Steve is told why.
        assertTrue(swap("Steve"));
        assertTrue(swap("Bob"));
        tick(1);
        assertTrue(server.getDispatched().isEmpty());
        assertEquals(List.of("[ShiftFCmd] Shift+F commands are switched off (enabled: false in Config.yml)."), told("Steve"));
        assertTrue(told("Bob").isEmpty());
    }
}
