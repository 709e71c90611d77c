// Stand-in for the app's shop server, which cannot be had: the shop's state in memory and its menu operations.
package shopserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shop's state, loaded from the seed, and the category, dish, group and picture operations. */
final class Shop {
    /** A refused request; its message is the reply's "message". */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    static final class Category {
        final int id;
        String name;
        String pic;
        final List<Integer> dishes = new ArrayList<>();

        Category(int id, String name, String pic) {
            this.id = id;
            this.name = name;
            this.pic = pic;
        }
    }

    static final Set<String> DC_TYPES = Set.of("none", "half", "discount", "sale", "limit", "combo_only");
    static final String REFUNDED = "【已退款】";
    private static final String QINIU_AK = "calterex-stand-in";
    private static final String QINIU_SK = "stand-in-secret";
    private static final SecureRandom RANDOM = new SecureRandom();

    final String picPrefix;
    final JSONObject info;
    final long registerTime;
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    final List<JSONObject> tables;
    final List<JSONObject> members;
    final List<JSONObject> printers;
    final List<JSONObject> activities;
    final List<String> covers = new ArrayList<>();
    final JSONObject ladder;
    final List<Category> categories = new ArrayList<>();
    final Map<Integer, JSONObject> dishes = new LinkedHashMap<>();
    final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    final List<JSONObject> services;
    final Set<Integer> pendingOrders = new LinkedHashSet<>();
    final List<JSONObject> printLog = new ArrayList<>();
    final Map<String, byte[]> pictures = new LinkedHashMap<>();
    /** Upload key -> {token, target}; target is "category:<id>", "dish:<id>" or "pending:<sid>". */
    final Map<String, String[]> uploads = new HashMap<>();
    /** sid -> picture URL uploaded for the next dish this session adds. */
    final Map<String, String> pendingPictures = new HashMap<>();
    int nextCategory;
    int nextDish;
    int nextGroup;
    int nextOrder;
    int nextService;

    Shop(JSONObject seed, String picPrefix) throws JSONException {
        this.picPrefix = picPrefix;
        info = seed.getJSONObject("shop");
        registerTime = midnight(LocalDate.now().minusDays(info.getInt("registered_days_ago")));
        for (JSONObject a : list(seed.getJSONArray("accounts"))) {
            a.put("password", md5(a.getString("password")));
            accounts.put(a.getString("username"), a);
        }
        tables = list(seed.getJSONArray("tables"));
        members = list(seed.getJSONArray("members"));
        printers = list(seed.getJSONArray("printers"));
        activities = list(seed.getJSONArray("activities"));
        ladder = seed.getJSONObject("ladder");
        JSONArray coverKeys = seed.getJSONArray("covers");
        for (int i = 0; i < coverKeys.length(); i++) {
            covers.add(seedPicture(coverKeys.getString(i)));
        }
        for (JSONObject g : list(seed.getJSONArray("groups"))) {
            groups.put(g.getInt("id"), g);
        }
        for (JSONObject c : list(seed.getJSONArray("categories"))) {
            Category category = new Category(c.getInt("id"), c.getString("name"),
                    c.has("pic") ? seedPicture(c.getString("pic")) : null);
            categories.add(category);
            for (JSONObject d : list(c.getJSONArray("dishes"))) {
                boolean limit = "limit".equals(d.getString("dc_type"));
                d.put("like", d.optInt("like", 0)).put("dc", d.optInt("dc", -1))
                        .put("dc_num", limit ? d.optInt("dc_num", d.getInt("dc")) : -1)
                        .put("groups", d.optJSONArray("groups") == null ? new JSONArray() : d.getJSONArray("groups"))
                        .put("able", d.optBoolean("able", true)).put("visible", d.optBoolean("visible", true));
                if (!"normal".equals(d.getString("type")) && !d.has("require")) {
                    d.put("require", new JSONArray(zeros(d.getJSONArray("groups").length())));
                }
                if (d.has("pic")) {
                    d.put("pic", seedPicture(d.getString("pic")));
                }
                dishes.put(d.getInt("id"), d);
                category.dishes.add(d.getInt("id"));
            }
        }
        services = list(seed.getJSONArray("services"));
        for (JSONObject s : services) {
            s.put("time", now() - 60L * (Integer) s.remove("minutes_ago")).put("handled", false);
        }
        nextCategory = 1 + max(categories.stream().map(c -> c.id).toList());
        nextDish = Math.max(11, 1 + max(dishes.keySet()));
        nextGroup = 1 + max(groups.keySet());
        nextService = 1 + services.size();
    }

    // ---- menu -------------------------------------------------------------------------------

