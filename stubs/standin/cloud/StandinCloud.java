/*
 * Routes each HTTP request to a handler that a part registered through route or prefix. An exact
 * "METHOD path" key is tried first, then "* path", then the longest registered prefix. serve
 * collapses repeated slashes, URL-decodes the path, parses the query and wraps it all in a Call. A
 * handler that throws gives a 500 carrying the exception text, and a missing route or a null reply
 * gives a 404. The parts share one CloudState and reach each other through part(Class), which
 * returns the first registered part of that class.
 */
package standin.cloud;

// Stand-in for the vendor cloud (its servers can't be had here): one HTTP server on this machine
// that answers the account gateway, OTT, store, IoT platform and device paths the app calls, from
// its own state in memory (CloudState). The app reaches it through the picamera.server setting.
// Start: java -cp <class path> standin.cloud.StandinCloud [port]; tests call start(0).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandinCloud {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request as the server got it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        private JsonObject json;

        Call(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object (empty when it is none); form bodies give their fields. */
        public JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                String text = text().trim();
                if (text.startsWith("{")) {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } else if (!text.isEmpty() && String.valueOf(header("Content-Type")).contains("form-urlencoded")) {
                    for (Map.Entry<String, String> e : parseQuery(text).entrySet()) {
                        json.addProperty(e.getKey(), e.getValue());
                    }
                }
            }
            return json;
        }

        /** A field of the query or, failing that, of the body. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** An answer: status, type and bytes. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof String ? (String) value
                    : value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound(String what) {
            return new Reply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    /** A part of the cloud (account server, IoT platform, devices, ...): adds its routes. */
    public interface Part {
        void register(StandinCloud cloud);
    }

    public final CloudState state = new CloudState();
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    private HttpServer server;

    public StandinCloud() {
        // each part of the cloud registers itself here
        add(new AccountPart());
        add(new DeviceCatalog());
        add(new IotPart());
        add(new LanCameraPart());
        add(new DevicePart());
        add(new PushPart());
        add(new DeviceServicePart());
        add(new VideoCallPart());
        add(new VoicePart());
    }

    /** Adds a part and its routes. */
    public void add(Part part) {
        parts.add(part);
        part.register(this);
    }

    /** The first part of the given class. */
    public <T extends Part> T part(Class<T> type) {
        for (Part p : parts) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    /** A route for one method ("GET", "POST", ... or "*") and path. */
    public void route(String method, String path, Route route) {
        exact.put(method + " " + path, route);
    }

    /** A route for every path that starts with the prefix, any method. */
    public void prefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    public static StandinCloud start(int port) throws IOException {
        StandinCloud cloud = new StandinCloud();
        cloud.listen(port);
        return cloud;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the picamera.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        for (Part p : parts) {
            if (p instanceof java.io.Closeable) {
                try {
                    ((java.io.Closeable) p).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Route find(String method, String path) {
        Route r = exact.get(method + " " + path);
        if (r == null) {
            r = exact.get("* " + path);
        }
        String best = null;
        if (r == null) {
            for (String p : prefixes.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            r = best == null ? null : prefixes.get(best);
        }
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        try {
            byte[] body = readAll(ex.getRequestBody());
            Call call = new Call(ex.getRequestMethod(), URLDecoder.decode(path, "UTF-8"),
                    parseQuery(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
            Route route = find(call.method, call.path);
            reply = route == null ? Reply.notFound(call.method + " " + call.path) : route.handle(call);
            if (reply == null) {
                reply = Reply.notFound(call.method + " " + call.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[cloud] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        StandinCloud cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in cloud at " + cloud.baseUrl() + " (run the app with -D"
                + "picamera.server=" + cloud.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
