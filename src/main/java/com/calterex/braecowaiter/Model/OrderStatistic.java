/*
 * Holds payment statistics for one order type, split by payment channel. The constructor keeps one
 * ChannelStatistic for each channel key found in the JSON. The two summary methods then fold
 * related channels into display groups: WX_PUB and P2P_WX_PUB become WX, ALIPAY_QR_F2F and
 * ALIPAY_WAP become ALIPAY. ALL, CASH, BFB_WAP and PREPAYMENT are copied as they are.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Enums.OrderType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatistic {
  private OrderType orderType;
  private HashMap<ChannelType, ChannelStatistic> channelStatistic;

  public OrderStatistic(OrderType orderType, JSONObject j){
    this.orderType = orderType;
    channelStatistic = new HashMap<>();

    try {
      // Each ChannelType is looked up by its v string. A JSONException stops the loop but keeps
      // the channels already added.
      for(ChannelType channelType : ChannelType.values()){
        if(j.has(channelType.v)){
          channelStatistic.put(channelType,
              new ChannelStatistic(channelType, j.getJSONObject(channelType.v)));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns amounts per display group. A channel outside the listed ones is left out even if it
   * was parsed.
   */
  public HashMap<ChannelType, Double> getAmountInformation(){
    double d;
    HashMap<ChannelType, Double> amounts = new HashMap<>();

    if(channelStatistic.containsKey(ChannelType.ALL)){
      amounts.put(ChannelType.ALL, channelStatistic.get(ChannelType.ALL).getAmount());
    }

    // The merged WX entry is written only if at least one source channel exists. With WX_PUB 12.5
    // and no P2P_WX_PUB, WX is 12.5; with neither, WX is absent rather than 0.
    d = 0.0d;
    if(channelStatistic.containsKey(ChannelType.WX_PUB)){
      d += channelStatistic.get(ChannelType.WX_PUB).getAmount();
    }
    if(channelStatistic.containsKey(ChannelType.P2P_WX_PUB)){
      d += channelStatistic.get(ChannelType.P2P_WX_PUB).getAmount();
    }
    if(channelStatistic.containsKey(ChannelType.WX_PUB) ||
        channelStatistic.containsKey(ChannelType.P2P_WX_PUB)){
      amounts.put(ChannelType.WX, d);
    }

    // ALIPAY is merged the same way from its two source channels.
    d = 0.0d;
    if(channelStatistic.containsKey(ChannelType.ALIPAY_QR_F2F)){
      d += channelStatistic.get(ChannelType.ALIPAY_QR_F2F).getAmount();
    }
    if(channelStatistic.containsKey(ChannelType.ALIPAY_WAP)){
      d += channelStatistic.get(ChannelType.ALIPAY_WAP).getAmount();
    }
    if(channelStatistic.containsKey(ChannelType.ALIPAY_QR_F2F) ||
        channelStatistic.containsKey(ChannelType.ALIPAY_WAP)){
      amounts.put(ChannelType.ALIPAY, d);
    }

    if(channelStatistic.containsKey(ChannelType.CASH)){
      amounts.put(ChannelType.CASH, channelStatistic.get(ChannelType.CASH).getAmount());
    }

    if(channelStatistic.containsKey(ChannelType.BFB_WAP)){
      amounts.put(ChannelType.BFB_WAP, channelStatistic.get(ChannelType.BFB_WAP).getAmount());
    }

    if(channelStatistic.containsKey(ChannelType.PREPAYMENT)){
      amounts.put(ChannelType.PREPAYMENT, channelStatistic.get(ChannelType.PREPAYMENT).getAmount());
    }

    return amounts;
  }

  /**
   * Mirrors getAmountInformation with integer counts from getSum in place of amounts, using the
   * same grouping and the same rule for absent keys.
   */
  public HashMap<ChannelType, Integer> getSumInformation(){
    int d;
    HashMap<ChannelType, Integer> sums = new HashMap<>();

    if(channelStatistic.containsKey(ChannelType.ALL)){
      sums.put(ChannelType.ALL, channelStatistic.get(ChannelType.ALL).getSum());
    }

    d = 0;
    if(channelStatistic.containsKey(ChannelType.WX_PUB)){
      d += channelStatistic.get(ChannelType.WX_PUB).getSum();
    }
    if(channelStatistic.containsKey(ChannelType.P2P_WX_PUB)){
      d += channelStatistic.get(ChannelType.P2P_WX_PUB).getSum();
    }
    if(channelStatistic.containsKey(ChannelType.WX_PUB) ||
        channelStatistic.containsKey(ChannelType.P2P_WX_PUB)){
      sums.put(ChannelType.WX, d);
    }

    d = 0;
    if(channelStatistic.containsKey(ChannelType.ALIPAY_QR_F2F)){
      d += channelStatistic.get(ChannelType.ALIPAY_QR_F2F).getSum();
    }
    if(channelStatistic.containsKey(ChannelType.ALIPAY_WAP)){
      d += channelStatistic.get(ChannelType.ALIPAY_WAP).getSum();
    }
    if(channelStatistic.containsKey(ChannelType.ALIPAY_QR_F2F) ||
        channelStatistic.containsKey(ChannelType.ALIPAY_WAP)){
      sums.put(ChannelType.ALIPAY, d);
    }

    if(channelStatistic.containsKey(ChannelType.CASH)){
      sums.put(ChannelType.CASH, channelStatistic.get(ChannelType.CASH).getSum());
    }

    if(channelStatistic.containsKey(ChannelType.BFB_WAP)){
      sums.put(ChannelType.BFB_WAP, channelStatistic.get(ChannelType.BFB_WAP).getSum());
    }

    if(channelStatistic.containsKey(ChannelType.PREPAYMENT)){
      sums.put(ChannelType.PREPAYMENT, channelStatistic.get(ChannelType.PREPAYMENT).getSum());
    }

    return sums;
  }

  /**
   * Returns null for a channel that was not in the JSON.
   */
  public ChannelStatistic getChannelStatistic(ChannelType channelType){
    return channelStatistic.get(channelType);
  }

  public OrderType getOrderType() {
    return orderType;
  }

  public void setOrderType(OrderType orderType) {
    this.orderType = orderType;
  }

  public HashMap<ChannelType, ChannelStatistic> getChannelStatistic() {
    return channelStatistic;
  }

  public void setChannelStatistic(HashMap<ChannelType, ChannelStatistic> channelStatistic) {
    this.channelStatistic = channelStatistic;
  }
}
