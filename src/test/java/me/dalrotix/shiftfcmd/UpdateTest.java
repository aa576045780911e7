/*
 * Tests the update checker against a local HTTP server, which the shiftfcmd.update.url system
 * property points the version fetch at. The handler counts requests and answers with the current
 * value of latest, so a test can change the answer or stop the server partway through. Async
 * checks are awaited with tickUntil. Quiet periods are checked by ticking, sleeping and then
 * asserting the request count.
 */
package me.dalrotix.shiftfcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The release listing is a local server that answers {"tag_name": "v" + latest}. */
class UpdateTest extends StandInTest {
    private HttpServer releases;
    /**
     * Written by the test thread and read on the HTTP server's thread.
     */
    private volatile String latest = "9.9.9";
    private final AtomicInteger requests = new AtomicInteger();

    @BeforeEach
    void startReleases() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        releases = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        releases.createContext("/latest", exchange -> {
            requests.incrementAndGet();
            // The answer has another field before tag_name and a leading v. The fetcher drops the
            // v, so 9.9.9 is what the plugin reports.
            byte[] body = ("{\"name\": \"Release\", \"tag_name\": \"v" + latest + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        releases.start();
        System.setProperty("shiftfcmd.update.url", "http://127.0.0.1:" + releases.getAddress().getPort() + "/latest");
    }

    @AfterEach
    void stopReleases() {
        releases.stop(0);
        // The property is cleared so that later tests fall back to the default URL.
        System.clearProperty("shiftfcmd.update.url");
    }

    private void setUpdateChecker(boolean on) throws Exception {
        // The pattern matches true or false, so the value is overwritten whatever it was. The
        // reload then applies it.
        write("plugins/ShiftFCmd/Config.yml", read("Config.yml").replaceAll("updateChecker: \\w+", "updateChecker: " + on));
        run("sfcmd reload");
    }

    @Test
    void updateReportsNewerSameFailedAndSwitchedOff() throws Exception {
        start();
        run("join Steve op", "as Steve sfcmd update");
        // Five lines are expected: checking, new version, current, latest and the plugin info
        // line.
        tickUntil(() -> told("Steve").size() == 5);
        assertEquals(List.of("[ShiftFCmd] Checking for updates...", "[ShiftFCmd] A new version of ShiftFCmd is available!",
                "[ShiftFCmd] Current version: 1.0.0", "[ShiftFCmd] Latest version: 9.9.9",
                "[ShiftFCmd] ShiftFCmd: sneak and press F to run commands."), told("Steve"));

        latest = "1.0.0";
        run("sfcmd update");
        tickUntil(() -> console().contains("[ShiftFCmd] You are up to date (running 1.0.0, latest 1.0.0)."));

        // With the HTTP server stopped, the fetch fails and the failure message is awaited.
        releases.stop(0);
        run("sfcmd update");
        tickUntil(() -> console().contains("[ShiftFCmd] Could not check for updates."));

        setUpdateChecker(false);
        run("sfcmd update");
        // With the checker off, the answer comes at once with no async wait.
        assertEquals("[ShiftFCmd] The update checker is switched off (updateChecker: false in Config.yml).", console().get(console().size() - 1));
    }

    @Test
    void timedCheckAnnouncesAfterAMinuteAndTellsAnOpWhoJoinsAMinuteAfterJoining() throws Exception {
        start();
        run("join Steve op", "join Bob");
        // At 50 ms per tick, one minute is 1200 ticks. After 1190 ticks no request has been made,
        // and 10 more ticks bring the scheduled check.
        tick(1190);
        assertEquals(0, requests.get());
        tick(10);
        tickUntil(() -> told("Steve").size() == 4);
        assertTrue(console().contains("[ShiftFCmd] Latest version: 9.9.9"));
        // The op Steve is told four lines with the latest version third. Bob, not an op, is told
        // nothing.
        assertEquals("[ShiftFCmd] Latest version: 9.9.9", told("Steve").get(2));
        assertTrue(told("Bob").isEmpty());

        run("join Alex op");
        // The join line already ran one tick, so 1199 ticks after joining Alex has still heard
        // nothing.
        tick(1198);
        assertTrue(told("Alex").isEmpty());
        tickUntil(() -> told("Alex").size() == 4);
        // The request count is still 1, so the notice to Alex came without a second fetch.
        assertEquals(1, requests.get());
    }

    @Test
    void reloadsNeverStackTimersAndSwitchingOffOrDisablingStopsThem() throws Exception {
        start();
        setUpdateChecker(false);
        // The sleep gives any fetch on another thread time to reach the server before the count is
        // read.
        tick(1300);
        Thread.sleep(200);
        assertEquals(0, requests.get());

        setUpdateChecker(true);
        // Two reloads with the checker on must still produce exactly one request in the following
        // minute.
        run("sfcmd reload");
        tick(1200);
        tickUntil(() -> requests.get() == 1);
        Thread.sleep(200);
        assertEquals(1, requests.get());

        run("sfcmd reload");
        // A reload followed by disabling must leave no timer that fetches.
        server.disablePlugin(plugin);
        tick(1300);
        Thread.sleep(200);
        assertEquals(1, requests.get());
        assertFalse(plugin.isEnabled());
        // Clearing the field keeps StandInTest's cleanup from disabling the plugin a second time.
        plugin = null;
    }
}
