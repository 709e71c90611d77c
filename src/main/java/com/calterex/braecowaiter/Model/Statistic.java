/*
 * A process-wide singleton holding one sales report for a chosen date and unit. reset fills the
 * totals, the per-order-type amount and count maps, and the dish and category arrays from a server
 * JSON object, then marks the report prepared. Display code picks an orderType and reads channel
 * figures through getAmountData, getSumData or the Information getters, and gets the top dishes as
 * two text columns from getSortedMealsString. setTodayTime or setTime set the date used by
 * getTimeString.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Enums.OrderType;
import com.calterex.braecowaiter.Enums.StatisticType;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistic {

    /**
     * At most this many dishes appear in getSortedMealsString.
     */
    private static final int MAX_SORTED_MEALS_LINES = 6;


    public static Statistic getInstance() {
        return ourInstance;
    }

    private static Statistic ourInstance = new Statistic();

    private StatisticType statisticType = StatisticType.DAY;
    private OrderType orderType = OrderType.ALL;

    /**
     * month is 1-based: setTodayTime adds 1 to Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;

    private double amount;
    private double fee;
    private double membershipCharge;
    private double membershipspend;
    private int orderSum;
    private int newMember;
    private int returningCustomer;

    /**
     * Null until a report with "dish_detail" is loaded; getSortedMealsString reads it without a
     * null check.
     */
    private DishStatistic[] dishStatistics;
    private CategoryStatistic[] categoryStatistics;
    /**
     * Only order types whose key orderType.v appears in the JSON get an entry, so get can return
     * null.
     */
    private HashMap<OrderType, OrderStatistic> amountStatistics;
    private HashMap<OrderType, OrderStatistic> sumStatistics;

    private long registerTime;
    private long now;

    /**
     * Set true at the end of reset, even if parsing stopped early on a JSONException.
     */
    private boolean prepared = false;

    /**
     * Cached number column (nb) and name column (mb) for getSortedMealsString. An empty string
     * means they must be rebuilt, and reset clears both.
     */
    private String nb = "";
    private String mb = "";

    private Statistic() {
    }

    /**
     * Keys absent from j leave the values from the previous report in place; only the two cached
     * columns are cleared. A JSONException stops parsing at the failing key.
     */
    public void reset(JSONObject j) {
        try {
            nb = "";
            mb = "";
            if (j.has("year"))
                this.setYear(j.getInt("year"));
            if (j.has("month"))
                this.setMonth(j.getInt("month"));
            if (j.has("day"))
                this.setDay(j.getInt("day"));
            if (j.has("unit"))
                this.setStatisticType(StatisticType.value(j.getString("unit")));

            if (j.has("amount"))
                this.setAmount(j.getDouble("amount"));

            if (j.has("fee"))
                this.setFee(j.getDouble("fee"));

            if (j.has("membership_charge"))
                this.setMembershipCharge(j.getDouble("membership_charge"));

            if (j.has("membership_spend"))
                this.setMembershipspend(j.getDouble("membership_spend"));

            if (j.has("sum_order"))
                this.setOrderSum(j.getInt("sum_order"));

            if (j.has("new_member"))
                this.setNewMember(j.getInt("new_member"));

            if (j.has("returning_customer"))
                this.setReturningCustomer(j.getInt("returning_customer"));

            if (j.has("amount_detail"))
                this.setAmountStatistics(j.getJSONObject("amount_detail"));

            if (j.has("sum_detail"))
                this.setSumStatistics(j.getJSONObject("sum_detail"));

            if (j.has("dish_detail"))
                this.setDishStatistics(j.getJSONArray("dish_detail"));

            if (j.has("category_detail"))
                this.setCategoryStatistics(j.getJSONArray("category_detail"));

            if (j.has("register_time"))
                this.setRegisterTime(j.getLong("register_time"));

            if (j.has("now"))
                this.setNow(j.getLong("now"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.prepared = true;
    }

    public void setTodayTime() {
        Calendar calendar = Calendar.getInstance();
        this.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January becomes 1.
        this.setMonth(calendar.get(Calendar.MONTH) + 1);
        this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        this.setStatisticType(StatisticType.DAY);
    }

    public String getTimeString() {
        return CalterexWaiterUtils.getTimeString(year, month, day, statisticType);
    }

    public HashMap<ChannelType, Double> getAmountInformation() {
        // Uses the current orderType with no null checks, so the amount map must hold an entry for
        // that type.
        return this.amountStatistics.get(orderType).getAmountInformation();
    }

    public HashMap<ChannelType, Integer> getSumInformation() {
        return this.sumStatistics.get(orderType).getSumInformation();
    }

    public ChannelStatistic getAmountData(OrderType orderType, ChannelType channelType) {
        if (this.amountStatistics != null) {
            OrderStatistic orderStatistic = this.amountStatistics.get(orderType);
            if (orderStatistic != null) {
                return orderStatistic.getChannelStatistic(channelType);
            }
        }
        return null;
    }

    /**
     * Same as the method above, but uses the orderType field instead of a parameter.
     */
    public ChannelStatistic getAmountData(ChannelType channelType) {
        if (this.amountStatistics != null) {
            OrderStatistic orderStatistic = this.amountStatistics.get(orderType);
            if (orderStatistic != null) {
                return orderStatistic.getChannelStatistic(channelType);
            }
        }
        return null;
    }

    public ChannelStatistic getSumData(OrderType orderType, ChannelType channelType) {
        if (this.sumStatistics != null) {
            OrderStatistic orderStatistic = this.sumStatistics.get(orderType);
            if (orderStatistic != null) {
                return orderStatistic.getChannelStatistic(channelType);
            }
        }
        return null;
    }

    public String[] getSortedMealsString() {
        // Rebuilds only when a cached column is empty. With no dishes both columns stay empty, so
        // they are rebuilt on every call.
        if ("".equals(this.mb) || "".equals(this.nb)) {
            StringBuilder nb = new StringBuilder("");
            StringBuilder mb = new StringBuilder("");
            String mealName;
            for (int i = 0; i < this.dishStatistics.length && i < MAX_SORTED_MEALS_LINES; i++) {
                // Names are wrapped at half of MAX_C_NAME_LENGTH.
                mealName = CalterexWaiterUtils.insertLineBreak(this.dishStatistics[i].getName(), CalterexWaiterUtils.MAX_C_NAME_LENGTH / 2);
                nb.append(i + 1).append(".");
                // A wrapped name takes two lines, so the number column gets an extra line to keep
                // the rows aligned. Example: "AB\nCD" as first name gives nb "1.\n\n" and mb
                // "AB\nCD\n".
                if (mealName.contains("\n")) nb.append("\n");
                nb.append("\n");
                mb.append(mealName).append("\n");
            }
            this.nb = nb.toString();
            this.mb = mb.toString();
        }

        return new String[]{this.nb, this.mb};
    }

    /**
     * Leaves statisticType as it is, unlike setTodayTime, which also sets DAY.
     */
    public void setTime(int year, int month, int day) {
        this.setYear(year);
        this.setMonth(month);
        this.setDay(day);
    }

    public StatisticType getStatisticType() {
        return statisticType;
    }

    public void setStatisticType(StatisticType statisticType) {
        this.statisticType = statisticType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getMembershipCharge() {
        return membershipCharge;
    }

    public void setMembershipCharge(double membershipCharge) {
        this.membershipCharge = membershipCharge;
    }

    public double getMembershipspend() {
        return membershipspend;
    }

    public void setMembershipspend(double membershipspend) {
        this.membershipspend = membershipspend;
    }

    public int getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(int orderSum) {
        this.orderSum = orderSum;
    }

    public int getNewMember() {
        return newMember;
    }

    public void setNewMember(int newMember) {
        this.newMember = newMember;
    }

    public int getReturningCustomer() {
        return returningCustomer;
    }

    public void setReturningCustomer(int returningCustomer) {
        this.returningCustomer = returningCustomer;
    }

    public HashMap<OrderType, OrderStatistic> getAmountStatistics() {
        return amountStatistics;
    }

    public void setAmountStatistics(JSONObject j) {
        try {
            // Always replaces the whole map, so types missing from the new JSON drop out.
            this.amountStatistics = new HashMap<>();
            for (OrderType orderType : OrderType.values()) {
                if (j.has(orderType.v))
                    this.amountStatistics.put(orderType, new OrderStatistic(orderType, j.getJSONObject(orderType.v)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<OrderType, OrderStatistic> getSumStatistics() {
        return sumStatistics;
    }

    public void setSumStatistics(JSONObject j) {
        try {
            // Replaced wholesale, like the amount map.
            this.sumStatistics = new HashMap<>();
            for (OrderType orderType : OrderType.values()) {
                if (j.has(orderType.v))
                    this.sumStatistics.put(orderType, new OrderStatistic(orderType, j.getJSONObject(orderType.v)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public DishStatistic[] getDishStatistics() {
        return dishStatistics;
    }

    public void setDishStatistics(JSONArray j) {
        try {
            // Sized to the JSON length; if an element fails to parse, its slot and the ones after
            // it stay null.
            this.dishStatistics = new DishStatistic[j.length()];
            for (int i = 0; i < j.length(); i++) {
                this.dishStatistics[i] = new DishStatistic(j.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CategoryStatistic[] getCategoryStatistics() {
        return categoryStatistics;
    }

    public void setCategoryStatistics(JSONArray j) {
        try {
            // Filled the same way as dishStatistics.
            this.categoryStatistics = new CategoryStatistic[j.length()];
            for (int i = 0; i < j.length(); i++) {
                this.categoryStatistics[i] = new CategoryStatistic(j.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * A display flag that reset does not touch.
     */
    private boolean showCategory = false;

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

}
