package com.evvizo.tikuserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers every path TikuApi posts to ("/app=zysctk.<path>", "/adr_version=zysctk"), from the
 * data in stubs/server/tiku-data.json and from what is posted, which it keeps in memory. It also
 * serves the files it names ("/files/<name>"), the web pages the app opens ("/app_news/...") and
 * the CC video bytes ("/cc_video?vid=<id>").
 *
 * Answers are JSON with the keys the app's model classes read. A refused form answers the
 * ErrorResult shape {"resultcode": code, "result": message}; an unknown token answers 900011.
 *
 * Start: java ... com.evvizo.tikuserver.TikuServer [port]; tests call start(0) for a free port.
 */
public class TikuServer {

    /**
     * A form the server refuses, answered in the ErrorResult shape.
     */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One posted request: its form fields (url-encoded or multipart text parts), its uploaded
     * files (part name to bytes, with the sent file names) and its query.
     */
    public static class Request {
        public final Map<String, String> form = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();

        public String get(String key) {
            String value = form.get(key);
            return value == null ? "" : value;
        }

        /**
         * A form field that must be given, else the form is refused.
         */
        public String require(String key, String name) throws Refusal {
            String value = get(key).trim();
            if (value.isEmpty()) {
                throw new Refusal("400", name + "不能为空");
            }
            return value;
        }
    }

    /**
     * Answers one path: returns the object to send as JSON, or raw bytes (Binary).
     */
    public interface Route {
        Object handle(Request request) throws Refusal;
    }

    /**
     * Raw bytes with their content type, sent as they are.
     */
    public static class Binary {
        final String contentType;
        final byte[] bytes;

        public Binary(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final File DATA_FILE = new File("stubs/server/tiku-data.json");
    public static final File FILES_DIR = new File("stubs/server/files");

    final Gson gson = new Gson();
    final JsonObject data;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /**
     * Stored files by name, served at /files/<name>: the ones beside the data file and the
     * uploaded ones.
     */
    final Map<String, Binary> files = new ConcurrentHashMap<String, Binary>();

    public final Accounts accounts;
    public final SubjectRoutes subjects;

    private TikuServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        File[] seeded = FILES_DIR.listFiles();
        if (seeded != null) {
            for (File f : seeded) {
                files.put(f.getName(), new Binary(contentType(f.getName()), Files.readAllBytes(f.toPath())));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        accounts = new Accounts(this);
        subjects = SubjectRoutes.register(this);
        CommunityRoutes.register(this);
        VideoRoutes.register(this);
        NewsRoutes.register(this);
    }

    public static TikuServer start(int port) throws IOException {
        TikuServer server = new TikuServer(port);
        server.http.start();
        System.out.println("TikuServer listening on " + server.baseUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:<port>", the value for the app's tiku.server setting.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Registers the handler of "/app=zysctk.<path>" (or of any other first path segment).
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Keeps an uploaded file and returns the URL it is served at.
     */
    public String storeFile(String name, byte[] bytes) {
        String stored = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, new Binary(contentType(stored), bytes));
        return fileUrl(stored);
    }

    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (name.endsWith(".htm") || name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /**
     * "/app=zysctk.user_login" gives "user_login", "/adr_version=zysctk" gives "version",
     * "/files/x.png" gives "files", "/cc_video" gives "cc_video".
     */
    static String routeKey(String path) {
        if (path.startsWith("/app=")) {
            return path.substring(path.indexOf('.') + 1);
        } else if (path.startsWith("/adr_version=")) {
            return "version";
        }
        String rest = path.substring(1);
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            String path = exchange.getRequestURI().getPath();
            String key = routeKey(path);
            Object answer;
            if (key.equals("files")) {
                answer = files.get(path.substring("/files/".length()));
            } else {
                Route route = routes.get(key);
                request.headers.put("path", path);
                answer = route == null ? null : handle(route, request);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Binary) {
                sendBinary(exchange, (Binary) answer);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object handle(Route route, Request request) {
        try {
            synchronized (this) {
                return route.handle(request);
            }
        } catch (Refusal refusal) {
            return answer(refusal.code, refusal.getMessage());
        }
    }

    /**
     * Sends the bytes, or the part a "Range: bytes=N-" header asks for (206).
     */
    private void sendBinary(HttpExchange exchange, Binary binary) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from > 0 && from <= binary.bytes.length) {
                byte[] part = new byte[binary.bytes.length - from];
                System.arraycopy(binary.bytes, from, part, 0, part.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (binary.bytes.length - 1) + "/" + binary.bytes.length);
                send(exchange, 206, binary.contentType, part);
                return;
            }
        }
        send(exchange, 200, binary.contentType, binary.bytes);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            parseForm(rawQuery, request.query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.form);
        }
        return request;
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Splits a multipart/form-data body on its boundary; parts with a filename go to files.
     */
    static void parseMultipart(byte[] body, String boundary, Request into) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                into.files.put(name, content);
                into.fileNames.put(name, fileName);
            } else if (name != null) {
                into.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * {"resultcode": "200", "result": result}, the success shape of every answer.
     */
    public static Map<String, Object> ok(Object result) {
        return answer("200", result);
    }

    /**
     * {"resultcode": code, "result": result}, the shape of every answer and refusal.
     */
    static Map<String, Object> answer(Object code, Object result) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("resultcode", code);
        answer.put("result", result);
        return answer;
    }
}
