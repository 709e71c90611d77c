// Stand-in for the app's shop server, which cannot be had: its HTTP API, the Qiniu-style picture upload,
// the pictures, the push socket, and the Java handle that tests and the start command use.
package shopserver;

import static shopserver.Shop.ints;
import static shopserver.Shop.msg;
import static shopserver.Shop.number;
import static shopserver.Shop.ok;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import shopserver.Shop.Fail;

/**
 * The shop server on this machine: HTTP (every reply 200 with a JSON "message") and a line-based push
 * socket. State lives in the instance and every access holds its lock, so tests on several threads and
 * class loaders can share it. Getters return JSON text or JDK types only.
 */
public final class ShopServer {
    private static final long SEE_ORDERS = 2048L;
    private static final long REFUND = 67108864L;
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static ShopServer instance;

    private final HttpServer http;
    private final ServerSocket pushSocket;
    private final String address;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<Connection> connections = new ArrayList<>();
    private Shop shop;
    private Sales sales;
    private String minVersion;
    private volatile boolean down;
    private volatile String failure;

    /** The one server of this JVM on free ports; sets System property calterex.server to "localhost:port". */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer(0, 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the shop server", e);
            }
        }
        System.setProperty("calterex.server", instance.address);
        return instance;
    }

    /** Standalone: java shopserver.ShopServer [httpPort (8080)] [socketPort (free)]. */
    public static void main(String[] args) throws Exception {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.setProperty("calterex.server", s.address);
        System.out.println("Shop server on http://" + s.address + " (push socket port " + s.socketPort()
                + "); accounts waiter/123456, limited/123456, boss/123456");
        Thread.currentThread().join();
    }

    private ShopServer(int httpPort, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(daemon("shop-http")));
        pushSocket = new ServerSocket(socketPort);
        address = "localhost:" + http.getAddress().getPort();
        reset();
        // started from a daemon thread, so the HTTP dispatcher is a daemon too and never holds the JVM open
        Thread starter = daemon("shop-start").newThread(http::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon("shop-push-accept").newThread(this::acceptConnections).start();
        Executors.newSingleThreadScheduledExecutor(daemon("shop-heartbeat"))
                .scheduleAtFixedRate(this::heartbeat, 5, 5, TimeUnit.SECONDS);
    }

    // ---- Java API for tests -------------------------------------------------------------------

    /** "localhost:<http port>", the value of calterex.server. */
    public String address() {
        return address;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return pushSocket.getLocalPort();
    }

    /** Reloads the seed: state, pictures and print log as seeded, no sessions, every socket closed. */
    public synchronized void reset() {
        down = false;
        failure = null;
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            shop = new Shop(seed, "http://" + address + "/pic/");
            sales = new Sales(shop, seed.getJSONArray("orders"));
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("Cannot load /shop-seed.json", e);
        }
        minVersion = shop.info.optString("min_version");
        sessions.clear();
        new ArrayList<>(connections).forEach(Connection::close);
    }

    /** Every stored order (wire form of the order list), by id. */
    public synchronized String orders() {
        List<JSONObject> all = new ArrayList<>(shop.orders.values());
        all.sort(Comparator.comparingInt(o -> o.optInt("id")));
        return new JSONArray(all).toString();
    }

    /** One order as JSON text, or null. */
    public synchronized String order(int id) {
        JSONObject o = shop.orders.get(id);
        return o == null ? null : o.toString();
    }

    /** The "menu" object that /Dinner/Info/Get returns now. */
    public synchronized String menu() {
        return call(() -> shop.menu().getJSONObject("menu").toString());
    }

    /** Every member with its level, as a JSON array. */
    public synchronized String members() {
        return call(() -> shop.members(1, shop.members.size()).getJSONArray("members").toString());
    }

    /** Removes every member, as in a shop that has none yet. */
    public synchronized void clearMembers() {
        shop.members.clear();
    }

    /** Every service call ({"id","table","content","time","handled"}), as a JSON array. */
    public synchronized String services() {
        return new JSONArray(shop.services).toString();
    }

    /** Print jobs as a JSON array of {"kind":"reprint"|"ticket"|"execute","printers":[ids],"time",...}. */
    public synchronized String printLog() {
        return new JSONArray(shop.printLog).toString();
    }

    /** Stored pictures by key (seeded ones and uploads), served at GET /pic/<key>. */
    public synchronized Map<String, byte[]> pictures() {
        return new LinkedHashMap<>(shop.pictures);
    }

    /** Live sessions: sid -> username. */
    public synchronized Map<String, String> sessions() {
        return new LinkedHashMap<>(sessions);
    }

    /** Open push connections that said hello with a live sid. */
    public synchronized int connectedSockets() {
        return (int) connections.stream().filter(c -> c.sid != null && sessions.containsKey(c.sid)).count();
    }

    /** A new takeaway order from cart lines (Cart.getContentString() format), pushed as "takeaway"; returns its id. */
    public synchronized int placeTakeaway(String eaterName, String phone, String address, String cartJson) {
        return call(() -> {
            JSONObject o = sales.takeaway(eaterName, phone, address, new JSONArray(cartJson));
            push("takeaway", o);
            return o.getInt("id");
        });
    }

    /** A customer's service call from a table (name), pushed as "service"; returns its id. */
    public synchronized int callService(String table, String text) {
        return call(() -> {
            JSONObject s = sales.callService(table, text);
            push("service", service(s));
            return s.getInt("id");
        });
    }

    /** A dine-in order as /Dinner/Waiter/Order/Add by the account "waiter" stores it, pushed as "order"; returns its id. */
    public synchronized int placeDineInOrder(int tableId, String cartJson) {
        return call(() -> placeOrder(tableId, new JSONArray(cartJson), shop.accounts.get("waiter").getString("name")).getInt("id"));
    }

    /** As if the logged-in accounts logged in elsewhere: their sockets get "duplicate_login", their sessions end. */
    public synchronized void kickDuplicate() {
        connections.stream().filter(c -> c.sid != null).map(c -> sessions.get(c.sid)).filter(u -> u != null)
                .distinct().toList().forEach(this::endSessions);
    }

    /** Logins from an app below this version get "Version too old". */
    public synchronized void setMinVersion(String version) {
        minVersion = version;
    }

    /** While down, every HTTP request fails (503), as when the network or the server is out. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** While set, every request of a signed-in session is refused with this message; null answers again. */
    public void setFailure(String message) {
        failure = message;
    }

    /** Forgets every order, as in a shop with none yet. */
    public synchronized void clearOrders() {
        shop.orders.clear();
    }

    /** Forgets every printer, as in a shop with none installed. */
    public synchronized void clearPrinters() {
        shop.printers.clear();
    }

    /** Closes every push connection (the app reconnects and says hello again). */
    public synchronized void dropConnections() {
        new ArrayList<>(connections).forEach(Connection::close);
    }

    private interface JsonCall<T> {
        T run() throws JSONException;
    }

    private static <T> T call(JsonCall<T> f) {
        try {
            return f.run();
        } catch (JSONException | Fail e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (down) {
                send(ex, 503, "text/plain", "Service unavailable".getBytes());
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/pic/")) {
                byte[] data;
                synchronized (this) {
                    data = shop.pictures.get(path.substring(5));
                }
                send(ex, data == null ? 404 : 200, data == null ? "text/plain" : imageType(data), data == null ? "Not found".getBytes() : data);
            } else if ("/".equals(path)) {
                upload(ex, body);
            } else {
                JSONObject reply = api(path, new String(body, StandardCharsets.UTF_8), ex.getRequestHeaders(), ex.getResponseHeaders());
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        (reply == null ? "{\"message\":\"Not found\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"message\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject api(String path, String body, Headers request, Headers response) throws Exception {
        String agent = request.getFirst("User-Agent");
        if ("/Dinner/Waiter/Login".equals(path)) {
            return login(form(body), agent, response);
        } else if ("/Server/Check/Agent/Version".equals(path)) {
            return version(agent);
        }
        String sid = sid(request.getFirst("Cookie"));
        JSONObject account = sid == null || !sessions.containsKey(sid) ? null : shop.accounts.get(sessions.get(sid));
        if (account == null) {
            return msg("440011");
        }
        JSONObject reply;
        try {
            reply = failure != null ? msg(failure) : route(path, body, sid, account);
        } catch (Fail f) {
            reply = msg(f.getMessage());
        } catch (JSONException | NumberFormatException e) {
            reply = msg("Invalid request");
        }
        if (reply != null) {
            response.set("Authority", String.valueOf(account.getLong("authority")));
        }
        return reply;
    }

    private JSONObject route(String path, String body, String sid, JSONObject account) throws Exception {
        switch (path) {
            case "/Dinner/Info/Get": return shop.menu();
            case "/Category/Add": return shop.addCategory(form(body).get("name"));
            case "/Category/Update/Top": return shop.categoriesToTop(ids(body));
            case "/Category/Remove": return shop.removeCategories(ids(body));
            case "/Category/Sort": return shop.sortCategories(ids(body));
            case "/Dish/Update/Category": return shop.moveDishes(new JSONObject(body), false);
            case "/Dish/Copy": return shop.moveDishes(new JSONObject(body), true);
            case "/Dish/Update/Top": return shop.dishesToTop(ids(body));
            case "/Dish/Sort": return shop.sortDishes(ids(body));
            case "/Dish/Remove": return shop.removeDishes(ids(body));
            case "/Dish/Group/Add": return shop.saveGroup(0, new JSONObject(body));
            case "/Dish/Group/Remove": return shop.removeGroups(ids(body));
            case "/Dinner/Cover/Get": return ok().put("covers", new JSONArray(shop.covers));
            case "/User/Update/Profile": return changePassword(form(body), account);
            case "/Dinner/Manage/Statistic": return sales.statistic(new JSONObject(body));
            case "/Dinner/Manage/Statistic/Print": return sales.ticket(new JSONObject(body));
            case "/Membership/Rule/Get": return ok().put("ladder", shop.ladder.getJSONArray("ladder")).put("cashEXP", shop.ladder.getInt("cashEXP"));
            case "/Dinner/Table/Get": return ok().put("tables", new JSONArray(shop.tables));
            case "/Dinner/Printer/Get": return ok().put("printers", new JSONArray(shop.printers));
            case "/Membership/Get": {
                Map<String, String> f = form(body);
                return shop.members(Integer.parseInt(f.getOrDefault("pn", "1")), Integer.parseInt(f.getOrDefault("pc", "10")));
            }
            case "/Dinner/Manage/Orders": {
                allow(account, SEE_ORDERS);
                Map<String, String> f = form(body);
                return sales.page(Long.parseLong(f.getOrDefault("st", "0")), Long.parseLong(f.getOrDefault("en", String.valueOf(Long.MAX_VALUE))),
                        Integer.parseInt(f.getOrDefault("pn", "1")), Integer.parseInt(f.getOrDefault("pc", "10")));
            }
            case "/Dinner/Waiter/Order/Add": {
                JSONObject b = new JSONObject(body);
                Object content = b.opt("content");
                JSONArray cart;
                try {
                    cart = content instanceof JSONArray ? (JSONArray) content : new JSONArray(String.valueOf(content));
                } catch (JSONException e) {
                    throw new Fail("Invalid content");
                }
                JSONObject o = placeOrder(b.optInt("table", -1), cart, account.getString("name"));
                return ok().put("out_trade_no", String.valueOf(o.getInt("id"))).put("pay_type", "waiter");
            }
            default: break;
        }
        int cut = path.lastIndexOf('/') + 1;
        String rest = path.substring(cut);
        switch (path.substring(0, cut)) {
            case "/Category/Update/Profile/": return shop.renameCategory(number(rest, "Category not found"), form(body).get("name"));
            case "/Dish/Add/": {
                JSONObject reply = shop.addDish(number(rest, "Category not found"), new JSONObject(body), shop.pendingPictures.get(sid));
                shop.pendingPictures.remove(sid);
                return reply;
            }
            case "/Dish/Update/All/": return shop.updateDish(number(rest, "Dish not found"), new JSONObject(body));
            case "/Dish/Update/Able/": return shop.setAble(ids(body), "1".equals(rest));
            case "/Dish/Group/Update/": return shop.saveGroup(number(rest, "DishGroup not found"), new JSONObject(body));
            case "/pic/upload/token/category/": return shop.uploadToken("category:" + shop.category(number(rest, "Category not found")).id);
            case "/pic/upload/token/dishupdate/": return shop.uploadToken("dish:" + shop.dish(number(rest, "Dish not found")).getInt("id"));
            case "/pic/upload/token/dishadd/": return shop.uploadToken("pending:" + sid);
            case "/Dinner/Cover/Remove/": {
                int at = number(rest, "Cover not found");
                if (at < 0 || at >= shop.covers.size()) {
                    throw new Fail("Cover not found");
                }
                shop.covers.remove(at);
                return ok();
            }
            case "/Activity/Remove/": {
                int id = number(rest, "Activity not found");
                if (!shop.activities.removeIf(a -> a.optInt("id") == id)) {
                    throw new Fail("Activity not found");
                }
                return ok();
            }
            case "/Dinner/Manage/Orders/": return ok().put("order", new JSONArray().put(sales.order(number(rest, "Order not found"))));
            case "/order/accept/", "/order/reject/", "/order/execute/": {
                // every waiter of the shop sees the takeaway's new state
                JSONObject reply = sales.takeawayAction(path.split("/")[2], rest);
                push("takeaway", shop.orders.get(Integer.parseInt(rest)));
                return reply;
            }
            case "/order/reprint/": return sales.reprint(number(rest, "Order not found"), ids(body));
            case "/order/refund/": {
                allow(account, REFUND);
                Map<String, String> f = form(body);
                return sales.refund(number(rest, "Order not found"), f.get("refund"), f.get("description"), f.get("password"), account);
            }
            default: return null;
        }
    }

    private JSONObject login(Map<String, String> form, String agent, Headers response) throws JSONException {
        String version = agentVersion(agent);
        if (version != null && compareVersions(version, minVersion) < 0) {
            return msg("Version too old").put("url", "http://" + address + shop.info.optString("download"));
        }
        JSONObject account = shop.accounts.get(form.getOrDefault("username", ""));
        if (account == null) {
            return msg("User not found");
        } else if (!account.getString("password").equalsIgnoreCase(form.getOrDefault("password", ""))) {
            return msg("Wrong password");
        } else if (!account.getBoolean("waiter")) {
            return msg("Is not waiter of any dinner");
        }
        endSessions(account.getString("username"));
        String sid = Shop.randomHex(16);
        sessions.put(sid, account.getString("username"));
        response.add("Set-Cookie", "sid=" + sid + "; Path=/");
        response.set("Authority", String.valueOf(account.getLong("authority")));
        return ok().put("name", shop.info.getString("name")).put("url", "localhost").put("port", socketPort())
                .put("order_has_discount", shop.info.optBoolean("order_has_discount")).put("authority", account.getLong("authority"));
    }

    private JSONObject version(String agent) throws JSONException {
        String version = agentVersion(agent);
        String latest = shop.info.optString("latest_version");
        String result = version == null || compareVersions(version, latest) >= 0 ? "Already latest"
                : compareVersions(version, minVersion) < 0 ? "Version too old" : "Version not latest";
        return new JSONObject().put("result", result).put("url", "http://" + address + shop.info.optString("download"));
    }

    private JSONObject changePassword(Map<String, String> form, JSONObject account) throws JSONException {
        String next = form.getOrDefault("newpassword", "");
        if (!account.getString("password").equalsIgnoreCase(form.getOrDefault("password", ""))) {
            throw new Fail("Wrong password");
        } else if (next.isEmpty()) {
            throw new Fail("Invalid password");
        }
        account.put("password", next.matches("[0-9a-fA-F]{32}") ? next.toLowerCase() : Shop.md5(next));
        return ok();
    }

    private JSONObject placeOrder(int tableId, JSONArray cart, String waiterName) throws JSONException {
        JSONObject o = sales.dineIn(tableId, cart, waiterName);
        push("order", o);
        return o;
    }

    /** Ends the account's sessions; its push connections get "duplicate_login" and are closed. */
    private void endSessions(String username) {
        for (Connection c : new ArrayList<>(connections)) {
            if (c.sid != null && username.equals(sessions.get(c.sid))) {
                c.send("duplicate_login", null);
                c.close();
            }
        }
        sessions.values().removeIf(username::equals);
    }

    private static void allow(JSONObject account, long permission) {
        if ((account.optLong("authority") & permission) == 0) {
            throw new Fail("Permission denied");
        }
    }

    // ---- Qiniu-style form upload ----------------------------------------------------------------

    /** multipart POST / with token, key, crc32 and file: stores the file for the token's target. */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] file = parts.get("file");
        String key = text(parts.get("key"));
        String crc = text(parts.get("crc32"));
        CRC32 check = new CRC32();
        check.update(file == null ? new byte[0] : file);
        int code;
        if (file == null || key == null) {
            code = 400;
        } else if (crc != null && !crc.equals(String.valueOf(check.getValue()))) {
            code = 406;
        } else {
            synchronized (this) {
                code = shop.upload(key, text(parts.get("token")), file) ? 200 : 401;
            }
        }
        JSONObject reply = code == 200 ? new JSONObject().put("key", key).put("hash", etag(file))
                : new JSONObject().put("error", code == 400 ? "file or key missing" : code == 406 ? "crc32 not match" : "bad token");
        ex.getResponseHeaders().set("X-Reqid", Shop.randomHex(8));
        send(ex, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(boundary), next; i >= 0; i = next + 2) {
            next = s.indexOf("\r\n" + boundary, i + boundary.length());
            if (next < 0) {
                break;
            }
            String part = s.substring(i + boundary.length(), next);
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** Qiniu's etag of a small file: urlsafe base64 of 0x16 + SHA-1. */
    private static String etag(byte[] data) throws Exception {
        // Every file is hashed whole and tagged 0x16, whatever its size; Qiniu does this only for
        // files up to 4 MB, and for larger ones it hashes each 4 MB block, takes the SHA-1 of
        // those hashes and tags it 0x96, so a bigger upload gets a different hash here than Qiniu
        // would give.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tagged = new byte[sha.length + 1];
        tagged[0] = 0x16;
        System.arraycopy(sha, 0, tagged, 1, sha.length);
        return Shop.base64(tagged);
    }

    private static String imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        return d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
    }

    // ---- push socket ---------------------------------------------------------------------------

    /** One client of the push socket; a reader thread each, writes are whole lines. */
    private final class Connection {
        final Socket socket;
        volatile String sid;

        Connection(Socket socket) {
            this.socket = socket;
        }

        /** Sends {"type":type,"content":content} and a newline; a failed write closes the connection. */
        synchronized void send(String type, JSONObject content) {
            String line = "{\"type\":\"" + type + "\"" + (content == null ? "" : ",\"content\":" + content) + "}\n";
            try {
                socket.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    received(this, line.trim());
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                close();
                synchronized (ShopServer.this) {
                    connections.remove(this);
                }
            }
        }
    }

    private void acceptConnections() {
        while (!pushSocket.isClosed()) {
            try {
                Connection c = new Connection(pushSocket.accept());
                synchronized (this) {
                    connections.add(c);
                }
                daemon("shop-push").newThread(c::read).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** hello "<sid>" binds the connection and sends what is pending; service <id> marks a call handled. */
    private synchronized void received(Connection c, String line) {
        try {
            JSONObject m = new JSONObject(line);
            String content = m.optString("content");
            if ("hello".equals(m.optString("type")) && sessions.containsKey(content)) {
                c.sid = content;
                for (int id : shop.pendingOrders) {
                    c.send("order", shop.orders.get(id));
                }
                for (JSONObject s : shop.services) {
                    if (!s.getBoolean("handled")) {
                        c.send("service", service(s));
                    }
                }
                for (JSONObject o : shop.orders.values()) {
                    if ("takeaway".equals(o.optString("type")) && Set.of("new", "accepted").contains(o.optString("state"))) {
                        c.send("takeaway", o);
                    }
                }
            } else if ("service".equals(m.optString("type")) && c.sid != null) {
                for (JSONObject s : shop.services) {
                    if (String.valueOf(s.getInt("id")).equals(content.replace("\"", "").trim())) {
                        s.put("handled", true);
                    }
                }
            }
        } catch (JSONException ignored) {
            // not a message of the protocol
        }
    }

    /** Sends a message to every connection bound to a live session. */
    private void push(String type, JSONObject content) {
        for (Connection c : new ArrayList<>(connections)) {
            if (c.sid != null && sessions.containsKey(c.sid)) {
                c.send(type, content);
            }
        }
    }

    /** Only bound connections get heartbeats: one whose hello failed goes quiet, so the app reconnects and says hello again. */
    private synchronized void heartbeat() {
        push("heartbeat", null);
    }

    private static JSONObject service(JSONObject s) throws JSONException {
        return new JSONObject(s, new String[] {"id", "table", "content", "time"});
    }

    // ---- small parsers -------------------------------------------------------------------------

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** A JSON array of ids, a bare id, or {"id":n}. */
    private static List<Integer> ids(String body) throws JSONException {
        String b = body.trim();
        return b.startsWith("[") ? ints(new JSONArray(b)) : b.startsWith("{") ? List.of(new JSONObject(b).getInt("id")) : List.of(Integer.parseInt(b));
    }

    private static String sid(String cookie) {
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            String v = c.trim();
            if (v.startsWith("sid=") && !v.substring(4).isEmpty() && !"null".equals(v.substring(4))) {
                return v.substring(4);
            }
        }
        return null;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static String agentVersion(String agent) {
        return agent != null && agent.startsWith("CalterexWaiterAndroid/") ? agent.substring(agent.indexOf('/') + 1) : null;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
