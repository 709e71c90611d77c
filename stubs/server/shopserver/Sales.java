// Stand-in for the app's shop server, which cannot be had: orders, refunds, takeaways, print jobs and statistics.
package shopserver;

import static shopserver.Shop.copy;
import static shopserver.Shop.ints;
import static shopserver.Shop.isSet;
import static shopserver.Shop.list;
import static shopserver.Shop.midnight;
import static shopserver.Shop.now;
import static shopserver.Shop.ok;
import static shopserver.Shop.round2;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import shopserver.Shop.Fail;

/** Order operations on the shop's state; every answer is computed from the stored orders. */
final class Sales {
    private static final List<String> ORDER_TYPES = List.of("all", "eatin", "takeout", "takeaway", "membership");
    private final Shop shop;

    /** Stores the seed orders: relative day/time become create_date, lines get name/type/cat. */
    Sales(Shop shop, JSONArray seedOrders) throws JSONException {
        this.shop = shop;
        List<JSONObject> seeds = list(seedOrders);
        for (JSONObject o : seeds) {
            LocalDate day = LocalDate.now().minusDays((Integer) o.remove("day"));
            long start = midnight(day);
            long t = start + LocalTime.parse((String) o.remove("time")).toSecondOfDay();
            // today's times are pulled into the part of today already past, keeping their order
            o.put("create_date", day.equals(LocalDate.now()) ? start + (t - start) * (now() - start) / 86400 : t);
            for (JSONObject line : list(o.getJSONArray("content"))) {
                JSONObject dish = shop.dishes.get(line.getInt("id"));
                line.put("sum", line.optInt("sum", 1)).put("type", line.optInt("type", dish != null && isSet(dish) ? 1 : 0));
                if (dish != null) {
                    line.put("name", line.optString("name", dish.getString("name"))).put("cat", line.optInt("cat", categoryOf(dish.getInt("id"))));
                }
            }
            o.put("price", o.optDouble("price", total(o.getJSONArray("content"))));
            if ("takeaway".equals(o.getString("type"))) {
                o.put("appointment_time", o.optLong("appointment_time", o.getLong("create_date") + 2700))
                        .put("received", !"new".equals(o.getString("state")) && !"rejected".equals(o.getString("state")));
            }
            o.put("refund", label(o));
        }
        seeds.sort(Comparator.comparingLong(o -> o.optLong("create_date")));
        for (JSONObject o : seeds) {
            o.put("serial", serial(o.getLong("create_date")));
            shop.orders.put(o.getInt("id"), o);
        }
        shop.nextOrder = 1 + shop.orders.keySet().stream().mapToInt(Integer::intValue).max().orElse(1000);
    }

    // ---- placing orders ---------------------------------------------------------------------

    /** A dine-in order placed by a waiter (SetOrder task) from Cart.getContentString(). */
    JSONObject dineIn(int tableId, JSONArray cart, String waiterName) throws JSONException {
        JSONObject table = shop.tables.stream().filter(t -> t.optInt("id") == tableId).findFirst()
                .orElseThrow(() -> new Fail("Table not found"));
        JSONObject o = place("eatin", "waiter", lines(cart),
                new JSONObject().put("table", table.getString("name")).put("phone", waiterName).put("change", -2));
        shop.pendingOrders.add(o.getInt("id"));
        return o;
    }

    /** A new takeaway order paid online, waiting to be accepted. */
    JSONObject takeaway(String eaterName, String phone, String address, JSONArray cart) throws JSONException {
        return place("takeaway", "wx_pub", lines(cart), new JSONObject().put("eater_name", eaterName).put("phone", phone)
                .put("address", address).put("appointment_time", now() + 2700).put("state", "new").put("received", false).put("change", -1));
    }

    private JSONObject place(String type, String channel, JSONArray lines, JSONObject extra) throws JSONException {
        long t = now();
        JSONObject o = copy(extra).put("id", shop.nextOrder++).put("serial", serial(t)).put("create_date", t)
                .put("type", type).put("channel", channel).put("content", lines).put("price", total(lines));
        o.put("refund", label(o));
        shop.orders.put(o.getInt("id"), o);
        return o;
    }

