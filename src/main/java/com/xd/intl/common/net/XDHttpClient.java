/*
 * The SDK's HTTP client. Each request goes to HostManager's replacement of the SDK host, carries
 * the common parameters as headers, sets the server time from the answer's Date header and is
 * parsed from JSON into the given type. An answer outside 2xx fails with an XDGError carrying the
 * answer's "code" and "msg" (the HTTP status and the whole text when it has none).
 */
package com.xd.intl.common.net;

import com.google.gson.JsonObject;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.ServerTimeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import io.reactivex.Observable;

public final class XDHttpClient {
    private static final int TIMEOUT_MS = 15000;

    private XDHttpClient() {
    }

    public static <T> Observable<T> get(String url, Type type) {
        return Observable.fromCallable(() -> GsonUtils.getGson().<T>fromJson(execute("GET", url, null), type));
    }

    /** Posts the body as JSON. */
    public static <T> Observable<T> post(String url, Object body, Type type) {
        return Observable.fromCallable(() -> GsonUtils.getGson().<T>fromJson(
                execute("POST", url, GsonUtils.obj2Json(body)), type));
    }

    private static String execute(String method, String url, String body) throws IOException, XDGError {
        HttpURLConnection conn = (HttpURLConnection) new URL(HostManager.getReplacedHost(url)).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            ServerTimeManager timeManager = ServerTimeManager.getInstance();
            CommonParameterManager.ArgumentsLoader loader = CommonParameterManager.getInstance().getArgumentsLoader();
            if (loader != null) {
                for (Map.Entry<String, String> header : loader.convertToHeadMap(timeManager.getCalibrationTime()).entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            long date = conn.getHeaderFieldDate("Date", 0);
            if (date > 0) {
                timeManager.calibrate(date);
            }
            String text = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code < 200 || code >= 300) {
                throw error(code, text);
            }
            return text;
        } finally {
            conn.disconnect();
        }
    }

    private static XDGError error(int status, String text) {
        JsonObject answer = null;
        try {
            answer = GsonUtils.getGson().fromJson(text, JsonObject.class);
        } catch (RuntimeException ignored) {
            // not JSON: the status and the text stand for it
        }
        if (answer == null || !answer.has("code")) {
            return new XDGError(status, "HTTP " + status, text);
        }
        String msg = answer.has("msg") ? answer.get("msg").getAsString() : "HTTP " + status;
        return new XDGError(answer.get("code").getAsInt(), msg, text);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
