/*
 * Parses one channel's statistics from a JSON object into a total amount, a total count and a
 * per-item breakdown of each. The caller supplies the channel type, since the JSON does not carry
 * it. Both breakdowns are read from the same "detail" array, and which one is filled depends on
 * whether "amount" or "sum" is present.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.Enums.ChannelType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道的统计数据
 */
public class ChannelStatistic {
    private ChannelType channelType;
    /**
     * Stays 0 when the JSON has no "amount"; sum behaves the same way.
     */
    private double amount;
    /**
     * 每一项的金额明细，缺失的项记为0
     */
    private double[] amountDetail;
    private int sum;
    /**
     * 每一项的数量明细，缺失的项记为0
     */
    private int[] sumDetail;

    /**
     * 构造函数，采用channelType来标记这个变量对应哪个渠道
     *
     * @param channelType
     * @param json
     */
    public ChannelStatistic(ChannelType channelType, JSONObject json) {
        this.channelType = channelType;
        try {
            // "detail" is read only together with "amount" or "sum"; if both are present, the same
            // array fills both breakdowns, and if neither is, both arrays stay null.
            if (json.has("amount")) {
                setAmount(json.getDouble("amount"));
                if (json.has("detail")) {
                    setAmountDetail(json.getJSONArray("detail"));
                }
            }
            if (json.has("sum")) {
                setSum(json.getInt("sum"));
                if (json.has("detail")) {
                    setSumDetail(json.getJSONArray("detail"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double[] getAmountDetail() {
        return amountDetail;
    }

    public void setAmountDetail(JSONArray jsonArray) {
        // The array has the JSON array's length, so a null entry keeps its index as 0; for
        // example, [10.5, null, 3] becomes {10.5, 0, 3}.
        amountDetail = new double[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.isNull(i)) {
                    amountDetail[i] = 0;
                } else {
                    amountDetail[i] = jsonArray.getDouble(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int[] getSumDetail() {
        return sumDetail;
    }

    public void setSumDetail(JSONArray jsonArray) {
        // Same rules as setAmountDetail, read as ints.
        sumDetail = new int[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.isNull(i)) {
                    sumDetail[i] = 0;
                } else {
                    sumDetail[i] = jsonArray.getInt(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
