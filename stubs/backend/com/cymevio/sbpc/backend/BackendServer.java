// Stands in for the app's backend server (the Net.URL endpoints): a small local HTTP server answering
// the requests the app's activities send, working on the data loaded from stubs/backend/data.json.
package com.cymevio.sbpc.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BackendServer {

    private static final String[] STATUS = {"待装货", "运输中", "已交货", "目的港运输中", "已交港"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JsonObject data;
    private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /**
     * The update download answers with these 8 KB of generated filler bytes, not a real package.
     * An APK is a ZIP archive, so an installer would reject them, unlike a real build of the app.
     */
    private final byte[] apk = new byte[8 * 1024];
    private long nextLocationId;

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i % 251);
        }
        for (JsonElement e : data.getAsJsonArray("locations")) {
            nextLocationId = Math.max(nextLocationId, Long.parseLong(s(e.getAsJsonObject(), "Id")));
        }
    }

    /** Loads a fresh copy of stubs/backend/data.json and serves it on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8);
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
            fillDates(data);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(http, data);
            http.createContext("/", backend::handle);
            http.setExecutor(backend.executor);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The parameters of the last request to path (e.g. "api/default/GetOrderList"), or null. */
    public JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The live data (version, users, groups, orders, locations); tests may edit it. */
    public JsonObject data() {
        return data;
    }

    /** Turns a date written "@N HH:mm:ss" into today plus N days at that time. */
    private static void fillDates(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                fillDates(c);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("@")) {
                    String[] d = v.getAsString().substring(1).split(" ", 2);
                    en.setValue(new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(d[0])) + " " + d[1]));
                } else {
                    fillDates(v);
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw target, since the app also asks for "//api/..." (which URI would read as a host).
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = target[0].replaceFirst("^/+", "");
            JsonObject params = target.length > 1 ? parseQuery(target[1]) : new JsonObject();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                params = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : parseQuery(body);
            }
            lastRequests.put(path, params);
            if (path.equals("download/sbpc.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            if (path.startsWith("pics/") && pictures.containsKey(path.substring(5))) {
                send(ex, 200, "image/jpeg", pictures.get(path.substring(5)));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            if (answer == null) {
                answer = reply(null, "Not Found", true);
                answer.addProperty("status_code", 404);
            }
            send(ex, answer.get("status_code").getAsInt(), "application/json; charset=utf-8",
                    GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject parseQuery(String query) {
        JsonObject params = new JsonObject();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject reply(JsonElement result, String message, boolean isError) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", 200);
        answer.addProperty("is_error", isError);
        answer.addProperty("message", message);
        answer.add("data", result);
        return answer;
    }

    private static JsonObject ok(JsonElement result) {
        return reply(result, "", false);
    }

    private static JsonObject success(boolean isSuccess) {
        JsonObject result = new JsonObject();
        result.addProperty("isSuccess", isSuccess);
        return ok(result);
    }

    private JsonObject answer(String path, JsonObject p) {
        switch (path) {
            case "api/auth/login": {
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject user = e.getAsJsonObject();
                    if (s(user, "UserName").equals(s(p, "UserName")) && s(user, "Password").equals(s(p, "Password"))) {
                        JsonObject result = user.deepCopy();
                        result.remove("Password");
                        result.addProperty("Token", UUID.randomUUID().toString());
                        return ok(result);
                    }
                }
                return reply(null, "用户名或密码错误", true);
            }
            case "api/default/GetAppLastVersion": {
                JsonObject result = data.getAsJsonObject("version").deepCopy();
                result.addProperty("url", url() + "download/sbpc.apk");
                return ok(result);
            }
            case "api/default/GetOrderList": {
                Predicate<String> status = "false".equals(s(p, "ifShowComplete")) ? st -> !done(st) : st -> true;
                return ok(orders(p, s(p, "groupId"), status));
            }
            case "api/default/SearchOrderInfo": {
                String orderby = s(p, "orderby");
                Predicate<String> status = orderby.equals("1") ? BackendServer::inTransit
                        : orderby.equals("2") ? BackendServer::done : st -> true;
                return ok(orders(p, s(p, "GroupId"), status));
            }
            case "api/default/GetProductGroup":
                return ok(data.getAsJsonArray("groups").deepCopy());
            case "api/default/GetOrderDetail": {
                JsonObject order = order(s(p, "orderNo"));
                return order == null ? reply(null, "订单不存在", true) : ok(labelled(order));
            }
            case "api/default/GetOrderDetail4Driver": {
                String phone = null;
                for (JsonElement e : data.getAsJsonArray("users")) {
                    if (s(e.getAsJsonObject(), "Id").equals(s(p, "userId"))) {
                        phone = s(e.getAsJsonObject(), "Phone");
                    }
                }
                for (JsonElement e : data.getAsJsonArray("orders")) {
                    JsonObject order = e.getAsJsonObject();
                    if (s(order, "DriverPhone").equals(phone) && inTransit(s(order, "Status"))) {
                        return ok(labelled(order));
                    }
                }
                return reply(null, "当前无订单信息", false);
            }
            case "api/default/GetOrderList4Driver": {
                JsonArray result = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("orders")) {
                    if (s(e.getAsJsonObject(), "DriverPhone").equals(s(p, "driverPhone"))) {
                        result.add(e.deepCopy());
                    }
                }
                return ok(result);
            }
            case "api/default/UploadCurrentLocation": {
                JsonObject order = order(s(p, "orderId"));
                if (order == null) {
                    return success(false);
                }
                String address = new String(Base64.getMimeDecoder().decode(s(p, "currentLocation")), StandardCharsets.UTF_8);
                JsonObject record = new JsonObject();
                record.addProperty("Id", String.valueOf(++nextLocationId));
                record.addProperty("CarriageTrackingId", s(order, "ID"));
                record.addProperty("LocationX", s(p, "xValue"));
                record.addProperty("LocationY", s(p, "yValue"));
                record.addProperty("LocationTime", now());
                record.addProperty("UploadType", s(p, "uploadType"));
                record.addProperty("Address", address);
                data.getAsJsonArray("locations").add(record);
                order.addProperty("LocationTime", now());
                order.addProperty("CurrentLocation", address);
                order.addProperty("UpdateTime", now());
                return success(true);
            }
            case "api/default/ConfirmOrder": {
                JsonObject order = order(s(p, "orderNo"));
                if (order == null) {
                    return success(false);
                }
                String id = s(order, "ID");
                List<String> imgs = new ArrayList<>(Arrays.asList(s(p, "imgs").split(",")));
                imgs.removeIf(String::isEmpty);
                for (int n = 1; n <= 4; n++) {
                    String pic = "";
                    if (n <= imgs.size()) {
                        pictures.put(id + "/" + n + ".jpg", Base64.getMimeDecoder().decode(imgs.get(n - 1)));
                        pic = url() + "pics/" + id + "/" + n + ".jpg";
                    }
                    order.addProperty("Pic" + n, pic);
                }
                if (!s(p, "CurrentLocation").isEmpty()) {
                    order.addProperty("CurrentLocation", s(p, "CurrentLocation"));
                    order.addProperty("LocationTime", now());
                }
                order.addProperty("Remark", s(p, "remark"));
                order.addProperty("Status", "2");
                order.addProperty("UpdateTime", now());
                return success(true);
            }
            case "api/default/GetLogisticsInfo": {
                JsonObject order = order(s(p, "logisticsNo"));
                if (order == null) {
                    return reply(null, "订单不存在", true);
                }
                JsonObject result = new JsonObject();
                for (String f : new String[]{"CustomerName", "ProductName", "SaleNo", "Receiver", "Address", "TmNo", "DoNo"}) {
                    result.add(f, order.get(f));
                }
                List<JsonObject> records = locations(s(order, "ID"), s(p, "uploadType"));
                Collections.reverse(records);
                result.add("LocationHistoryList", page(records, p));
                return ok(result);
            }
            case "api/default/GetLocationHistory": {
                JsonArray result = new JsonArray();
                locations(s(p, "orderId"), "").forEach(result::add);
                return ok(result);
            }
            default:
                return null;
        }
    }

    /** One page of the orders the request may see, and their count before paging. */
    private JsonObject orders(JsonObject p, String groupIds, Predicate<String> status) {
        String carrier = s(p, "carrierId");
        String customer = s(p, "customerId");
        String key = s(p, "key");
        List<String> groups = Arrays.asList(groupIds.split("\\s*,\\s*"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if ((carrier.isEmpty() || carrier.equals(s(o, "CarrierId")))
                    && (customer.isEmpty() || customer.equals(s(o, "CustomerId")))
                    && (groupIds.trim().isEmpty() || groups.contains(s(o, "GroupId")))
                    && (key.isEmpty() || Arrays.stream(new String[]{"ID", "SaleNo", "TmNo", "DoNo", "PlanNo"}).anyMatch(f -> s(o, f).contains(key)))
                    && inDates(o, p, "PlanLoadingDate") && inDates(o, p, "UpdateTime")
                    && status.test(s(o, "Status"))) {
                found.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", page(found, p));
        result.addProperty("total", found.size());
        return result;
    }

    /** Whether the date part of the order's field lies within the request's <field>Start/<field>End. */
    private static boolean inDates(JsonObject o, JsonObject p, String field) {
        String day = s(o, field).length() >= 10 ? s(o, field).substring(0, 10) : s(o, field);
        String start = s(p, field + "Start");
        String end = s(p, field + "End");
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static JsonArray page(List<JsonObject> items, JsonObject p) {
        int size = number(s(p, "pageSize"), 20);
        int from = number(s(p, "pageIndex"), 0) * size;
        JsonArray result = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
            result.add(items.get(i).deepCopy());
        }
        return result;
    }

    /** The order's location records (of that upload type, when one is given), oldest first. */
    private List<JsonObject> locations(String orderId, String uploadType) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "CarriageTrackingId").equals(orderId) && (uploadType.isEmpty() || uploadType.equals(s(r, "UploadType")))) {
                result.add(r);
            }
        }
        result.sort(Comparator.comparing(r -> s(r, "LocationTime")));
        return result;
    }

    private JsonObject order(String id) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            if (s(e.getAsJsonObject(), "ID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A copy of the order with its status code replaced by the status label. */
    private static JsonObject labelled(JsonObject order) {
        JsonObject copy = order.deepCopy();
        int code = number(s(order, "Status"), -1);
        copy.addProperty("Status", code >= 0 && code < STATUS.length ? STATUS[code] : "");
        return copy;
    }

    private static boolean inTransit(String status) {
        return status.equals("1") || status.equals("3");
    }

    private static boolean done(String status) {
        return status.equals("2") || status.equals("4");
    }

    /** A member as a string ("" when missing or null); numbers come back as their text. */
    private static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(String text, int fallback) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
