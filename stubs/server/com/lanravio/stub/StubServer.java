// Stand-in for the app's server (do.alarmhub.example, service.example, www.alarmhub.example on port
// 22580; stubs/hosts points them at 127.0.0.1), computed from the data files in its data dir
// (system property stub.data, default stubs/data):
//   POST /framenetwork/ex.do  JSON {head:{fanscode, user_id, ...}, svccont:{...}} answered
//        {head:{code, msg}, data:{...}}: fans511 a page of the star alarms of alarms.json
//        (svccont page from 1 and size; data count = all of them, items), fans070 the version of
//        version.json; an unknown fanscode or a malformed request a non-zero head code with its msg.
//   POST /framenetwork/ups.do multipart upload: each file part is stored under a temp dir
//        (stub-upload*) and the answer's data names the stored files.
//   GET  /files/<path>        the files of <data>/files that the answers point to.
//   /music                    the music API (MusicApiHandler, on <data>/music).
package com.lanravio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    public static final int PORT = 22580;
    static final String FILES_URL = "http://www.alarmhub.example:" + PORT + "/files/";
    static final int CODE_MALFORMED = 1001;
    static final int CODE_UNKNOWN_FANSCODE = 1002;

    // Robolectric loads this class once per sandbox, so the running server is kept where every
    // class loader of the JVM sees it: in the system properties (not a String, so no property
    // listing shows it), under this interned key that is also the lock.
    private static final String RUNNING = "com.lanravio.stub.StubServer.running";

    private final File dataDir;
    private final File filesDir;
    private final File uploadDir;
    private final AtomicInteger uploads = new AtomicInteger();

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = new File(dataDir, "files");
        this.uploadDir = Files.createTempDirectory("stub-upload").toFile();
    }

    public static synchronized void start() {
        synchronized (RUNNING) {
            if (System.getProperties().get(RUNNING) != null) {
                return;
            }
            File dataDir = new File(System.getProperty("stub.data", "stubs/data"));
            try {
                StubServer stub = new StubServer(dataDir);
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/framenetwork/ex.do", stub::handleApi);
                server.createContext("/framenetwork/ups.do", stub::handleUpload);
                server.createContext("/files/", stub::handleFile);
                server.createContext("/music", new MusicApiHandler(new File(dataDir, "music")));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                System.getProperties().put(RUNNING, server);
            } catch (IOException e) {
                throw new IllegalStateException("Can't start the server stand-in on port " + PORT, e);
            }
        }
    }

    /** Stops it (a test of a lost connection); start() starts it again. */
    public static synchronized void stop() {
        synchronized (RUNNING) {
            HttpServer server = (HttpServer) System.getProperties().remove(RUNNING);
            if (server != null) {
                server.stop(0);
                ((ExecutorService) server.getExecutor()).shutdownNow();
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Server stand-in on http://127.0.0.1:" + PORT + "/ (data: "
                + new File(System.getProperty("stub.data", "stubs/data")).getAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }

    // ---- /framenetwork/ex.do ----

    private void handleApi(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendStatus(exchange, 405);
            return;
        }
        JsonObject answer;
        try {
            JsonObject request = new Gson().fromJson(new String(readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8), JsonObject.class);
            String fanscode = request.getAsJsonObject("head").get("fanscode").getAsString();
            JsonObject svccont = request.has("svccont") ? request.getAsJsonObject("svccont") : new JsonObject();
            if ("fans511".equals(fanscode)) {
                answer = alarmPage(svccont);
            } else if ("fans070".equals(fanscode)) {
                answer = success(versionDetail());
            } else {
                answer = failure(CODE_UNKNOWN_FANSCODE, "未知的接口: " + fanscode);
            }
        } catch (RuntimeException e) {
            answer = failure(CODE_MALFORMED, "请求格式错误");
        }
        sendJson(exchange, answer);
    }

    private JsonObject alarmPage(JsonObject svccont) throws IOException {
        if (!svccont.has("page") || !svccont.has("size")) {
            return failure(CODE_MALFORMED, "缺少分页参数");
        }
        int page = svccont.get("page").getAsInt();
        int size = svccont.get("size").getAsInt();
        if (page < 1 || size < 1) {
            return failure(CODE_MALFORMED, "分页参数错误");
        }
        JsonArray alarms = readData("alarms.json").getAsJsonArray();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < alarms.size() && i < page * size; i++) {
            JsonObject alarm = alarms.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("alarm_name", alarm.get("alarm_name").getAsString());
            item.addProperty("alarm_img", FILES_URL + alarm.get("alarm_img").getAsString());
            item.addProperty("bg_img", FILES_URL + alarm.get("bg_img").getAsString());
            item.addProperty("alarm_sound", FILES_URL + alarm.get("alarm_sound").getAsString());
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", alarms.size());
        data.add("items", items);
        return success(data);
    }

    private JsonObject versionDetail() throws IOException {
        JsonObject version = readData("version.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("version_name", version.get("version_name"));
        data.addProperty("download_url", FILES_URL + version.get("package").getAsString());
        data.add("description", version.get("description"));
        return data;
    }

    // ---- /framenetwork/ups.do ----

    private void handleUpload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !"POST".equals(exchange.getRequestMethod()) || !contentType.startsWith("multipart/form-data")) {
            sendStatus(exchange, 400);
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        File dir = new File(uploadDir, String.valueOf(uploads.incrementAndGet()));
        JsonArray files = new JsonArray();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("filename=\"");
            if (name >= 0) {
                String fileName = new File(headers.substring(name + 10, headers.indexOf('"', name + 10))).getName();
                dir.mkdirs();
                File file = new File(dir, fileName);
                // the part's data ends with the CRLF before the next delimiter
                Files.write(file.toPath(), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                files.add(file.getAbsolutePath());
            }
            start = next;
        }
        if (files.size() == 0) {
            sendStatus(exchange, 400);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("dir", dir.getAbsolutePath());
        data.add("files", files);
        sendJson(exchange, success(data));
    }

    // ---- /files/ ----

    private void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, path);
        if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            sendStatus(exchange, 404);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    // ---- helpers ----

    private JsonElement readData(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonElement.class);
        }
    }

    private static JsonObject success(JsonObject data) {
        JsonObject answer = head(0, "成功");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject failure(int code, String msg) {
        return head(code, msg);
    }

    private static JsonObject head(int code, String msg) {
        JsonObject head = new JsonObject();
        head.addProperty("code", code);
        head.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("head", head);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
