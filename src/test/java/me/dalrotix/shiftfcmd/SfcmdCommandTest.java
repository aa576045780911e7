/*
 * Drives /sfcmd through console lines and simulated players. Each test then checks what the plugin
 * saved in Config.yml, language.yml and Messages.yml, what each sender was told, and which
 * commands were dispatched. Every test starts a fresh plugin in its own temporary folder through
 * StandInTest. run ticks once after each line, so work scheduled for the next tick has run before
 * the assertions.
 */
package me.dalrotix.shiftfcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class SfcmdCommandTest extends StandInTest {

    /**
     * Reloads the file from disk on every call, so the assertions see what the command saved
     * rather than what the plugin holds in memory.
     */
    private YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(data("Config.yml"));
    }

    @Test
    void commandStoresPerformerAndOneCommandAndRefusesMistakes() throws Exception {
        start();
        // The performer word Console is given in mixed case and is expected back stored
        // lower-case. The command's leading slash is expected to be dropped.
        run("join Steve op", "as Steve sfcmd command Console /me waves at %player_name%");
        assertEquals("console", config().getString("performer"));
        assertEquals(List.of("me waves at %player_name%"), config().getStringList("commands"));
        // The first line names an unknown performer and the second gives no command words. Both
        // are refused, and performer stays console.
        run("as Steve sfcmd command nobody say hi", "as Steve sfcmd command player");
        assertEquals(List.of("[ShiftFCmd] Shift+F now runs /me waves at %player_name% as console.",
                "[ShiftFCmd] Unknown performer: nobody. Use player or console.",
                "[ShiftFCmd] Usage: /sfcmd command <player|console> <command...>"), told("Steve"));
        assertEquals("console", config().getString("performer"));

        // Shift+F is sneaking and then pressing F. The stored %player_name% is expected to become
        // the presser's name, with the command run by the console.
        run("sneak Steve", "swap Steve");
        tick(1);
        assertEquals(List.of("console ran: me waves at Steve"), server.getDispatched());
    }

    @Test
    void switchhandTogglesIsSwitchHand() throws Exception {
        start();
        run("sfcmd switchhand");
        // Each default is the opposite of the expected value, so a missing key fails the check
        // instead of passing by default.
        assertTrue(config().getBoolean("isSwitchHand", false));
        run("sfcmd switchhand");
        assertEquals(false, config().getBoolean("isSwitchHand", true));
        // The two toggles answer with the last two console lines, in order.
        assertEquals(List.of("[ShiftFCmd] Swapping hands on Shift+F: true.", "[ShiftFCmd] Swapping hands on Shift+F: false."),
                console().subList(console().size() - 2, console().size()));
    }

    @Test
    void languageReplacesTheFilesAndRefusesAWrongCaseCode() throws Exception {
        start();
        // Language codes are matched with case. ZH is refused, and Messages.yml stays equal to the
        // shipped English file.
        run("sfcmd language ZH");
        assertEquals("[ShiftFCmd] Unknown language code: ZH. Use en, zh or zh_TW.", console().get(console().size() - 1));
        assertEquals(resource("Languages/English/Messages.yml"), read("Messages.yml"));

        // A valid code is saved in language.yml and makes both files into copies of that
        // language's resources. The confirmation then comes from the newly copied messages.
        run("sfcmd language zh");
        assertEquals("zh", YamlConfiguration.loadConfiguration(data("language.yml")).getString("language"));
        assertEquals(resource("Languages/Simplified-Chinese/Messages.yml"), read("Messages.yml"));
        assertEquals(resource("Languages/Simplified-Chinese/Config.yml"), read("Config.yml"));
        assertEquals("[ShiftFCmd] 语言已切换为 zh。", console().get(console().size() - 1));
    }

    @Test
    void reloadPicksUpAnEditedConfig() throws Exception {
        start();
        // The file is edited under the running plugin. The spawn command in the dispatched list
        // shows that reload read the file again.
        write("plugins/ShiftFCmd/Config.yml", read("Config.yml").replace("say %player_name% pressed Shift+F", "spawn %player_name%"));
        run("join Steve op", "as Steve sfcmd reload", "sneak Steve", "swap Steve");
        tick(1);
        assertEquals(List.of("[ShiftFCmd] Configuration reloaded."), told("Steve"));
        // With the player performer, the dispatch is recorded under the player's own name.
        assertEquals(List.of("Steve ran: spawn Steve"), server.getDispatched());
    }

    @Test
    void everySubcommandNeedsItsNode() throws Exception {
        start();
        String config = read("Config.yml");
        run("join Bob");
        // Bob joined without op, and each of the five subcommands is tried once.
        for (String sub : List.of("reload", "update", "language zh", "command console op Bob", "switchhand")) {
            run("as Bob sfcmd " + sub);
        }
        // Five refusals, one per subcommand, all with the same text.
        assertEquals(5, told("Bob").size());
        assertTrue(told("Bob").stream().allMatch("[ShiftFCmd] You do not have permission to do that."::equals));
        // Config.yml is unchanged, so the refused command and switchhand wrote nothing.
        assertEquals(config, read("Config.yml"));
    }

    @Test
    void tabCompletesSubcommandsTheSenderMayUseCodesAndPerformers() throws Exception {
        start();
        run("join Steve op", "join Bob");
        // Only subcommands the sender may use are offered: all five to the op Steve and none to
        // Bob.
        assertEquals(List.of("reload", "update", "language", "command", "switchhand"), server.tabComplete(server.getPlayer("Steve"), "sfcmd "));
        assertEquals(List.of(), server.tabComplete(server.getPlayer("Bob"), "sfcmd "));
        // Prefixes match without regard to case. S gives switchhand, zh_t gives zh_TW, and c gives
        // console at the performer position.
        assertEquals(List.of("switchhand"), server.tabComplete(server.getConsoleSender(), "sfcmd S"));
        assertEquals(List.of("zh_TW"), server.tabComplete(server.getConsoleSender(), "sfcmd language zh_t"));
        assertEquals(List.of("console"), server.tabComplete(server.getConsoleSender(), "sfcmd command c"));
    }
}
