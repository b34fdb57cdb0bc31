/*
 * Stand-in for the app's server (not part of this repository): a small HTTP server on this
 * machine that answers the app's requests in the shape ApiResponse reads
 * ({"resultCode":200,"message":"成功","info":...}). Its state lives in memory, seeded from
 * data.json beside this file; each area of the app registers its endpoints from its own *Api
 * class. Run alone with: java ... server.StubServer [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StubServer {
    /** Answers one request; returns the "info" of a good answer or throws ApiError. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A failed request: its resultCode and message. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path, method, parameters (query, form or JSON body) and session. */
    public class Request {
        public final String path;
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public JsonElement body;
        public final String sessionId;
        public final byte[] raw;
        public final String contentType;

        Request(HttpExchange exchange, byte[] raw) {
            this.path = exchange.getRequestURI().getPath();
            this.method = exchange.getRequestMethod();
            this.sessionId = exchange.getRequestHeaders().getFirst("sessionId");
            this.contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            this.raw = raw;
            parseForm(exchange.getRequestURI().getRawQuery());
            String text = new String(raw, StandardCharsets.UTF_8);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text);
            } else if (contentType.startsWith("application/json") && !text.isEmpty()) {
                body = new JsonParser().parse(text);
                if (body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        public String param(String name) throws ApiError {
            String value = params.get(name);
            if (value == null) {
                throw new ApiError(400, "缺少参数 " + name);
            }
            return value;
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The logged-in doctor, or ApiError 401 without a valid session. */
        public JsonObject doctor() throws ApiError {
            String phone = sessionId == null ? null : sessions.get(sessionId);
            if (phone == null) {
                throw new ApiError(401, "登录已失效，请重新登录");
            }
            return data.getAsJsonObject("doctor");
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The server's state, seeded from data.json. */
    public final JsonObject data;
    /** session id to the phone that logged in. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public StubServer() throws IOException {
        File file = new File(System.getProperty("stub.server.data", "stubs/server/data.json"));
        data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        LoginApi.register(this);
        ImApi.register(this);
        MeApi.register(this);
        PatientApi.register(this);
        ReportApi.register(this);
        WorkbenchApi.register(this);
        NewsApi.register(this);
        ServiceApi.register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Starts on this port on 127.0.0.1 (0: any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The page of a list that pageNum (from 1) and pageSize ask for, with the paging fields. */
    public static JsonObject page(JsonArray all, int pageNum, int pageSize, String listName) {
        JsonArray items = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < all.size() && i < pageNum * pageSize; i++) {
            items.add(all.get(i));
        }
        int totalPage = (all.size() + pageSize - 1) / pageSize;
        JsonObject page = new JsonObject();
        page.add(listName, items);
        page.addProperty("currentPage", pageNum);
        page.addProperty("totalPage", totalPage);
        page.addProperty("total", all.size());
        page.addProperty("isMore", pageNum < totalPage);
        return page;
    }

    /** The page that the request's pageNum (default 1) and pageSize (default pageSize) ask for. */
    public static JsonObject page(JsonArray all, Request request, int pageSize, String listName) {
        return page(all, request.intParam("pageNum", 1), request.intParam("pageSize", pageSize), listName);
    }

    /** The object of the list whose key has this value, or ApiError(code, missing). */
    public static JsonObject find(JsonArray all, String key, String value, int code, String missing) throws ApiError {
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(code, missing);
    }

    /** A new object with these keys of the given one. */
    public static JsonObject copy(JsonObject from, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.add(key, from.get(key));
        }
        return copy;
    }

    /** A path of this server's pages ("/...") as a full URL; any other value as it is. */
    public String pageUrl(String path) {
        return path.startsWith("/") ? getBaseUrl() + path.substring(1) : path;
    }

    /** The parts of a multipart/form-data body, by name. */
    public static Map<String, byte[]> multipart(Request request) throws ApiError {
        int at = request.contentType.indexOf("boundary=");
        if (!request.contentType.startsWith("multipart/form-data") || at < 0) {
            throw new ApiError(400, "需要 multipart/form-data");
        }
        String boundary = "--" + request.contentType.substring(at + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                throw new ApiError(404, "接口不存在: " + exchange.getRequestURI().getPath());
            }
            Object info;
            synchronized (this) {
                info = handler.handle(new Request(exchange, readAll(exchange.getRequestBody())));
            }
            if (info instanceof byte[]) {
                send(exchange, exchange.getRequestURI().getPath().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", (byte[]) info);
                return;
            }
            answer.addProperty("resultCode", 200);
            answer.addProperty("message", "成功");
            answer.add("info", gson.toJsonTree(info));
        } catch (ApiError e) {
            answer.addProperty("resultCode", e.code);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("resultCode", 500);
            answer.addProperty("message", "服务器错误: " + e);
        }
        send(exchange, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.getBaseUrl());
    }
}
