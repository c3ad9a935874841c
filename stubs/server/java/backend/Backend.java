package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be had here: an HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that keeps its state in memory and computes every answer from it and
 * from the seed data in stubs/server/data. Every answer is HTTP 200 with the envelope
 * {"ok","codes","messages","data"}; form fields come in a urlencoded POST body (or the query);
 * paths match case-insensitively, with or without the leading "//".
 * Purchases (service status, a service sold with a box) are never made by the app's own calls:
 * only a test's own call (setService, tieService) sets them.
 */
public class Backend {

    static final int TOKEN_UNKNOWN = 20001, TOKEN_EXPIRED = 20002, FAILED = 40000, NO_API = 40400, ERROR = 50000;
    /** token lifetime in seconds */
    static final int TOKEN_SECONDS = 7 * 24 * 3600;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error the caller sees as the envelope's one message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    interface Api {
        JsonElement answer(Call c);
    }

    /** One request: its form fields, the backend and, on token endpoints, the user. */
    static class Call {
        final Backend b;
        final State st;
        final Map<String, String> params;
        State.User u;

        Call(Backend b, Map<String, String> params) {
            this.b = b;
            this.st = b.st;
            this.params = params;
        }

        String p(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数" + name);
            return v.trim();
        }

        String opt(String name, String def) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? def : v.trim();
        }

        int i(String name) {
            try {
                return (int) Float.parseFloat(p(name));
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }

        float f(String name) {
            try {
                return Float.parseFloat(p(name));
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }

        int page() {
            return Math.max(1, (int) Float.parseFloat(opt("page", "1")));
        }

        int pageSize() {
            return Math.max(1, (int) Float.parseFloat(opt("pageSize", "30")));
        }
    }

    private record Route(boolean token, Api api) {}

    final State st = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<Integer, byte[]> pngs = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private long clockOffset;

    public Backend() {
        AppApi.register(this);
        UserApi.register(this);
        PlanApi.register(this);
        DishApi.register(this);
        RecordApi.register(this);
        SportApi.register(this);
        DeviceApi.register(this);
        DietitianApi.register(this);
    }

    /** Registers an endpoint; token endpoints answer 20001/20002 for an unknown/expired token. */
    void on(String path, boolean token, Api api) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(token, api));
    }

    // ---------------------------------------------------------------- the Java API

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0: a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newSingleThreadExecutor();
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** The base URL given by start, with its trailing slash. */
    public String url() {
        return base;
    }

    /** The last SMS code sent to a mobile (no SMS goes out), or null. */
    public synchronized String lastCode(String mobile) {
        State.Sms s = st.sms.get(mobile);
        return s == null ? null : s.code;
    }

    /**
     * A purchase, made only by a test: the user's service (trial or bought) runs for days from now;
     * days <= 0 makes it one that has ended.
     */
    public synchronized void setService(String mobile, boolean trial, int days) {
        State.User u = st.userByMobile(mobile);
        if (u == null) throw new IllegalArgumentException("no user " + mobile);
        u.trial = trial;
        u.serviceEnd = now() + days * 86400000L - (days <= 0 ? 1000 : 0);
    }

    /** The service's staff, played only by a test: the user is left without a dietitian. */
    public synchronized void dropDietitian(String mobile) {
        State.User u = st.userByMobile(mobile);
        if (u == null) throw new IllegalArgumentException("no user " + mobile);
        u.dietitian = 0;
    }

    /** A purchase, made only by a test: a service package of days sold with the box of this mac. */
    public synchronized void tieService(String mac, String name, int days) {
        st.ties.put(mac.toUpperCase(Locale.ROOT), new State.Tie(name, days));
    }

    /** A release: a new version row of the platform (the seed's row is the app's own version). */
    public synchronized void publishVersion(String platform, int verid, String vername, String address,
                                            String feature, String verdesc) {
        st.app.getAsJsonArray("versions").add(obj("platform", platform, "verid", verid, "vername", vername,
                "version", String.valueOf(verid), "address", address, "feature", feature, "verdesc", verdesc));
    }

    /**
     * A larger catalogue, made only by a test: n copies each of the first dish and the first sport,
     * named with a number (小米粥2, 散步2 ...) and given the next ids, neither recommended nor common.
     */
    public synchronized void addCopies(int n) {
        for (int i = 2; i <= n + 1; i++) {
            State.Dish d = GSON.fromJson(GSON.toJson(st.dishes.get(0)), State.Dish.class);
            d.id = st.dishes.size() + 1;
            d.name += i;
            d.meals = new int[0];
            st.dishes.add(d);
            State.Sport s = GSON.fromJson(GSON.toJson(st.sports.get(0)), State.Sport.class);
            s.id = st.sports.size() + 1;
            s.name += i;
            s.common = false;
            st.sports.add(s);
        }
    }

    /** Moves the server's clock on (token and SMS code expiry, service days, "today"). */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds * 1000;
    }

    /** The user's stored profile as the app receives it at login (plus mypage's status keys), or null. */
    public synchronized JsonObject profile(String mobile) {
        State.User u = st.userByMobile(mobile);
        if (u == null) return null;
        JsonObject o = UserApi.userInfo(this, u);
        o.addProperty("mobile", u.mobile);
        o.addProperty("flag_name", u.flagName);
        o.addProperty("vipstauts", UserApi.vipstauts(this, u));
        o.add("device", u.device == null ? JsonNull.INSTANCE : GSON.toJsonTree(u.device));
        return o;
    }

    /** A copy of the user's stored records: kind "diet", "sport" or "body". */
    public synchronized JsonArray records(String mobile, String kind) {
        State.User u = st.userByMobile(mobile);
        List<Object> list = new ArrayList<>();
        if (u != null) {
            switch (kind) {
                case "diet": for (State.Diet d : st.diets) if (d.user() == u.id) list.add(d); break;
                case "sport": for (State.SportRec s : st.sportRecs) if (s.user() == u.id) list.add(s); break;
                case "body": for (State.Body x : st.bodies) if (x.user() == u.id) list.add(x); break;
                default: throw new IllegalArgumentException(kind);
            }
        }
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // "//app/..." would parse as an authority, so the path is cut from the raw request target
        String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").replaceAll("^/", "");
        if (path.startsWith("img/")) {
            image(ex, path);
            return;
        }
        Map<String, String> params = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.startsWith("multipart")) form(new String(body, StandardCharsets.UTF_8), params);
        JsonObject env;
        synchronized (this) {
            env = answer(path.toLowerCase(Locale.ROOT), params);
        }
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> params) {
        Route r = routes.get(path);
        if (r == null) return envelope(false, NO_API, "接口不存在：" + path, null);
        Call c = new Call(this, params);
        if (r.token) {
            State.Token t = st.tokens.get(params.getOrDefault("token", ""));
            if (t == null || st.userById(t.user()) == null) return envelope(false, TOKEN_UNKNOWN, "token无效", null);
            if (t.expires() <= now()) return envelope(false, TOKEN_EXPIRED, "token已过期", null);
            c.u = st.userById(t.user());
        }
        try {
            return envelope(true, 0, null, r.api.answer(c));
        } catch (Fail e) {
            return envelope(false, FAILED, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(false, ERROR, "系统错误：" + e, null);
        }
    }

    private static JsonObject envelope(boolean ok, int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", ok);
        JsonArray codes = new JsonArray(), messages = new JsonArray();
        if (!ok) {
            codes.add(code);
            messages.add(message);
        }
        o.add("codes", codes);
        o.add("messages", messages);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    /** Placeholder images: one solid colour per kind and level. */
    private void image(HttpExchange ex, String path) throws IOException {
        String[] part = path.replace(".png", "").split("/");
        int rgb = -1;
        try {
            if (part.length == 2 && part[1].equals("cover")) rgb = 0xF5A623;
            else if (part.length == 3 && part[1].equals("dish") && st.dish(Integer.parseInt(part[2])) != null)
                rgb = new int[]{0x4CAF50, 0xFFC107, 0xE53935}[DishApi.light(st.dish(Integer.parseInt(part[2])))];
            else if (part.length == 3 && part[1].equals("sport") && st.sport(Integer.parseInt(part[2])) != null)
                rgb = new int[]{0x29B6F6, 0x1E88E5, 0x3949AB}[st.sport(Integer.parseInt(part[2])).strength / 10 - 1];
        } catch (NumberFormatException ignored) {
        }
        if (rgb < 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] png;
        synchronized (pngs) {
            png = pngs.get(rgb);
            if (png == null) {
                BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, rgb);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(im, "png", bos);
                pngs.put(rgb, png = bos.toByteArray());
            }
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    // ---------------------------------------------------------------- helpers for the areas

    /** Real time (Robolectric's fake System.currentTimeMillis is not used: the app's Calendar dates are real). */
    long now() {
        return Instant.now().toEpochMilli() + clockOffset;
    }

    LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** A URL on this server for a path such as "img/dish/3.png". */
    String url(String path) {
        return base + path;
    }

    /** {key, value, key, value...}; values may be String, Number, Boolean or JsonElement; null ones are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** One decimal. */
    static double oneDecimal(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** The page-object the list screens read: currentPage, totalPages, totalRecords and the page's items. */
    static JsonObject page(Call c, String key, List<JsonObject> all) {
        int page = c.page(), size = c.pageSize();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        return obj("currentPage", page, "totalPages", (all.size() + size - 1) / size,
                "totalRecords", all.size(), key, items);
    }

    /** Splits "12,7" into its parts (blank parts kept as ""). */
    static String[] list(String s) {
        return s == null || s.isEmpty() ? new String[0] : s.split(",", -1);
    }
}