    /** Order lines priced from the menu: options, set groups and the dish's discount rule. */
    private JSONArray lines(JSONArray cart) throws JSONException {
        if (cart == null || cart.length() == 0) {
            throw new Fail("Invalid content");
        }
        JSONArray lines = new JSONArray();
        Map<Integer, Integer> limited = new HashMap<>();
        boolean discount = shop.info.optBoolean("order_has_discount");
        for (JSONObject item : list(cart)) {
            JSONObject dish = shop.dishes.get(item.optInt("id"));
            int s = item.optInt("s", 1);
            boolean set = dish != null && isSet(dish);
            if (dish == null || !dish.getBoolean("able") || (set ? !dish.getBoolean("visible") : "combo_only".equals(dish.getString("dc_type")))) {
                throw new Fail("Dish not available");
            }
            String dc = dish.getString("dc_type");
            if (s < 1) {
                throw new Fail("Invalid content");
            } else if ("limit".equals(dc) && limited.merge(dish.getInt("id"), s, Integer::sum) > dish.getInt("dc_num")) {
                throw new Fail("Dish sold out");
            }
            JSONArray p = item.optJSONArray("p") == null ? new JSONArray() : item.getJSONArray("p");
            JSONArray property = new JSONArray();
            double unit = set ? setPrice(dish, p, property) : dish.getDouble("default_price") + surcharge(dish, p, property);
            String tag = null;
            if (discount) {
                switch (dc) {
                    case "sale" -> {
                        unit -= dish.getInt("dc");
                        tag = "减" + dish.getInt("dc") + "元";
                    }
                    case "discount" -> {
                        unit = unit * dish.getInt("dc") / 100.0;
                        tag = String.format(Locale.ROOT, "%.1f折", dish.getInt("dc") / 10.0);
                    }
                    case "half" -> tag = "第二份半价";
                    case "limit" -> tag = "限量" + dish.getInt("dc") + "份";
                    default -> { }
                }
            }
            if (tag != null && !set) {
                property.put("*" + tag);
            }
            int cat = categoryOf(dish.getInt("id"));
            lines.put(line(dish.getInt("id"), dish.getString("name"), unit, s, set ? 1 : 0, cat).put("property", property));
            if (discount && "half".equals(dc) && s >= 2) {
                lines.put(line(2, "第二份半价", -unit / 2, s / 2, 0, cat));
            }
        }
        for (Map.Entry<Integer, Integer> e : limited.entrySet()) {
            JSONObject dish = shop.dishes.get(e.getKey());
            dish.put("dc_num", dish.getInt("dc_num") - e.getValue());
        }
        return lines;
    }

