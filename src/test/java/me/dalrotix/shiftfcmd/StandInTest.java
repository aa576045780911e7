/*
 * Base class for the plugin tests. Each test gets a fresh temporary server folder, a fixed US
 * default locale and a bStats config with sending off, all before start builds the server and
 * enables the plugin. The helpers feed console lines, advance the scheduler by hand, and read what
 * each sender was told and the files under plugins/ShiftFCmd.
 */
package me.dalrotix.shiftfcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ShiftFCmd from the test classpath on the stand-in server, in a temporary server folder with
 * bStats' sending turned off.
 */
abstract class StandInTest {
    @TempDir
    File folder;
    Server server;
    ShiftFCmd plugin;
    /**
     * Captured when the test instance is created and restored after each test, because tests here
     * and in StartTest change the default locale.
     */
    private final Locale savedLocale = Locale.getDefault();

    @BeforeEach
    void prepareFolder() throws IOException {
        // A fixed locale keeps the plugin's first-start language from depending on the machine
        // that runs the tests.
        Locale.setDefault(Locale.US);
        write("plugins/bStats/config.yml", "enabled: false\n");
    }

    @AfterEach
    void stopServer() {
        // plugin is null when start was never called, or when a test has already disabled the
        // plugin and cleared the field.
        if (plugin != null) server.disablePlugin(plugin);
        Locale.setDefault(savedLocale);
    }

    void start() throws Exception {
        // The new Server makes itself the one Bukkit hands out, replacing any earlier test's
        // server.
        server = new Server(folder);
        // plugin.yml and the main class are read from the test class path.
        plugin = (ShiftFCmd) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugin(plugin);
        // The server catches a failing onEnable and disables the plugin again, so this assertion
        // is what turns a failed start into a test failure.
        assertTrue(plugin.isEnabled());
    }

    /** Each console line, then one tick, as the stand-in's console does. */
    void run(String... lines) {
        for (String line : lines) {
            server.handle(line);
            tick(1);
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
    }

    /** Ticks until async work has answered, for at most about five seconds. */
    void tickUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of one tick plus a 10 ms sleep give about five seconds. The sleeps give work
        // on other threads time to finish.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            tick(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    List<String> console() {
        return server.getConsoleSender().getMessages();
    }

    List<String> told(String player) {
        return server.getPlayer(player).getMessages();
    }

    File data(String name) {
        return new File(folder, "plugins/ShiftFCmd/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    String resource(String path) throws IOException {
        // Shipped resources are read as UTF-8 text, so they can be compared with the files the
        // plugin wrote.
        return new String(getClass().getClassLoader().getResourceAsStream(path).readAllBytes(), StandardCharsets.UTF_8);
    }

    void write(String path, String text) throws IOException {
        File file = new File(folder, path);
        // Parent folders are created, so files can be placed before the plugin has made its data
        // folder.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
