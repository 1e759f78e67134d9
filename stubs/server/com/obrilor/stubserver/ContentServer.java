/*
 * Stand-in for the app's content server, for tests and the start command only: a small HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every request of FSDasReq from
 * one catalog (data/catalog.json) and computes each answer from the catalog and the request's
 * parameters. It also serves images, apk files and media bytes, and a plain sign-in page at each
 * third-party platform's cas address.
 */
package com.obrilor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {

    /** computes the answer of one request path */
    interface Route {
        JsonElement answer(Map<String, String> params);
    }

    /** where the app waits for a signed-in third-party user (LoginThirdPlatFormActivity) */
    static final String SIGNED_IN = "https://userapi.example/v5/user/information?";

    private static ContentServer shared;

    private final HttpServer server;
    private final Catalog catalog;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Answers answers;
    private final Gson gson = new Gson();
    /** bytes a second at which files go out, 0 for no limit */
    private volatile int fileRate;

    public ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "ContentServer");
            thread.setDaemon(true);
            return thread;
        }));
        catalog = new Catalog("http://127.0.0.1:" + server.getAddress().getPort());
        answers = new Answers(catalog);
        answers.register(routes);
        server.createContext("/", this::handle);
        server.createContext("/login/", this::signIn);
        server.start();
    }

    /** one server for the whole run, started on first use */
    public static synchronized ContentServer shared() throws IOException {
        if (shared == null) {
            shared = new ContentServer();
        }
        return shared;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** host:port, as the app's SERVER_ADDRESS setting takes it */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public Catalog getCatalog() {
        return catalog;
    }

    /** the parameters of every report request received, oldest first */
    public List<Map<String, String>> getReports() {
        return answers.reports;
    }

    /** the parameters of every feedback kept, oldest first */
    public List<Map<String, String>> getFeedbacks() {
        return answers.feedbacks;
    }

    /** how often "media:ID" or "video:ID" was liked */
    public int getLikes(String key) {
        synchronized (answers.likes) {
            Integer count = answers.likes.get(key);
            return count == null ? 0 : count;
        }
    }

    /**
     * A slow line for files, in bytes a second (0: none), so that a download can be caught on its
     * way; a change acts on the files already on their way too.
     */
    public void setFileRate(int bytesPerSecond) {
        fileRate = bytesPerSecond;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] file = catalog.file(path);
            if (file != null) {
                sendFile(exchange, file);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            JsonElement answer = route.answer(params);
            JsonObject body = answer != null && answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
            if (!body.has("retCode")) {
                body.addProperty("retCode", "200");
                body.addProperty("retMsg", "ok");
            }
            send(exchange, 200, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A platform's sign-in page: a form for a catalog user's name and password. Its submit, for a
     * user that the catalog knows, goes on to the app's success address with uname, uid and token;
     * otherwise it shows the form again.
     */
    private void signIn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (catalog.find("platforms", "cas", catalog.getBase() + path) == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject user = answers.signIn(form.get("uname"), form.get("password"));
        if (user != null) {
            exchange.getResponseHeaders().set("Location", SIGNED_IN + "uname=" + encode(user, "uname")
                    + "&uid=" + encode(user, "uid") + "&token=" + encode(user, "token"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String page = "<html><head><meta charset=\"utf-8\"></head><body><form method=\"post\" action=\"" + path + "\">"
                + (form.isEmpty() ? "" : "<p>用户名或密码错误</p>")
                + "<p><input name=\"uname\"></p><p><input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">登录</button></p></form></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(JsonObject user, String key) {
        return URLEncoder.encode(user.get(key).getAsString(), StandardCharsets.UTF_8);
    }

    /** a file, or its tail for "Range: bytes=N-" (206), so that a download can resume */
    private void sendFile(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) {
            sendPaced(exchange, 200, file);
            return;
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        if (from >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        sendPaced(exchange, 206, Arrays.copyOfRange(file, from, file.length));
    }

    /** a body at the file rate: 1 KB parts, each sent when the rate set at that time allows it */
    private void sendPaced(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (fileRate <= 0) {
            send(exchange, code, body);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        for (int from = 0; from < body.length; from += 1024) {
            long start = System.currentTimeMillis();
            int rate;
            while (from > 0 && (rate = fileRate) > 0 && System.currentTimeMillis() - start < 1024 * 1000L / rate) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            out.write(body, from, Math.min(1024, body.length - from));
            out.flush();
        }
        out.close();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
