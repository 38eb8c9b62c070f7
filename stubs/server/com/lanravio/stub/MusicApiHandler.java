// Stand-in for the music service's API server (api.music.example), which com.selvanix.sdk.MusicManager
// calls: POST /music/api with a form (method, username, password, device_id, app_version_name,
// app_version and the method's params) answered {"err": 0 or an error number, "msg": ..., "data": ...};
// GET /music/files/<name> serves the song and lyric files that the answers point to.
// Every answer is computed from <dataDir>/catalog.json; the files are in <dataDir>/files.
package com.lanravio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class MusicApiHandler implements HttpHandler {

    static final int ERR_UNKNOWN_METHOD = 1;
    static final int ERR_NOT_FOUND = 2;
    static final int ERR_BAD_PARAM = 3;

    private final File filesDir;
    private final JsonObject catalog;

    public MusicApiHandler(File dataDir) {
        filesDir = new File(dataDir, "files");
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "catalog.json").toPath(), StandardCharsets.UTF_8)) {
            catalog = new Gson().fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("music catalog: " + e, e);
        }
    }

    /** An answer with an error number and no data. */
    private static class ApiError extends Exception {
        final int err;

        ApiError(int err, String msg) {
            super(msg);
            this.err = err;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/music/api") && exchange.getRequestMethod().equals("POST")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject answer = new JsonObject();
                try {
                    JsonElement data = call(parseForm(form), "http://" + exchange.getRequestHeaders().getFirst("Host"));
                    answer.addProperty("err", 0);
                    answer.addProperty("msg", "");
                    answer.add("data", data);
                } catch (ApiError e) {
                    answer.addProperty("err", e.err);
                    answer.addProperty("msg", e.getMessage());
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/music/files/") && exchange.getRequestMethod().equals("GET")) {
                String name = path.substring("/music/files/".length());
                File file = new File(filesDir, name);
                if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JsonElement call(Map<String, String> p, String base) throws ApiError {
        String method = p.getOrDefault("method", "");
        JsonObject data = new JsonObject();
        switch (method) {
            case "Recommend.songs":
                data.add("songs", songSummaries(catalog.getAsJsonObject("recommend").getAsJsonArray("songs")));
                return data;
            case "SongDetail": {
                JsonArray track = new JsonArray();
                for (String id : required(p, "song_id").split(",")) {
                    track.add(songDetail(find("songs", "song_id", toLong(id)), base));
                }
                data.add("track", track);
                return data;
            }
            case "Lyrics.SearchBySong": {
                JsonObject song = find("songs", "song_id", longParam(p, "song_id"));
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><lyrics>");
                if (song.has("lyric")) {
                    xml.append("<lyric><song_id>").append(song.get("song_id").getAsLong()).append("</song_id><location>")
                            .append(lyricUrl(song, base).replace("&", "&amp;")).append("</location></lyric>");
                }
                return new JsonPrimitive(xml.append("</lyrics>").toString());
            }
            case "SongFile.SearchByName": {
                String name = required(p, "key");
                String artist = p.getOrDefault("key2", "");
                for (JsonElement song : catalog.getAsJsonArray("songs")) {
                    JsonObject detail = songDetail(song.getAsJsonObject(), base);
                    if (detail.get("song_name").getAsString().equalsIgnoreCase(name)
                            && (artist.isEmpty() || detail.get("artist_name").getAsString().equalsIgnoreCase(artist))) {
                        return songFile(song.getAsJsonObject(), base);
                    }
                }
                throw new ApiError(ERR_NOT_FOUND, "no song named " + name);
            }
            case "SongFile.get": {
                JsonObject song = find("songs", "song_id", longParam(p, "song_id"));
                if (longParam(p, "quality") != 0) {
                    throw new ApiError(ERR_NOT_FOUND, "no such quality");
                }
                return songFile(song, base);
            }
            case "Recommend.week_hot_albums":
                data.add("list", page(albums(catalog.getAsJsonObject("recommend").getAsJsonArray("week_hot_albums")), p, null));
                return data;
            case "Album.index": {
                JsonObject album = album(find("albums", "album_id", longParam(p, "album_id")));
                album.add("songs", songSummaries(songIds(song -> song.get("album_id").equals(album.get("album_id")))));
                return album;
            }
            case "Recommend.collects":
                data.add("collects", page(collects(catalog.getAsJsonObject("recommend").getAsJsonArray("collects")), p, null));
                return data;
            case "Search.songs": {
                JsonArray found = new JsonArray();
                for (JsonElement song : catalog.getAsJsonArray("songs")) {
                    JsonObject detail = songDetail(song.getAsJsonObject(), base);
                    if (matches(detail, "song_name", p) || matches(detail, "artist_name", p)) {
                        found.add(detail);
                    }
                }
                data.add("songs", page(found, p, data));
                return data;
            }
            case "Search.albums": {
                JsonArray found = new JsonArray();
                for (JsonElement album : albums(ids("albums", "album_id"))) {
                    if (matches(album.getAsJsonObject(), "album_name", p) || matches(album.getAsJsonObject(), "artist_name", p)) {
                        found.add(album);
                    }
                }
                data.add("albums", page(found, p, data));
                return data;
            }
            case "Search.artists":
                data.add("artists", page(filter("artists", artist -> matches(artist, "artist_name", p)), p, data));
                return data;
            case "Search.collects":
                data.add("collects", page(collects(filterIds("collects", "collect_id", c -> matches(c, "collect_name", p))), p, data));
                return data;
            case "Search.hotwords": {
                JsonArray keys = new JsonArray();
                for (JsonElement word : catalog.getAsJsonArray("hot_words")) {
                    JsonObject key = new JsonObject();
                    key.add("key", word);
                    keys.add(key);
                }
                data.add("keys", keys);
                return data;
            }
            case "Ranking.index": {
                JsonElement rank = catalog.getAsJsonObject("ranks").get(required(p, "id"));
                if (rank == null) {
                    throw new ApiError(ERR_NOT_FOUND, "no rank " + p.get("id"));
                }
                data.add("songs", songSummaries(rank.getAsJsonArray()));
                return data;
            }
            case "Radio.lists": {
                JsonArray radios = new JsonArray();
                for (JsonElement category : catalog.getAsJsonArray("radio_categories")) {
                    JsonObject answer = category.getAsJsonObject().deepCopy();
                    for (JsonElement radio : answer.getAsJsonArray("radios")) {
                        radio.getAsJsonObject().remove("songs");
                    }
                    radios.add(answer);
                }
                data.add("radios", radios);
                return data;
            }
            case "Radio.songs": {
                long type = longParam(p, "type");
                long id = longParam(p, "id");
                for (JsonElement category : catalog.getAsJsonArray("radio_categories")) {
                    if (category.getAsJsonObject().get("type").getAsLong() != type) {
                        continue;
                    }
                    for (JsonElement radio : category.getAsJsonObject().getAsJsonArray("radios")) {
                        if (radio.getAsJsonObject().get("radio_id").getAsLong() == id) {
                            data.add("songs", songSummaries(radio.getAsJsonObject().getAsJsonArray("songs")));
                            return data;
                        }
                    }
                }
                throw new ApiError(ERR_NOT_FOUND, "no radio " + type + "/" + id);
            }
            case "Artist.detail":
                return find("artists", "artist_id", longParam(p, "artist_id")).deepCopy();
            case "Artist.count": {
                JsonElement artistId = find("artists", "artist_id", longParam(p, "artist_id")).get("artist_id");
                JsonObject counts = new JsonObject();
                counts.addProperty("songs", songIds(song -> song.get("artist_id").equals(artistId)).size());
                counts.addProperty("albums", filter("albums", album -> album.get("artist_id").equals(artistId)).size());
                data.add("counts", counts);
                return data;
            }
            case "Artist.albums": {
                JsonElement artistId = find("artists", "artist_id", longParam(p, "artist_id")).get("artist_id");
                data.add("albums", page(albums(filterIds("albums", "album_id", album -> album.get("artist_id").equals(artistId))), p, null));
                return data;
            }
            case "Artist.songs": {
                JsonElement artistId = find("artists", "artist_id", longParam(p, "artist_id")).get("artist_id");
                data.add("songs", songSummaries(songIds(song -> song.get("artist_id").equals(artistId))));
                return data;
            }
            case "Artist.hots": {
                JsonArray artists = new JsonArray();
                for (JsonElement id : catalog.getAsJsonArray("hot_artists")) {
                    artists.add(find("artists", "artist_id", id.getAsLong()));
                }
                data.add("artists", page(artists, p, null));
                return data;
            }
            case "Artist.chartlets": {
                JsonPrimitive region = new JsonPrimitive(required(p, "region"));
                if (!catalog.getAsJsonArray("regions").contains(region)) {
                    throw new ApiError(ERR_NOT_FOUND, "no region " + region.getAsString());
                }
                data.add("artists", filter("artists", artist -> artist.get("region").equals(region)));
                return data;
            }
            case "Collects.index": {
                JsonObject collect = find("collects", "collect_id", longParam(p, "collect_id"));
                JsonObject answer = collects(single(collect.get("collect_id"))).get(0).getAsJsonObject();
                answer.add("songs", songSummaries(collect.getAsJsonArray("songs")));
                return answer;
            }
            default:
                throw new ApiError(ERR_UNKNOWN_METHOD, "unknown method " + method);
        }
    }

    // ---- parameters

    private static String required(Map<String, String> p, String name) throws ApiError {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(ERR_BAD_PARAM, "missing " + name);
        }
        return value;
    }

    private static long toLong(String value) throws ApiError {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_BAD_PARAM, "not a number: " + value);
        }
    }

    private static long longParam(Map<String, String> p, String name) throws ApiError {
        return toLong(required(p, name));
    }

    private static boolean matches(JsonObject item, String field, Map<String, String> p) {
        String key = p.getOrDefault("key", "").toLowerCase(Locale.ROOT);
        return !key.isEmpty() && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key);
    }

    /** Page "page" (from 1) of "limit" items; when total is given, the number of all items goes there. */
    private static JsonArray page(JsonArray all, Map<String, String> p, JsonObject total) throws ApiError {
        long page = longParam(p, "page");
        long limit = longParam(p, "limit");
        if (page < 1 || limit < 1) {
            throw new ApiError(ERR_BAD_PARAM, "page and limit start at 1");
        }
        JsonArray items = new JsonArray();
        for (long i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            items.add(all.get((int) i));
        }
        if (total != null) {
            total.addProperty("total_number", all.size());
        }
        return items;
    }

    // ---- catalog

    private JsonObject find(String table, String idField, long id) throws ApiError {
        for (JsonElement item : catalog.getAsJsonArray(table)) {
            if (item.getAsJsonObject().get(idField).getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "no " + idField + " " + id);
    }

    private JsonArray filter(String table, Predicate<JsonObject> test) {
        JsonArray found = new JsonArray();
        for (JsonElement item : catalog.getAsJsonArray(table)) {
            if (test.test(item.getAsJsonObject())) {
                found.add(item.getAsJsonObject().deepCopy());
            }
        }
        return found;
    }

    private JsonArray filterIds(String table, String idField, Predicate<JsonObject> test) {
        JsonArray ids = new JsonArray();
        for (JsonElement item : filter(table, test)) {
            ids.add(item.getAsJsonObject().get(idField));
        }
        return ids;
    }

    private JsonArray ids(String table, String idField) {
        return filterIds(table, idField, item -> true);
    }

    private JsonArray songIds(Predicate<JsonObject> test) {
        return filterIds("songs", "song_id", test);
    }

    private static JsonArray single(JsonElement id) {
        JsonArray ids = new JsonArray();
        ids.add(id);
        return ids;
    }

    private JsonArray songSummaries(JsonArray songIds) throws ApiError {
        JsonArray songs = new JsonArray();
        for (JsonElement id : songIds) {
            JsonObject song = find("songs", "song_id", id.getAsLong());
            JsonObject summary = new JsonObject();
            summary.add("song_id", song.get("song_id"));
            summary.add("song_name", song.get("song_name"));
            songs.add(summary);
        }
        return songs;
    }

    private JsonObject songDetail(JsonObject song, String base) throws ApiError {
        JsonObject detail = new JsonObject();
        detail.add("song_id", song.get("song_id"));
        detail.add("song_name", song.get("song_name"));
        JsonObject artist = find("artists", "artist_id", song.get("artist_id").getAsLong());
        detail.add("artist_id", artist.get("artist_id"));
        detail.add("artist_name", artist.get("artist_name"));
        JsonObject album = find("albums", "album_id", song.get("album_id").getAsLong());
        detail.add("album_id", album.get("album_id"));
        detail.add("album_name", album.get("album_name"));
        detail.addProperty("lyric_file", song.has("lyric") ? lyricUrl(song, base) : "");
        return detail;
    }

    private JsonObject songFile(JsonObject song, String base) throws ApiError {
        JsonObject file = songDetail(song, base);
        file.addProperty("listen_file", base + "/music/files/" + song.get("file").getAsString());
        return file;
    }

    private static String lyricUrl(JsonObject song, String base) {
        return base + "/music/files/" + song.get("lyric").getAsString() + "?song_id=" + song.get("song_id").getAsLong();
    }

    private JsonArray albums(JsonArray albumIds) throws ApiError {
        JsonArray albums = new JsonArray();
        for (JsonElement id : albumIds) {
            albums.add(album(find("albums", "album_id", id.getAsLong())));
        }
        return albums;
    }

    private JsonObject album(JsonObject album) throws ApiError {
        JsonObject answer = album.deepCopy();
        answer.add("artist_name", find("artists", "artist_id", album.get("artist_id").getAsLong()).get("artist_name"));
        return answer;
    }

    private JsonArray collects(JsonArray collectIds) throws ApiError {
        JsonArray collects = new JsonArray();
        for (JsonElement id : collectIds) {
            JsonObject collect = find("collects", "collect_id", id.getAsLong()).deepCopy();
            collect.remove("songs");
            collects.add(collect);
        }
        return collects;
    }
}
