/*
 * Stand-in for the SDK's backend server (a small working replacement, not the real service): a JDK
 * HttpServer on 127.0.0.1 with in-memory state. Runs and tests start it on a free port and point
 * the SDK's hosts at baseUrl() through the "xdsdk.host" setting (HostManager). Each route
 * ("METHOD /path") computes its JSON answer from the request; later parts add theirs with route().
 * It serves the agreement config (GET /api/init/v1/agreement) for the version last published, and
 * the agreement documents that config links to (GET /agreement/<name>); AccountRoutes adds the
 * account and support routes. A handler throwing Failure answers with its status and code.
 */
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServer {

    /** Answers one route; a String answer goes out as HTML, anything else as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An error answer: the HTTP status and the SDK's {"code", "msg"}. */
    public static final class Failure extends Exception {
        final int status;
        final int code;

        public Failure(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final PaymentRoutes payments = new PaymentRoutes(this);
    private volatile String agreementVersion = "1";

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        route("GET", "/api/init/v1/agreement", this::agreementConfig);
        route("GET", "/agreement/*", r -> "<html><body><h1>" + r.path.substring("/agreement/".length())
                + "</h1><p>Version " + agreementVersion + "</p></body></html>");
        AccountRoutes.install(this);
    }

    public static SdkServer start() throws IOException {
        SdkServer sdkServer = new SdkServer();
        sdkServer.server.start();
        return sdkServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a route; a path ending in "/*" matches every path below it. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Publishes a new agreement version, as the game's operator does when the terms change. */
    public void publishAgreement(String version) {
        agreementVersion = version;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.method + " " + request.path);
            if (handler == null) {
                String prefix = request.path.substring(0, request.path.lastIndexOf('/') + 1);
                handler = routes.get(request.method + " " + prefix + "*");
            }
            if (handler == null) {
                status = 404;
                text = gson.toJson(Map.of("code", 404, "msg", "no route " + request.method + " " + request.path));
            } else {
                Object answer = handler.handle(request);
                if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                    text = (String) answer;
                } else {
                    text = gson.toJson(answer);
                }
            }
        } catch (Failure e) {
            status = e.status;
            text = gson.toJson(Map.of("code", e.code, "msg", e.getMessage()));
        } catch (Exception e) {
            status = 500;
            text = gson.toJson(Map.of("code", 500, "msg", String.valueOf(e)));
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object agreementConfig(Request request) {
        String version = agreementVersion;
        String docs = "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/agreement/";
        String terms = "<a href=\"" + docs + "terms\">Terms of Service</a>";
        String privacy = "<a href=\"" + docs + "privacy\">Privacy Policy</a>";
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("agreementVersion", version);
        config.put("agreementRegion", request.query.getOrDefault("region", "global"));
        config.put("titleFirst", "Welcome");
        config.put("summaryFirst", "Please read our " + terms + " and " + privacy + " before you play.");
        config.put("promptFirst", "Tap Agree to accept them.");
        config.put("title", "Our terms were updated (version " + version + ")");
        config.put("summary", "We changed our " + terms + " and " + privacy + ".");
        config.put("prompt", "Tap Agree to accept the new version.");
        config.put("agree", "Agree");
        config.put("disagree", "Disagree");
        config.put("agreeAll", "Agree to all");
        List<Map<String, Object>> options = new ArrayList<>();
        options.add(option(true, "I accept the " + terms, "terms", false));
        options.add(option(true, "I accept the " + privacy, "privacy", false));
        options.add(option(false, "Send me personalised offers", "offers", true));
        config.put("options", options);
        config.put("agreements", List.of(Map.of("name", "terms", "url", docs + "terms"),
                Map.of("name", "privacy", "url", docs + "privacy")));
        config.put("checkTip", "Personalised offers on since {{year}}-{{month}}-{{day}}");
        config.put("uncheckTip", "Personalised offers off since {{year}}-{{month}}-{{day}}");
        return config;
    }

    private static Map<String, Object> option(boolean required, String title, String name, boolean needTip) {
        Map<String, Object> option = new LinkedHashMap<>();
        option.put("required", required);
        option.put("title", title);
        option.put("name", name);
        option.put("needTip", needTip);
        return option;
    }
}