    /** The menu reply of /Dinner/Info/Get, with sum_order and belong_to derived from the state. */
    JSONObject menu() throws JSONException {
        Map<Integer, Integer> sold = new HashMap<>();
        for (JSONObject o : orders.values()) {
            for (JSONObject line : list(o.getJSONArray("content"))) {
                if (!Sales.refunded(line)) {
                    sold.merge(line.getInt("id"), line.optInt("sum", 1), Integer::sum);
                }
            }
        }
        JSONArray cats = new JSONArray();
        for (Category c : categories) {
            JSONArray ds = new JSONArray();
            for (int id : c.dishes) {
                ds.put(copy(dishes.get(id)).put("sum_order", sold.getOrDefault(id, 0)));
            }
            cats.put(new JSONObject().put("id", c.id).put("name", c.name).putOpt("pic", c.pic).put("dishes", ds));
        }
        JSONArray gs = new JSONArray();
        for (JSONObject g : groups.values()) {
            JSONArray belong = new JSONArray();
            for (JSONObject d : dishes.values()) {
                if (isSet(d) != isProperty(g) && ints(d.getJSONArray("groups")).contains(g.getInt("id"))) {
                    belong.put(d.getInt("id"));
                }
            }
            gs.put(copy(g).put("belong_to", belong));
        }
        return ok().put("menu", new JSONObject().put("categories", cats).put("groups", gs));
    }

    // ---- categories -------------------------------------------------------------------------

    JSONObject addCategory(String name) throws JSONException {
        Category c = new Category(nextCategory, checkCategoryName(name, 0), null);
        nextCategory++;
        categories.add(c);
        return ok().put("id", c.id);
    }

    JSONObject renameCategory(int id, String name) throws JSONException {
        category(id).name = checkCategoryName(name, id);
        return ok();
    }

