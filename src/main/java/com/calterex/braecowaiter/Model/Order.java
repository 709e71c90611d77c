/*
 * Parses one order JSON object from the server into the fields the waiter screens read. The
 * constructor reads each optional key in turn, so a key applied later overrides an earlier one. It
 * then moves discount rows out of the meal list and settles the refund state. The getters only
 * return what it stored. A JSONException is printed and ends parsing at that key, leaving the
 * remaining fields at their defaults.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.ChangeType;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Enums.OrderType;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
  private ArrayList<MealInOrder> meals = new ArrayList<>(); // The content of the order
  private ArrayList<MealInOrder> discounts = new ArrayList<>(); // The discounts of the order
  private int orderId; // The identity of the order
  private String serial, qrcode;
  private String from, time, refundString, channelString, table, dinnerId;
  private OrderType orderType;
  private ChangeType changeType;
  private ChannelType channelType;
  private String description = null, phone = null;
  private double price; // The price of the order
  private String nickName;
  private long createDate;
  private boolean ableRefund;
  // A takeaway also names who eats, where to, when, and whether the shop took it on.
  private String eaterName, address, shortAppointmentTime;
  private boolean received;

  public Order(JSONObject j) {
    try {
      JSONArray mealsJson = null;
      if (j.has("content")) mealsJson = j.getJSONArray("content");

      if (mealsJson != null) {
        // The total starts at zero and adds each entry's price times its sum, so content [{price
        // 12, sum 2}, {price 3, sum 1}] totals 27. A top-level "price" key, read further down,
        // replaces this total.
        this.setPrice(0.0);
        for (int i = 0; i < mealsJson.length(); i++) {
          MealInOrder meal = new MealInOrder(mealsJson.getJSONObject(i));
          meals.add(meal);
          this.setPrice(this.getPrice() + meal.getPrice() * meal.getSum());
        }
      }

      if (j.has("from")) this.setFrom(j.getString("from"));
      if (j.has("time")) this.setTime(j.getString("time"));

      if (j.has("create_date")) {
        this.setCreateDate(j.getLong("create_date"));
        // create_date arrives in seconds, so it is multiplied by 1000 for the millisecond
        // Timestamp. The formatted text replaces any "time" value read just above.
        Timestamp ts = new Timestamp(this.getCreateDate() * 1000);
        DateFormat sdf =
            new SimpleDateFormat(CalterexWaiterData.ORDER_TIME_FORMAT, Locale.getDefault());

        try {
          this.setTime(sdf.format(ts));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if (j.has("table")) this.setTable(CalterexWaiterUtils.getTableString(j.getString("table")));
      // When both keys are present, "tableid" wins because it is applied second; either value goes
      // through getTableString first.
      if (j.has("tableid")) this.setTable(CalterexWaiterUtils.getTableString(j.getString("tableid")));

      if (j.has("id")) this.setOrderId(j.getInt("id"));
      // Likewise "orderid" overrides "id" when both are sent; with neither, orderId stays 0.
      if (j.has("orderid")) this.setOrderId(j.getInt("orderid"));

      if (j.has("change")) this.setChangeType(ChangeType.value(j.getInt("change")));

      if (j.has("phone")) this.setPhone(j.getString("phone"));
      if (j.has("describtion")) this.setDescription(j.getString("describtion"));

      if (j.has("qrcode")) this.setQrcode(j.getString("qrcode"));
      if (j.has("serial")) this.setSerial(j.getString("serial"));
      if (j.has("channel")) {
        String c = j.getString("channel");
        this.setChannelType(ChannelType.value(c));
        // A recognised channel stores its enum toString as display text. An unrecognised one keeps
        // the raw server string so it can still be shown.
        if (ChannelType.UNKNOWN.equals(channelType)) {
          this.channelString = c;
        } else {
          this.channelString = channelType.toString();
        }
      }

      if (j.has("price")) this.setPrice(j.getDouble("price"));
      if (j.has("type")) this.setOrderType(OrderType.value(j.getString("type")));
      if (j.has("id_of_dinner")) this.setDinnerId(j.getString("id_of_dinner"));
      if (j.has("nick_name")) this.setNickName(j.getString("nick_name"));
      if (j.has("eater_name")) eaterName = j.getString("eater_name");
      if (j.has("address")) address = j.getString("address");
      // appointment_time is also in seconds; only hour and minute are kept, formatted in the
      // device's default locale.
      if (j.has("appointment_time")) shortAppointmentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Timestamp(j.getLong("appointment_time") * 1000));
      if (j.has("received")) received = j.getBoolean("received");

      // Refund state is set in three passes, each able to override the one before. The first looks
      // at a zero or negative price, the second at any refundable meal, the third at an explicit
      // "refund" string from the server.
      this.setAbleRefund(false);
      if (this.getPrice() <= 0.0) {
        this.setRefundString("已全额退款");
      } else {
        this.setRefundString("不可退款");
      }

      // Move discount entries out of the meal list
      for (int i = 0; i < meals.size(); i++) {
        int id = meals.get(i).getId();
        // Entries with an id of at most 10, other than 1 and 3, are discount rows. Non-zero ones
        // move to discounts and zero-price ones are dropped, so ids [1, 5, 20] leave meals [1,
        // 20]. The summed total above was built before this split and so includes them.
        if (id <= 10 && id != 1 && id != 3) {
          if (meals.get(i).getPrice() != 0.0) discounts.add(meals.get(i));
          meals.remove(i);
          // Stepping the index back after a removal keeps the entry that shifted into slot i from
          // being skipped.
          i--;
        }
      }

      for (MealInOrder m : meals) {
        // Only the meals left after the discount split are checked here.
        if (m.isAbleToRefund()) {
          this.setAbleRefund(true);
          this.setRefundString("发起退款");
          break;
        }
      }

      if (j.has("refund")) {
        String s = j.getString("refund");
        // The order counts as refundable only when the server string equals the same label set
        // above for a refundable order.
        this.setAbleRefund("发起退款".equals(s));
        this.setRefundString(s);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the customer line: the dinner id with the phone in brackets, or the phone alone, or
   * null when neither is set. A phone made only of digits is labelled as a phone number, anything
   * else as a waiter: "0571" gets the phone label and "A12" the waiter label.
   */
  public String getOrderString() {
    if (CalterexWaiterUtils.notNull(getDinnerId())) {
      if (CalterexWaiterUtils.notNull(getPhone())) {
        return "顾客 ID：" + getDinnerId() + "（" + (CalterexWaiterUtils.allNumber(getPhone()) ? "电话号" : "服务员")
            + "：" + getPhone() + "）";
      } else {
        return "顾客 ID：" + getDinnerId();
      }
    } else if (CalterexWaiterUtils.notNull(getPhone())) {
      return (CalterexWaiterUtils.allNumber(getPhone()) ? "电话号：" : "服务员：") + getPhone();
    } else {
      return null;
    }
  }

  public ArrayList<MealInOrder> getMeals() {
    return meals;
  }

  public void setMeals(ArrayList<MealInOrder> meals) {
    this.meals = meals;
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public long getCreateDate() {
    return createDate;
  }

  public void setCreateDate(long createDate) {
    this.createDate = createDate;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public int getOrderId() {
    return orderId;
  }

  public void setOrderId(int orderId) {
    this.orderId = orderId;
  }

  public ChangeType getChangeType() {
    return changeType;
  }

  public void setChangeType(ChangeType changeType) {
    this.changeType = changeType;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getQrcode() {
    return qrcode;
  }

  public void setQrcode(String qrcode) {
    this.qrcode = qrcode;
  }

  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public ChannelType getChannelType() {
    return channelType;
  }

  public String getChannelString() {
    return channelString;
  }

  public void setChannelType(ChannelType channelType) {
    this.channelType = channelType;
  }

  public OrderType getOrderType() {
    return orderType;
  }

  public void setOrderType(OrderType orderType) {
    this.orderType = orderType;
  }

  public String getDinnerId() {
    return dinnerId;
  }

  public void setDinnerId(String dinnerId) {
    this.dinnerId = dinnerId;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public boolean isAbleRefund() {
    return ableRefund;
  }

  public void setAbleRefund(boolean ableRefund) {
    this.ableRefund = ableRefund;
  }

  public String getRefundString() {
    return refundString;
  }

  public void setRefundString(String refundString) {
    this.refundString = refundString;
  }

  /**
   * Counts meals after the constructor has moved discount rows out.
   */
  public int getNotDiscountMealSize() {
    return meals.size();
  }

  public ArrayList<MealInOrder> getDiscounts() {
    return discounts;
  }

  public void setDiscounts(ArrayList<MealInOrder> discounts) {
    this.discounts = discounts;
  }

  /**
   * The numeric order id as text; "0" when neither id key was present.
   */
  public String getId() {
    return String.valueOf(orderId);
  }

  /**
   * Same field as getTime, which holds the formatted create_date whenever one was given.
   */
  public String getCreateTime() {
    return time;
  }

  public String getEaterName() {
    return eaterName;
  }

  public String getAddress() {
    return address;
  }

  public String getShortAppointmentTime() {
    return shortAppointmentTime;
  }

  public boolean isReceived() {
    return received;
  }
}
