/*
 * The account and customer-support part of the SDK server stand-in (not the real service), in
 * memory. A login exchanges a platform sign-in token ("type|account|nonce", from stubs/platformsignin)
 * or, for a guest, the device id for the user of that account, made on first sight, with a fresh
 * access token. Binding adds a platform account to the user; an account belongs to one user.
 * It issues TDS session tokens and customer-support URLs, and serves the pages they and the
 * account screens open. Settings (system properties, read on each request):
 * "sdkserver.captcha"=true answers a login without a captcha from the captcha page with code
 * 40021; "sdkserver.sessionToken"=false issues no session token; "sdkserver.support" = "xd" (the
 * SDK's own support page, default), "tap" (a third-party page) or "fail" (an error).
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes {
    static final int CODE_CAPTCHA_REQUIRED = 40021;

    private static final class User {
        final String userId;
        final String name;
        final String loginType;
        final List<String> boundAccounts = new ArrayList<>();
        String token;

        User(String userId, String loginType) {
            this.userId = userId;
            this.name = "Player " + userId;
            this.loginType = loginType;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> usersByAccount = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Set<String> captchas = ConcurrentHashMap.newKeySet();

    private AccountRoutes(SdkServer server) {
        server.route("POST", "/api/account/v1/login", this::login);
        server.route("POST", "/api/account/v1/bind", this::bind);
        server.route("GET", "/api/account/v1/session-token", r -> {
            User user = user(r.query.get("accessToken"));
            return Boolean.parseBoolean(System.getProperty("sdkserver.sessionToken", "true"))
                    ? Map.of("sessionToken", "tds-" + user.userId + "-" + UUID.randomUUID()) : Map.of();
        });
        server.route("GET", "/api/support/v1/url", r -> support(r, "user=" + user(r.query.get("accessToken")).userId));
        server.route("GET", "/api/support/v1/anonymous-url", r -> support(r, "anonymous=" + r.query.get("anonymousId")));
        server.route("GET", "/support/*", r -> page("Customer service " + r.path, r.query.toString()));
        server.route("GET", "/account/dashboard", r -> page("Dashboard", r.query.toString()));
        server.route("GET", "/account/cancellation", r -> page("Account cancellation",
                "User " + user(r.query.get("accessToken")).userId + " can be cancelled here."));
        server.route("GET", "/captcha", r -> {
            String captcha = "captcha-" + UUID.randomUUID();
            captchas.add(captcha);
            return "<html><body><p>Captcha for " + r.query.get("scene") + "</p><script>"
                    + "XDGJSBridge.postMessage('{\"name\":\"action_loaded\"}');"
                    + "XDGJSBridge.postMessage('{\"name\":\"action_captchaSuccess\",\"data\":\"" + captcha + "\"}');"
                    + "</script></body></html>";
        });
    }

    static void install(SdkServer server) {
        new AccountRoutes(server);
    }

    private Object login(SdkServer.Request r) throws SdkServer.Failure {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        String type = body.get("type").getAsString();
        String token = body.get("token").getAsString();
        if (Boolean.getBoolean("sdkserver.captcha")
                && (!body.has("captcha") || !captchas.remove(body.get("captcha").getAsString()))) {
            throw new SdkServer.Failure(403, CODE_CAPTCHA_REQUIRED, "captcha required");
        }
        String account = account(type, token);
        User user = usersByAccount.computeIfAbsent(account, a -> {
            User created = new User(String.valueOf(100000 + usersByAccount.size()), type);
            created.boundAccounts.add(type);
            return created;
        });
        usersByToken.values().remove(user);
        user.token = "at-" + UUID.randomUUID();
        usersByToken.put(user.token, user);
        return user;
    }

    private Object bind(SdkServer.Request r) throws SdkServer.Failure {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        User user = user(body.get("accessToken").getAsString());
        String type = body.get("type").getAsString();
        String account = account(type, body.get("token").getAsString());
        if (user.boundAccounts.contains(type)) {
            throw new SdkServer.Failure(409, 40901, type + " is already bound to this user");
        }
        if (usersByAccount.putIfAbsent(account, user) != null) {
            throw new SdkServer.Failure(409, 40902, "this " + type + " account belongs to another user");
        }
        user.boundAccounts.add(type);
        return user;
    }

    private Object support(SdkServer.Request r, String who) throws SdkServer.Failure {
        String mode = System.getProperty("sdkserver.support", "xd");
        if (mode.equals("fail")) {
            throw new SdkServer.Failure(503, 50301, "support is unavailable");
        }
        String url = "http://" + r.headers.getOrDefault("host", "127.0.0.1") + "/support/" + mode
                + "?" + who + "&path=" + encode(r.query.getOrDefault("path", ""))
                + "&params=" + encode(r.query.getOrDefault("params", ""));
        return Map.of("url", url, "isXD", mode.equals("xd"));
    }

    private static String account(String type, String token) throws SdkServer.Failure {
        if (type.equals("Guest")) {
            return "Guest|" + token;
        }
        String[] parts = token.split("\\|");
        if (parts.length != 3 || !parts[0].equals(type)) {
            throw new SdkServer.Failure(401, 40101, "invalid " + type + " token");
        }
        return type + "|" + parts[1];
    }

    private User user(String accessToken) throws SdkServer.Failure {
        User user = accessToken == null ? null : usersByToken.get(accessToken);
        if (user == null) {
            throw new SdkServer.Failure(401, 40102, "not logged in");
        }
        return user;
    }

    private static String page(String title, String text) {
        return "<html><body><h1>" + title + "</h1><p>" + text.replace("<", "&lt;") + "</p></body></html>";
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