    private String checkCategoryName(String name, int self) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty()) {
            throw new Fail("Invalid name");
        }
        for (Category c : categories) {
            if (c.id != self && c.name.equals(n)) {
                throw new Fail("Used name");
            }
        }
        return n;
    }

    JSONObject categoriesToTop(List<Integer> ids) throws JSONException {
        ids.forEach(this::category);
        if (categories.subList(0, Math.min(ids.size(), categories.size())).stream().map(c -> c.id).toList().equals(ids)) {
            return msg("Already at top");
        }
        categories.sort(Comparator.comparingInt(c -> rank(ids, c.id)));
        return ok();
    }

    JSONObject sortCategories(List<Integer> ids) throws JSONException {
        ids.forEach(this::category);
        categories.sort(Comparator.comparingInt(c -> rank(ids, c.id)));
        return ok();
    }

    /** Deletes the categories and every dish in them (from all categories and combos too). */
    JSONObject removeCategories(List<Integer> ids) throws JSONException {
        ids.forEach(this::category);
        for (int id : new LinkedHashSet<>(ids)) {
            Category c = category(id);
            categories.remove(c);
            for (int dish : new ArrayList<>(c.dishes)) {
                removeDish(dish);
            }
        }
        return ok();
    }

    Category category(int id) {
        return categories.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new Fail("Category not found"));
    }

    // ---- dishes -----------------------------------------------------------------------------

    JSONObject addDish(int categoryId, JSONObject body, String pendingPicture) throws JSONException {
        Category c = category(categoryId);
        JSONObject d = new JSONObject().put("like", 0).put("able", true).put("visible", true);
        edit(d, body);
        d.put("id", nextDish).putOpt("pic", pendingPicture);
        dishes.put(nextDish, d);
        c.dishes.add(nextDish);
        return ok().put("id", nextDish++);
    }

    JSONObject updateDish(int id, JSONObject body) throws JSONException {
        edit(dish(id), body);
        return ok();
    }

    /** Applies a DishEdit body; missing optional keys clear the field. Validates before changing. */
    private void edit(JSONObject d, JSONObject body) throws JSONException {
        String type = body.optString("type", "normal");
        String name = body.optString("name", "").trim();
        double price = body.optDouble("price", -1);
        if (!Set.of("normal", "combo_sum", "combo_static").contains(type) || name.isEmpty() || !(price >= 0 && price <= 9999)) {
            throw new Fail("Invalid dish");
        }
        boolean set = !"normal".equals(type);
        String dcType = body.optString("dc_type", "none").toLowerCase(Locale.ROOT);
        dcType = DC_TYPES.contains(dcType) ? dcType : "none";
        int dc = body.optInt("dc", -1);
        List<Integer> gs = ints(body.optJSONArray("groups"));
        List<Integer> require = set ? ints(body.optJSONArray("require")) : List.of();
        Set<String> options = new HashSet<>();
        for (int g : gs) {
            JSONObject group = groups.get(g);
            if (group == null || isProperty(group) == set) {
                throw new Fail("DishGroup not found");
            }
            for (int i = 0; !set && i < group.getJSONArray("content").length(); i++) {
                if (!options.add(group.getJSONArray("content").getJSONObject(i).getString("name"))) {
                    throw new Fail("Conflict property name");
                }
            }
        }
        if (set && require.isEmpty()) {
            require = zeros(gs.size());
        } else if (set && require.size() != gs.size()) {
            throw new Fail("Invalid require");
        }
        boolean sameLimit = "limit".equals(d.optString("dc_type")) && d.optInt("dc") == dc;
        d.put("name", name).put("type", type).put("dc_type", dcType).put("dc", dc)
                .put("dc_num", !"limit".equals(dcType) ? -1 : sameLimit ? d.getInt("dc_num") : dc)
                .put("groups", new JSONArray(gs)).put("default_price", price);
        for (String key : List.of("name2", "tag", "detail")) {
            String v = body.optString(key, "");
            d.put(key, v.isEmpty() ? null : v);
        }
        d.put("require", set ? new JSONArray(require) : null);
    }

    JSONObject moveDishes(JSONObject targets, boolean copy) throws JSONException {
        Map<Integer, Category> moves = new LinkedHashMap<>();
        for (String key : targets.keySet()) {
            dish(number(key, "Dish not found"));
            moves.put(Integer.valueOf(key), category(targets.getInt(key)));
        }
        moves.forEach((id, target) -> {
            if (!copy) {
                categories.forEach(c -> c.dishes.remove(id));
            }
            if (!target.dishes.contains(id)) {
                target.dishes.add(id);
            }
        });
        return ok();
    }

    JSONObject dishesToTop(List<Integer> ids) throws JSONException {
        ids.forEach(this::dish);
        categories.forEach(c -> c.dishes.sort(Comparator.comparingInt(id -> rank(ids, id))));
        return ok();
    }

    JSONObject setAble(List<Integer> ids, boolean able) throws JSONException {
        ids.forEach(this::dish);
        for (int id : ids) {
            dishes.get(id).put("able", able);
        }
        return ok();
    }

    JSONObject sortDishes(List<Integer> ids) throws JSONException {
        Category c = categories.stream().filter(x -> !ids.isEmpty() && x.dishes.containsAll(ids)).findFirst()
                .orElseThrow(() -> new Fail("Category not found"));
        c.dishes.sort(Comparator.comparingInt(id -> rank(ids, id)));
        return ok();
    }

    JSONObject removeDishes(List<Integer> ids) throws JSONException {
        ids.forEach(this::dish);
        for (int id : ids) {
            removeDish(id);
        }
        return ok();
    }

    private void removeDish(int id) throws JSONException {
        dishes.remove(id);
        categories.forEach(c -> c.dishes.remove((Integer) id));
        for (JSONObject g : groups.values()) {
            if (!isProperty(g)) {
                List<Integer> content = ints(g.getJSONArray("content"));
                content.remove((Integer) id);
                g.put("content", new JSONArray(content));
            }
        }
    }

    JSONObject dish(int id) {
        JSONObject d = dishes.get(id);
        if (d == null) {
            throw new Fail("Dish not found");
        }
        return d;
    }

    // ---- groups -----------------------------------------------------------------------------

    /** Adds (id 0) or replaces a group from a GroupEdit body. */
    JSONObject saveGroup(int id, JSONObject body) throws JSONException {
        JSONObject old = id == 0 ? null : groups.get(id);
        if (id != 0 && old == null) {
            throw new Fail("DishGroup not found");
        }
        String type = body.optString("type");
        if ("combo".equals(type)) {
            type = "discount".equals(body.optString("combo_type")) ? "discount_combo" : "static_combo";
        }
        String name = body.optString("name", "").trim();
        String remark = body.optString("remark", "");
        if (!Set.of("property", "static_combo", "discount_combo").contains(type) || name.isEmpty()) {
            throw new Fail("Invalid group");
        }
        for (JSONObject g : groups.values()) {
            if (g.getInt("id") != id && g.getString("name").equals(name) && g.optString("remark").equals(remark)) {
                throw new Fail("Conflict dish group name");
            }
        }
        JSONArray content = body.optJSONArray("content") == null ? new JSONArray() : body.getJSONArray("content");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < content.length(); i++) {
            if ("property".equals(type) && !names.add(content.getJSONObject(i).getString("name"))) {
                throw new Fail("Conflict property name");
            } else if (!"property".equals(type)) {
                dish(content.getInt(i));
            }
        }
        int gid = id == 0 ? nextGroup++ : id;
        JSONObject g = new JSONObject().put("id", gid).put("type", type).put("name", name).put("remark", remark).put("content", content);
        if ("static_combo".equals(type)) {
            g.put("price", body.optDouble("price", 0));
        } else if ("discount_combo".equals(type)) {
            g.put("discount", body.optInt("discount", 10000));
        }
        if (!"property".equals(type)) {
            g.put("require", body.optInt("require", old == null ? 0 : old.optInt("require", 0)));
        }
        if (old != null && isProperty(old) != isProperty(g)) {
            stripGroup(id);
        }
        groups.put(gid, g);
        return ok().put("id", gid);
    }

    JSONObject removeGroups(List<Integer> ids) throws JSONException {
        for (int id : ids) {
            if (!groups.containsKey(id)) {
                throw new Fail("DishGroup not found");
            }
        }
        for (int id : ids) {
            groups.remove(id);
            stripGroup(id);
        }
        return ok();
    }

    /** Removes a group id from every dish's groups, and the matching require entry of sets. */
    private void stripGroup(int id) throws JSONException {
        for (JSONObject d : dishes.values()) {
            List<Integer> gs = ints(d.getJSONArray("groups"));
            int at = gs.indexOf(id);
            if (at >= 0) {
                gs.remove(at);
                d.put("groups", new JSONArray(gs));
                if (d.has("require")) {
                    List<Integer> require = ints(d.getJSONArray("require"));
                    require.remove(at);
                    d.put("require", new JSONArray(require));
                }
            }
        }
    }

    // ---- members ----------------------------------------------------------------------------

    /** Page pn (1-based) of pc members, each with its ladder level name derived from its EXP. */
    JSONObject members(int pn, int pc) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, (pn - 1) * pc); i < Math.min(members.size(), pn * pc); i++) {
            page.put(member(members.get(i)));
        }
        return ok().put("sum", members.size()).put("members", page);
    }

    JSONObject member(JSONObject m) throws JSONException {
        String level = "";
        for (JSONObject l : list(ladder.getJSONArray("ladder"))) {
            if (m.getLong("exp") >= l.getLong("EXP")) {
                level = l.getString("name");
            }
        }
        return copy(m).put("level", level);
    }

    // ---- pictures ---------------------------------------------------------------------------

    /** A Qiniu upload token for a new key; the target gets the picture when the upload arrives. */
    JSONObject uploadToken(String target) throws Exception {
        String key = (target.startsWith("category:") ? "category-" : "dish-") + randomHex(6);
        String policy = new JSONObject().put("scope", "calterex:" + key).put("deadline", now() + 3600).toString();
        String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String token = QINIU_AK + ":" + base64(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8))) + ":" + encoded;
        uploads.put(key, new String[] {token, target});
        return ok().put("token", token).put("key", key);
    }

    /** Stores an uploaded file if the token is the one issued for the key; false otherwise. */
    boolean upload(String key, String token, byte[] file) throws JSONException {
        String[] issued = uploads.get(key);
        // The token is only compared for equality with the one issued for this key, and its
        // deadline is never checked. Qiniu, by contrast, verifies the token's signature and
        // rejects a token once its deadline has passed.
        if (issued == null || !issued[0].equals(token)) {
            return false;
        }
        uploads.remove(key);
        pictures.put(key, file);
        String url = picPrefix + key;
        String[] target = issued[1].split(":", 2);
        switch (target[0]) {
            case "category" -> categories.stream().filter(c -> c.id == Integer.parseInt(target[1])).forEach(c -> c.pic = url);
            case "dish" -> {
                if (dishes.containsKey(Integer.parseInt(target[1]))) {
                    dishes.get(Integer.parseInt(target[1])).put("pic", url);
                }
            }
            default -> pendingPictures.put(target[1], url);
        }
        return true;
    }

    /** Draws a plain square picture for a key named in the seed and returns its URL. */
    private String seedPicture(String key) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        var g = image.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pictures.put(key, png.toByteArray());
        return picPrefix + key;
    }

    // ---- helpers ----------------------------------------------------------------------------

    static boolean isSet(JSONObject dish) {
        return !"normal".equals(dish.optString("type"));
    }

    static boolean isProperty(JSONObject group) {
        return "property".equals(group.optString("type"));
    }

    static JSONObject ok() throws JSONException {
        return msg("success");
    }

    static JSONObject msg(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getInt(i));
        }
        return l;
    }

    static List<Integer> zeros(int n) {
        return new ArrayList<>(java.util.Collections.nCopies(n, 0));
    }

    static int number(String s, String failure) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(failure);
        }
    }

    private static int rank(List<Integer> ids, int id) {
        int i = ids.indexOf(id);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    private static int max(Collection<Integer> ids) {
        return ids.stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static long midnight(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, h));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + 2 * bytes + "x", new java.math.BigInteger(1, b));
    }
}
