/*
 * Talks to the StubServer through plain HttpURLConnection: a paged alarm list whose sound and
 * image links must serve files with the expected signatures, an upgrade answer whose package is
 * served, and the head code and message for an unknown fanscode and for a body that isn't JSON.
 */
package com.lanravio.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The server stand-in's own answers, as any HTTP client gets them. */
public class StubServerTest {

    private static JsonObject post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://service.example:22580/framenetwork/ex.do")
                .openConnection();
        // Enabling output and writing a body makes HttpURLConnection send a POST; the output
        // stream is closed before reading, so the body is complete.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for a status of 400 or above, so the error test passes only if
        // errors come back in the JSON head of a successful response.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pagesCountAndServedFiles() throws Exception {
        StubServer.start();
        JsonObject data = post("{\"head\":{\"fanscode\":\"fans511\"},\"svccont\":{\"page\":1,\"size\":10}}")
                .getAsJsonObject("data");
        // There are 13 alarms in all, so the first page of size 10 is full and a second would hold
        // the remaining 3.
        assertEquals(13, data.get("count").getAsInt());
        JsonArray items = data.getAsJsonArray("items");
        assertEquals(10, items.size());
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            byte[] sound = get(item.get("alarm_sound").getAsString());
            assertTrue(sound.length >= 1024 && new String(sound, 0, 4, StandardCharsets.US_ASCII).equals("RIFF"));
            // Each sound must be at least 1024 bytes and begin with RIFF; for each image, byte 0
            // is skipped and the next three must read PNG.
            assertEquals("PNG", new String(get(item.get("alarm_img").getAsString()), 1, 3, StandardCharsets.US_ASCII));
            assertEquals("PNG", new String(get(item.get("bg_img").getAsString()), 1, 3, StandardCharsets.US_ASCII));
        }
        String apk = post("{\"head\":{\"fanscode\":\"fans070\"}}").getAsJsonObject("data").get("download_url")
                .getAsString();
        // The download link must serve a file that begins with PK.
        assertEquals("PK", new String(get(apk), 0, 2, StandardCharsets.US_ASCII));
    }

    @Test
    public void unknownFanscodeAndMalformedRequestGetAHeadCodeAndMessage() throws Exception {
        StubServer.start();
        JsonObject unknown = post("{\"head\":{\"fanscode\":\"fans999\"}}").getAsJsonObject("head");
        assertEquals(StubServer.CODE_UNKNOWN_FANSCODE, unknown.get("code").getAsInt());
        assertTrue(unknown.get("msg").getAsString().contains("fans999"));
        JsonObject malformed = post("not json").getAsJsonObject("head");
        assertEquals(StubServer.CODE_MALFORMED, malformed.get("code").getAsInt());
        assertTrue(!malformed.get("msg").getAsString().isEmpty());
    }
}
