/*
 * Checks the plugin's start against different existing files. The cases are which language's files
 * a first start copies in, how an old lower-case config.yml is carried over, and how missing keys
 * are filled in while the user's values, lists and number-like text survive. Two further cases are
 * a backup path that cannot be cleared, and merging keys that only the new config holds.
 */
package me.dalrotix.shiftfcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Locale;

import me.dalrotix.shiftfcmd.upgrade.UpdateConfigManager;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class StartTest extends StandInTest {

    @ParameterizedTest
    @CsvSource({"zh-HK, zh_TW, Traditional-Chinese", "zh-CN, zh, Simplified-Chinese", "ja-JP, en, English"})
    void firstStartFollowsTheSystemLocale(String locale, String code, String folderName) throws Exception {
        // The locale is set before start. zh-HK is expected to pick zh_TW, zh-CN to pick zh, and
        // ja-JP to fall back to en.
        Locale.setDefault(Locale.forLanguageTag(locale));
        start();
        assertEquals(resource("language.yml"), read("language.yml"));
        assertEquals(resource("Languages/" + folderName + "/Config.yml"), read("Config.yml"));
        assertEquals(resource("Languages/" + folderName + "/Messages.yml"), read("Messages.yml"));
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(data("Messages.yml"));
        String prefix = messages.getString("prefix");
        // The console holds exactly three lines, each built from the copied Messages.yml. The last
        // line ends with the chosen code.
        assertEquals(List.of(prefix + messages.getString("plugin-enabled"), prefix + messages.getString("plugin-info"),
                prefix + messages.getString("using-language-code") + code), console());
        // The bStats config was written with only enabled: false and is expected to have gained a
        // serverUuid during start.
        assertTrue(YamlConfiguration.loadConfiguration(new File(folder, "plugins/bStats/config.yml")).isSet("serverUuid"));
    }

    @Test
    void oldLowercaseConfigIsRenamedAndCarriedIntoConfigYml() throws Exception {
        // Lower-case file name, kept apart from Config.yml. It holds no updateChecker key.
        write("plugins/ShiftFCmd/config.yml", "performer: console\ncommands:\n  - \"spawn %player_name%\"\nisSwitchHand: true\n");
        start();
        // The old file is expected to be renamed to old_config.yml and its values carried into
        // Config.yml.
        assertFalse(data("config.yml").exists());
        assertTrue(data("old_config.yml").exists());
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("Config.yml"));
        assertEquals("console", config.getString("performer"));
        assertEquals(List.of("spawn %player_name%"), config.getStringList("commands"));
        assertTrue(config.getBoolean("isSwitchHand", false));
        // updateChecker was missing from the old file, so its value comes from the shipped
        // default.
        assertTrue(config.getBoolean("updateChecker", false));
    }

    @Test
    void missingFieldsAreFilledInKeepingTheUsersValuesAndLists() throws Exception {
        // language.yml already names en, so the English files are the ones used to fill the gaps.
        write("plugins/ShiftFCmd/language.yml", "language: en\n");
        write("plugins/ShiftFCmd/Config.yml", "performer: console\ncommands:\n  - \"give %player_name% diamond\"\n  - \"say hi\"\n"
                + "isSwitchHand: true\n");
        write("plugins/ShiftFCmd/Messages.yml", "prefix: \"<SF> \"\nplugin-enabled: \"Up!\"\n");
        start();
        // Comments and key order come from the shipped English Config.yml. Only the three user
        // values are swapped in, and the user's two-item list replaces the one shipped command.
        String expected = resource("Languages/English/Config.yml").replace("performer: player", "performer: console")
                .replace("  - \"say %player_name% pressed Shift+F\"", "  - \"give %player_name% diamond\"\n  - \"say hi\"")
                .replace("isSwitchHand: false", "isSwitchHand: true");
        assertEquals(expected.strip(), read("Config.yml").strip());
        // The user's prefix and plugin-enabled text are kept. The two missing messages are filled
        // in from the English file.
        assertEquals(List.of("<SF> Up!", "<SF> ShiftFCmd: sneak and press F to run commands.", "<SF> Language: en"), console());
        assertFalse(data("old_Config.yml").exists());
    }

    @Test
    void filesSavedByTheServerKeepTheirListsAndNumberLikeTextWhenFieldsAreFilledIn() throws Exception {
        write("plugins/ShiftFCmd/language.yml", "language: en\n");
        start();
        run("sfcmd command console say hi");
        // Config.yml was last saved by the server through sfcmd command. Removing updateChecker
        // forces the reload to fill a field into that saved file.
        write("plugins/ShiftFCmd/Config.yml", read("Config.yml").replace("updateChecker: true\n", ""));
        // 1.10 is quoted text. It must come back as the string 1.10 and not as a number such as
        // 1.1.
        write("plugins/ShiftFCmd/Messages.yml", "prefix: \"1.10\"\n");
        run("sfcmd reload");
        // The shipped header comment is expected to survive the filling in.
        assertTrue(read("Config.yml").startsWith("# ShiftFCmd"));
        assertEquals(List.of("say hi"), YamlConfiguration.loadConfiguration(data("Config.yml")).getStringList("commands"));
        assertEquals("1.10", YamlConfiguration.loadConfiguration(data("Messages.yml")).get("prefix"));
    }

    @Test
    void aLeftoverBackupThatCannotBeDeletedLeavesTheUsersFileAlone() throws Exception {
        // A folder named old_Config.yml that holds a file takes the backup's name and cannot be
        // removed as a plain file. The user's Config.yml must then stay exactly as written.
        write("plugins/ShiftFCmd/old_Config.yml/leftover", "");
        write("plugins/ShiftFCmd/Config.yml", "performer: console\n");
        start();
        assertEquals("performer: console\n", read("Config.yml"));
    }

    @Test
    void upgradeKeepsKeysThatOnlyTheNewConfigHoldsInsideASection() throws Exception {
        start();
        // The files are written after start and mergeConfigs is called directly. The old a.x of 1
        // wins over 2, and a.y, found only in the new file, stays.
        write("plugins/ShiftFCmd/old_config.yml", "a:\n  x: 1\n");
        write("plugins/ShiftFCmd/Config.yml", "a:\n  x: 2\n  y: 3\n");
        assertTrue(UpdateConfigManager.mergeConfigs(plugin));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("Config.yml"));
        assertEquals(1, config.get("a.x"));
        assertEquals(3, config.get("a.y"));
    }
}
