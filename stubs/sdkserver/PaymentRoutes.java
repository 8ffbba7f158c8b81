/*
 * The payment part of the SDK server stand-in (in-memory, answers computed from each request):
 * products from the catalog products.json beside this file, priced for the asked region (its
 * "default" price otherwise); CN orders with their QR code and channel data, and their paid state,
 * which stays unpaid since the payment apps here are stand-ins that never pay; store purchase
 * certificate uploads; the orders listed for repayment per user, each leaving the list once a
 * certificate for its order arrives; and the web pay page, whose payment never completes.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentRoutes {
    private static final String CATALOG = "stubs/sdkserver/products.json";

    private final Gson gson = new Gson();
    private final AtomicInteger orderCount = new AtomicInteger();
    private final Map<String, Map<String, Object>> cnOrders = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> repayOrders = new ConcurrentHashMap<>();
    /** The certificates uploaded, in order. */
    public final List<JsonObject> certificates = new CopyOnWriteArrayList<>();

    PaymentRoutes(SdkServer server) {
        server.route("GET", "/api/payment/v1/products", this::products);
        server.route("POST", "/api/payment/v1/cn/order", this::createCNOrder);
        server.route("GET", "/api/payment/v1/cn/order/state", this::cnOrderState);
        server.route("POST", "/api/payment/v1/google/certificate", this::certificate);
        server.route("GET", "/api/payment/v1/repay/orders", r -> repayOrders.getOrDefault(r.query.get("userId"), List.of()));
        server.route("GET", "/", this::payPage);
    }

    /** Lists an order of the user's for repayment, as the game's operator does. */
    public void addRepayOrder(String userId, String tradeNo, String productId, String price) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("tradeNo", tradeNo);
        order.put("productId", productId);
        order.put("supplyStatus", 0);
        order.put("platform", 2);
        order.put("price", price);
        repayOrders.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(order);
    }

    public Map<String, Object> cnOrder(String orderId) {
        return cnOrders.get(orderId);
    }

    private JsonObject product(String id) throws IOException {
        for (JsonElement item : gson.fromJson(Files.readString(Paths.get(CATALOG), StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("products")) {
            if (item.getAsJsonObject().get("productSkuCode").getAsString().equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    private Object products(SdkServer.Request request) throws IOException {
        String region = request.query.getOrDefault("region", "");
        List<Map<String, String>> answer = new ArrayList<>();
        for (String id : request.query.getOrDefault("productIds", "").split(",")) {
            JsonObject item = product(id);
            if (item == null) continue;
            JsonObject prices = item.getAsJsonObject("prices");
            String priced = prices.has(region) ? region : "default";
            Map<String, String> sku = new LinkedHashMap<>();
            sku.put("productSkuCode", id);
            sku.put("productSkuName", item.get("productSkuName").getAsString());
            sku.put("salePrice", prices.getAsJsonObject(priced).get("salePrice").getAsString());
            sku.put("currency", prices.getAsJsonObject(priced).get("currency").getAsString());
            sku.put("region", priced);
            answer.add(sku);
        }
        return answer;
    }

    private Object createCNOrder(SdkServer.Request request) throws IOException {
        JsonObject body = gson.fromJson(request.body, JsonObject.class);
        String productId = body.has("productId") ? body.get("productId").getAsString() : "";
        if (product(productId) == null) throw new IllegalArgumentException("unknown product " + productId);
        String orderId = "CN" + (100000 + orderCount.incrementAndGet());
        String channel = body.get("channel").getAsString();
        Map<String, String> payInfo = new LinkedHashMap<>();
        if ("WECHAT".equals(channel)) {
            payInfo.put("appId", "wx-ro-client");
            payInfo.put("partnerId", "1900000109");
            payInfo.put("prepayId", "wx" + orderId);
            payInfo.put("nonceStr", Integer.toHexString(orderId.hashCode()));
            payInfo.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            payInfo.put("packageValue", "Sign=WXPay");
            // The sign here is only a hex hash of the order id and channel. WeChat Pay's app
            // payment expects a signature computed over these fields with the merchant key, so
            // this value does not verify as one.
            payInfo.put("sign", Integer.toHexString((orderId + channel).hashCode()));
        } else if ("ALIPAY".equals(channel)) {
            // Alipay's app payment takes a signed order string that carries the app id, the
            // method, the order fields and a sign. This string holds only the trade number and the
            // amount, and it has no signature.
            payInfo.put("orderString", "out_trade_no=" + orderId + "&total_amount=" + body.get("amount").getAsString());
        } else {
            payInfo.put("tn", orderId);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("productId", productId);
        order.put("channel", channel);
        order.put("amount", body.get("amount").getAsString());
        order.put("paid", false);
        if (body.has("scan") && body.get("scan").getAsBoolean()) {
            order.put("qrCode", "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/pay/qr/" + orderId);
        }
        order.put("payInfo", payInfo);
        cnOrders.put(orderId, order);
        return order;
    }

    private Object cnOrderState(SdkServer.Request request) {
        Map<String, Object> order = cnOrders.get(request.query.getOrDefault("orderId", ""));
        if (order == null) throw new IllegalArgumentException("unknown order " + request.query.get("orderId"));
        return Map.of("orderId", order.get("orderId"), "paid", order.get("paid"));
    }

    private Object certificate(SdkServer.Request request) throws IOException {
        JsonObject body = gson.fromJson(request.body, JsonObject.class);
        boolean valid = !body.get("purchaseToken").getAsString().isEmpty() && product(body.get("productId").getAsString()) != null;
        if (valid) {
            certificates.add(body);
            repayOrders.values().forEach(list -> list.removeIf(o -> o.get("tradeNo").equals(body.get("orderId").getAsString())));
        }
        return Map.of("success", valid);
    }

    /** The web pay page: paying ends as failed (nothing pays here), cancelling as cancelled. */
    private Object payPage(SdkServer.Request request) {
        String redirect = request.query.get("redirect_uri");
        String end = redirect == null ? "XDPay.payResult(c,m)" : "location.href='" + redirect + "?code='+c+'&msg='+encodeURIComponent(m)";
        return "<html><body><h1>" + request.query.getOrDefault("productName", "") + "</h1><p>"
                + request.query.getOrDefault("payAmount", "") + "</p><script>function end(c,m){" + end + "}</script>"
                + "<button onclick=\"end(-1,'order not paid')\">Pay</button>"
                + "<button onclick=\"end(1,'')\">Cancel</button></body></html>";
    }
}
