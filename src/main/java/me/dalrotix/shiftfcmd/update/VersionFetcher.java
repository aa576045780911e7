package me.dalrotix.shiftfcmd.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the latest released version from the release listing, whose JSON answer holds
 * "tag_name" (a leading "v" is dropped). The system property shiftfcmd.update.url replaces the URL.
 */
public final class VersionFetcher {
    public static final String RELEASES_URL = "https://api.github.com/repos/Dalrotix/ShiftFCmd/releases/latest";
    private static final Pattern TAG_NAME = Pattern.compile("\"tag_name\"\\s*:\\s*\"v?([^\"]+)\"");

    private VersionFetcher() {}

    /**
     * Throws on no connection, an answer other than 200, or one without a version.
     */
    public static String fetchLatestVersion() throws IOException {
        String url = System.getProperty("shiftfcmd.update.url", RELEASES_URL);
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher matcher = TAG_NAME.matcher(body);
            if (!matcher.find()) {
                throw new IOException("No version in the answer from " + url);
            }
            return matcher.group(1);
        } finally {
            connection.disconnect();
        }
    }
}