    private static JSONObject line(int id, String name, double price, int sum, int type, int cat) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("price", round2(price)).put("sum", sum).put("type", type).put("cat", cat);
    }

    /** The option surcharges of a normal dish; names[i] is an option of its i-th property group. */
    private double surcharge(JSONObject dish, JSONArray names, JSONArray out) throws JSONException {
        List<Integer> groups = ints(dish.getJSONArray("groups"));
        if (names.length() != groups.size()) {
            throw new Fail("Invalid content");
        }
        double extra = 0;
        for (int i = 0; i < groups.size(); i++) {
            String name = names.optString(i);
            JSONObject option = list(shop.groups.get(groups.get(i)).getJSONArray("content")).stream()
                    .filter(o -> o.optString("name").equals(name)).findFirst().orElseThrow(() -> new Fail("Invalid content"));
            extra += option.getDouble("price");
            out.put(name);
        }
        return extra;
    }

    /** A set's price as the app computes it: combo_static = base + surcharges; combo_sum per combo group. */
    private double setPrice(JSONObject set, JSONArray picks, JSONArray out) throws JSONException {
        List<Integer> groups = ints(set.getJSONArray("groups"));
        List<Integer> require = ints(set.getJSONArray("require"));
        boolean sum = "combo_sum".equals(set.getString("type"));
        if (picks.length() != groups.size()) {
            throw new Fail("Invalid content");
        }
        double total = sum ? 0 : set.getDouble("default_price");
        for (int i = 0; i < groups.size(); i++) {
            JSONObject combo = shop.groups.get(groups.get(i));
            JSONArray chosen = picks.getJSONArray(i);
            if (require.get(i) > 0 && chosen.length() != require.get(i)) {
                throw new Fail("Invalid content");
            }
            JSONArray outGroup = new JSONArray();
            for (JSONObject pick : list(chosen)) {
                JSONObject sub = shop.dishes.get(pick.optInt("id"));
                if (!ints(combo.getJSONArray("content")).contains(pick.optInt("id")) || !sub.getBoolean("able")) {
                    throw new Fail("Dish not available");
                }
                JSONArray p = new JSONArray();
                double extra = surcharge(sub, pick.optJSONArray("p") == null ? new JSONArray() : pick.getJSONArray("p"), p);
                outGroup.put(new JSONObject().put("id", sub.getInt("id")).put("name", sub.getString("name")).put("p", p));
                if (!sum) {
                    total += extra;
                } else if ("static_combo".equals(combo.getString("type"))) {
                    total += combo.getDouble("price") + extra;
                } else {
                    total += (sub.getDouble("default_price") + extra) * combo.getInt("discount") / 10000.0;
                }
            }
            out.put(outGroup);
        }
        return total;
    }

    // ---- reading orders ---------------------------------------------------------------------

    /** Page pn of the orders created in [st, en], newest first. */
    JSONObject page(long st, long en, int pn, int pc) throws JSONException {
        List<JSONObject> found = shop.orders.values().stream()
                .filter(o -> st <= o.optLong("create_date") && o.optLong("create_date") <= en)
                .sorted(Comparator.comparingLong((JSONObject o) -> o.optLong("create_date")).thenComparingInt(o -> o.optInt("id")).reversed())
                .toList();
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, (pn - 1) * pc); i < Math.min(found.size(), pn * pc); i++) {
            page.put(found.get(i));
        }
        return ok().put("sum", found.size()).put("order", page);
    }

    JSONObject order(int id) {
        JSONObject o = shop.orders.get(id);
        if (o == null) {
            throw new Fail("Order not found");
        }
        return o;
    }

    // ---- takeaway state, refunds, printing ----------------------------------------------------

    /** accept / reject / execute of a takeaway order: new -> accepted -> executed, or new -> rejected. */
    JSONObject takeawayAction(String action, String idText) throws JSONException {
        JSONObject o = order(Shop.number(idText, "Invalid order"));
        String state = o.optString("state");
        if (!"takeaway".equals(o.getString("type"))) {
            throw new Fail("Invalid order");
        } else if ("rejected".equals(state)) {
            throw new Fail("Takeaway order already rejected");
        } else if (!"execute".equals(action) && !"new".equals(state)) {
            throw new Fail("Takeaway order already accepted");
        } else if ("execute".equals(action) && "new".equals(state)) {
            throw new Fail("Must accept takeaway order before execute");
        } else if ("executed".equals(state)) {
            throw new Fail("Takeaway order already executed");
        }
        switch (action) {
            case "accept" -> o.put("state", "accepted").put("received", true);
            case "reject" -> {
                o.put("state", "rejected").put("price", 0);
                for (JSONObject line : list(o.getJSONArray("content"))) {
                    if (refundable(line)) {
                        markRefunded(line);
                    }
                }
            }
            default -> {
                o.put("state", "executed");
                printJob("execute", shop.printers.stream().map(p -> p.optInt("id")).toList()).put("order", o.getInt("id"));
            }
        }
        o.put("refund", label(o));
        return ok();
    }

    /** Refunds content = [{"id","sum","property"}]: splits lines, marks them, lowers the price. */
    JSONObject refund(int id, String content, String description, String passwordMd5, JSONObject account) throws JSONException {
        JSONObject o = order(id);
        if (passwordMd5 == null || !passwordMd5.equalsIgnoreCase(account.getString("password"))) {
            throw new Fail("Wrong password");
        }
        JSONArray items;
        try {
            items = new JSONArray(content);
        } catch (JSONException | NullPointerException e) {
            throw new Fail("Invalid dish to refund");
        }
        List<JSONObject> lines = list(copy(o).getJSONArray("content"));
        double back = 0;
        for (JSONObject item : list(items)) {
            int dish = item.optInt("id");
            String property = String.valueOf(item.optJSONArray("property"));
            JSONObject line = lines.stream().filter(l -> l.optInt("id") == dish && refundable(l)
                    && String.valueOf(l.optJSONArray("property")).equals(property)).findFirst().orElse(null);
            int n = item.optInt("sum", 1);
            if (line == null && lines.stream().anyMatch(l -> l.optInt("id") == dish && l.optInt("type") != 0 && refundable(l))) {
                throw new Fail("Invalid combo");
            } else if (line == null || n < 1 || n > line.getInt("sum")) {
                throw new Fail("Invalid dish to refund");
            }
            JSONObject done = line;
            if (n < line.getInt("sum")) {
                done = copy(line).put("sum", n);
                line.put("sum", line.getInt("sum") - n);
                lines.add(lines.indexOf(line) + 1, done);
            }
            markRefunded(done);
            back += done.getDouble("price") * n;
        }
        o.put("content", new JSONArray(lines)).put("price", round2(Math.max(0, o.getDouble("price") - back)));
        o.putOpt("refund_reason", description).put("refund", label(o));
        return ok();
    }

    JSONObject reprint(int id, List<Integer> printerIds) throws JSONException {
        order(id);
        List<Integer> matching = shop.printers.stream().map(p -> p.optInt("id")).filter(printerIds::contains).toList();
        if (matching.isEmpty()) {
            throw new Fail("none printer");
        }
        printJob("reprint", matching).put("order", id);
        return ok();
    }

    /** The settlement ticket of a statistics period, sent to every printer. */
    JSONObject ticket(JSONObject request) throws JSONException {
        JSONObject s = statistic(request).getJSONObject("statistic");
        JSONObject job = printJob("ticket", shop.printers.stream().map(p -> p.optInt("id")).toList());
        for (String key : List.of("unit", "year", "month", "day", "amount", "sum_order", "membership_charge")) {
            job.put(key, s.get(key));
        }
        return ok();
    }

    private JSONObject printJob(String kind, List<Integer> printers) throws JSONException {
        JSONObject job = new JSONObject().put("kind", kind).put("printers", new JSONArray(printers)).put("time", now());
        shop.printLog.add(job);
        return job;
    }

    // ---- service calls ----------------------------------------------------------------------

    JSONObject callService(String table, String text) throws JSONException {
        JSONObject s = new JSONObject().put("id", shop.nextService++).put("table", table).put("content", text).put("time", now()).put("handled", false);
        shop.services.add(s);
        return s;
    }

    // ---- statistics -------------------------------------------------------------------------

    /** The #31 report of the period holding year-month-day, computed from the orders (net of refunds). */
    JSONObject statistic(JSONObject request) throws JSONException {
        String unit = Set.of("week", "month", "year").contains(request.optString("unit")) ? request.optString("unit") : "day";
        LocalDate date;
        try {
            // a month is read without its day, a year without its month and day
            date = LocalDate.of(request.getInt("year"), "year".equals(unit) ? 1 : request.getInt("month"),
                    Set.of("month", "year").contains(unit) ? 1 : request.getInt("day"));
        } catch (JSONException | DateTimeException e) {
            throw new Fail("Invalid time to get statistic");
        }
        LocalDate from = switch (unit) {
            case "week" -> date.with(DayOfWeek.MONDAY);
            case "month" -> date.withDayOfMonth(1);
            case "year" -> date.withDayOfYear(1);
            default -> date;
        };
        // buckets: hours of the day, days of the week or month, months of the year; a day's
        // business runs until 6 the next morning (30 hours, the app marks midnight at slot 24)
        ChronoUnit step = "day".equals(unit) ? ChronoUnit.HOURS : "year".equals(unit) ? ChronoUnit.MONTHS : ChronoUnit.DAYS;
        LocalDate to = from.plus(1, ChronoUnit.valueOf(unit.toUpperCase(Locale.ROOT) + "S"));
        LocalDateTime end = "day".equals(unit) ? to.atTime(6, 0) : to.atStartOfDay();
        int buckets = (int) step.between(from.atStartOfDay(), end);
        long st = midnight(from);
        long en = end.atZone(ZoneId.systemDefault()).toEpochSecond();
        if (st > now() || en <= shop.registerTime) {
            throw new Fail("440000");
        }
        // per order type and channel: [0] = amounts per bucket, [1] = order counts per bucket
        Map<String, Map<String, double[][]>> series = new LinkedHashMap<>();
        ORDER_TYPES.forEach(t -> series.put(t, new LinkedHashMap<>(Map.of("all", new double[2][buckets]))));
        Map<Integer, JSONObject> dishes = new LinkedHashMap<>();
        Map<Integer, JSONObject> cats = new LinkedHashMap<>();
        Map<String, Long> firstVisit = new HashMap<>();
        for (JSONObject o : shop.orders.values()) {
            if (o.has("id_of_dinner")) {
                firstVisit.merge(o.getString("id_of_dinner"), o.getLong("create_date"), Math::min);
            }
        }
        Set<String> newMembers = new LinkedHashSet<>();
        Set<String> returning = new LinkedHashSet<>();
        double amount = 0;
        double charge = 0;
        double spend = 0;
        double online = 0;
        int count = 0;
        for (JSONObject o : shop.orders.values()) {
            long t = o.getLong("create_date");
            double price = o.getDouble("price");
            if (t < st || t >= en || price <= 0) {
                continue;
            }
            int b = (int) step.between(from.atStartOfDay(), LocalDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneId.systemDefault()));
            String channel = o.getString("channel");
            for (String type : List.of("all", o.getString("type"))) {
                for (String ch : channels(channel)) {
                    double[][] s = series.get(type).computeIfAbsent(ch, k -> new double[2][buckets]);
                    s[0][b] += price;
                    s[1][b]++;
                }
            }
            if ("membership".equals(o.getString("type"))) {
                charge += price;
                continue;
            }
            amount += price;
            count++;
            spend += "prepayment".equals(channel) ? price : 0;
            online += Set.of("cash", "prepayment", "waiter").contains(channel) ? 0 : price;
            if (o.has("id_of_dinner")) {
                String who = o.getString("id_of_dinner");
                (firstVisit.get(who) >= st ? newMembers : returning).add(who);
            }
            for (JSONObject line : list(o.getJSONArray("content"))) {
                if (line.getInt("id") > 10 && !refunded(line)) {
                    int cat = line.optInt("cat");
                    String catName = shop.categories.stream().filter(c -> c.id == cat).map(c -> c.name).findFirst().orElse("其他");
                    add(dishes.computeIfAbsent(line.getInt("id"), k -> new JSONObject()), line.getString("name"), line).put("category", catName);
                    add(cats.computeIfAbsent(cat, k -> new JSONObject()), catName, line);
                }
            }
        }
        JSONObject amountDetail = new JSONObject();
        JSONObject sumDetail = new JSONObject();
        for (Map.Entry<String, Map<String, double[][]>> type : series.entrySet()) {
            JSONObject a = new JSONObject();
            JSONObject c = new JSONObject();
            for (Map.Entry<String, double[][]> ch : type.getValue().entrySet()) {
                JSONArray ad = new JSONArray();
                JSONArray cd = new JSONArray();
                double total = 0;
                int orders = 0;
                for (int i = 0; i < buckets; i++) {
                    ad.put(round2(ch.getValue()[0][i]));
                    cd.put((int) ch.getValue()[1][i]);
                    total += ch.getValue()[0][i];
                    orders += (int) ch.getValue()[1][i];
                }
                a.put(ch.getKey(), new JSONObject().put("amount", round2(total)).put("detail", ad));
                c.put(ch.getKey(), new JSONObject().put("sum", orders).put("detail", cd));
            }
            amountDetail.put(type.getKey(), a);
            sumDetail.put(type.getKey(), c);
        }
        JSONObject s = new JSONObject().put("year", date.getYear()).put("month", date.getMonthValue()).put("day", date.getDayOfMonth())
                .put("unit", unit).put("amount", round2(amount)).put("fee", round2(online * 0.006))
                .put("membership_charge", round2(charge)).put("membership_spend", round2(spend)).put("sum_order", count)
                .put("new_member", newMembers.size()).put("returning_customer", returning.size())
                .put("amount_detail", amountDetail).put("sum_detail", sumDetail)
                .put("dish_detail", ranking(dishes)).put("category_detail", ranking(cats))
                .put("register_time", shop.registerTime).put("now", now());
        return ok().put("statistic", s);
    }

    /** The channels an order counts in: all, its own, and the merged WeChat / Alipay line the chart draws. */
    private static Set<String> channels(String channel) {
        Set<String> chs = new LinkedHashSet<>(List.of("all", channel));
        if (channel.equals("wx_pub") || channel.equals("p2p_wx_pub")) {
            chs.add("wx");
        } else if (channel.equals("alipay_qr_f2f") || channel.equals("alipay_wap")) {
            chs.add("alipay");
        }
        return chs;
    }

    private static JSONObject add(JSONObject row, String name, JSONObject line) throws JSONException {
        int n = line.optInt("sum", 1);
        return row.put("name", row.optString("name", name)).put("sum", row.optInt("sum") + n).put("amount", round2(row.optDouble("amount", 0) + line.getDouble("price") * n));
    }

    private static JSONArray ranking(Map<Integer, JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows.values());
        sorted.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("sum")).thenComparingDouble(r -> r.optDouble("amount")).reversed());
        return new JSONArray(sorted);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** A line carrying a refund marker (for a set, in any sub-meal's options). */
    static boolean refunded(JSONObject line) {
        String p = String.valueOf(line.optJSONArray("property"));
        return p.contains(Shop.REFUNDED) || p.contains("【退款中】");
    }

    static boolean refundable(JSONObject line) {
        return line.optInt("id") > 10 && !refunded(line);
    }

    private static void markRefunded(JSONObject line) throws JSONException {
        if (line.optJSONArray("property") == null) {
            line.put("property", new JSONArray());
        }
        JSONArray p = line.getJSONArray("property");
        if (line.optInt("type") == 0) {
            p.put(Shop.REFUNDED);
            return;
        }
        for (int i = 0; i < p.length(); i++) {
            for (JSONObject sub : list(p.getJSONArray(i))) {
                if (sub.optJSONArray("p") == null) {
                    sub.put("p", new JSONArray());
                }
                sub.getJSONArray("p").put(Shop.REFUNDED);
            }
        }
    }

    /** The refund button label the app shows: exactly "发起退款" enables refunding. */
    private static String label(JSONObject o) throws JSONException {
        if (o.getDouble("price") <= 0) {
            return "已全额退款";
        }
        return list(o.getJSONArray("content")).stream().anyMatch(Sales::refundable) ? "发起退款" : "不可退款";
    }

    private static double total(JSONArray lines) throws JSONException {
        double sum = 0;
        for (JSONObject line : list(lines)) {
            sum += refunded(line) ? 0 : line.getDouble("price") * line.optInt("sum", 1);
        }
        return round2(sum);
    }

    private int categoryOf(int dish) {
        return shop.categories.stream().filter(c -> c.dishes.contains(dish)).map(c -> c.id).findFirst().orElse(0);
    }

    /** The daily sequence number: 1 + the orders already created on that local day. */
    private String serial(long t) {
        LocalDate day = LocalDate.ofInstant(Instant.ofEpochSecond(t), ZoneId.systemDefault());
        return String.valueOf(1 + shop.orders.values().stream()
                .filter(o -> LocalDate.ofInstant(Instant.ofEpochSecond(o.optLong("create_date")), ZoneId.systemDefault()).equals(day)).count());
    }
}
