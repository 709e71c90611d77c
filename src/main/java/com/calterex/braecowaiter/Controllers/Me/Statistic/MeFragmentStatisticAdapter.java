/*
 * Supplies a pager of statistic cards that repeats three layouts in turn, chosen by position
 * modulo 3: order counts per payment channel, amounts per channel, and a sorted meals text pair.
 * Each card reads from the Statistic singleton only once isPrepared() is true; before that the
 * card keeps the text it was inflated with. Every card's frame is sized to 70% of a screen width
 * read once at class load. notifyDataSetChanged and getItemPosition share a counter so that a
 * refresh makes the ViewPager drop its current cards and build them again from fresh Statistic
 * data.
 */
package com.calterex.braecowaiter.Controllers.Me.Statistic;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Model.Statistic;
import com.calterex.braecowaiter.R;

import java.util.HashMap;

public class MeFragmentStatisticAdapter extends PagerAdapter {

    /**
     * Read once when the class is first loaded, so every card uses the screen width measured at
     * that moment.
     */
    private static int WIDTH = CalterexWaiterUtils.getScreenWidth(CalterexWaiterApplication.getAppContext());

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = null;
        // Pager positions are never negative, so the remainder is 0, 1 or 2 and one case always
        // assigns view; for example position 4 gives 4 % 3 = 1, the amount card.
        switch (position % 3) {
            case 0:
                view = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_fragment_statistic_blue, null);
                TextView sum = (TextView) view.findViewById(R.id.sum);
                View sumWechatLayout = view.findViewById(R.id.wechat_layout);
                TextView sumWechat = (TextView) view.findViewById(R.id.wechat_text);
                View sumAlipayLayout = view.findViewById(R.id.alipay_layout);
                TextView sumAlipay = (TextView) view.findViewById(R.id.alipay_text);
                View sumBaiduLayout = view.findViewById(R.id.baidu_layout);
                TextView sumBaidu = (TextView) view.findViewById(R.id.baidu_text);
                View sumPrepaymentLayout = view.findViewById(R.id.prepayment_layout);
                TextView sumPrepayment = (TextView) view.findViewById(R.id.prepayment_text);
                View sumCashLayout = view.findViewById(R.id.cash_layout);
                TextView sumCash = (TextView) view.findViewById(R.id.cash_text);

                // Without prepared data no text is set and no channel row is hidden, so all rows
                // of the inflated layout stay visible.
                if (Statistic.getInstance().isPrepared()) {
                    HashMap<ChannelType, Integer> sums = Statistic.getInstance().getSumInformation();
                    // A missing total leaves the header text as inflated, while a missing channel
                    // collapses that whole row with GONE so it takes no space.
                    if (sums.containsKey(ChannelType.ALL)) {
                        sum.setText("订单数\n" + CalterexWaiterUtils.getShortSumWithDan(sums.get(ChannelType.ALL)));
                    }
                    if (sums.containsKey(ChannelType.WX)) {
                        sumWechat.setText(CalterexWaiterUtils.getShortSumWithDan(sums.get(ChannelType.WX)));
                    } else {
                        sumWechatLayout.setVisibility(View.GONE);
                    }
                    if (sums.containsKey(ChannelType.ALIPAY)) {
                        sumAlipay.setText(CalterexWaiterUtils.getShortSumWithDan(sums.get(ChannelType.ALIPAY)));
                    } else {
                        sumAlipayLayout.setVisibility(View.GONE);
                    }
                    if (sums.containsKey(ChannelType.BFB_WAP)) {
                        sumBaidu.setText(CalterexWaiterUtils.getShortSumWithDan(sums.get(ChannelType.BFB_WAP)));
                    } else {
                        sumBaiduLayout.setVisibility(View.GONE);
                    }
                    if (sums.containsKey(ChannelType.PREPAYMENT)) {
                        sumPrepayment.setText(CalterexWaiterUtils.getShortSumWithDan(sums.get(ChannelType.PREPAYMENT)));
                    } else {
                        sumPrepaymentLayout.setVisibility(View.GONE);
                    }
                    if (sums.containsKey(ChannelType.CASH)) {
                        sumCash.setText(CalterexWaiterUtils.getShortSumWithDan(sums.get(ChannelType.CASH)));
                    } else {
                        sumCashLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                view = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_fragment_statistic_yellow, null);
                TextView amount = (TextView) view.findViewById(R.id.amount);
                View amountWechatLayout = view.findViewById(R.id.wechat_layout);
                TextView amountWechat = (TextView) view.findViewById(R.id.wechat_text);
                View amountAlipayLayout = view.findViewById(R.id.alipay_layout);
                TextView amountAlipay = (TextView) view.findViewById(R.id.alipay_text);
                View amountBaiduLayout = view.findViewById(R.id.baidu_layout);
                TextView amountBaidu = (TextView) view.findViewById(R.id.baidu_text);
                View amountPrepaymentLayout = view.findViewById(R.id.prepayment_layout);
                TextView amountPrepayment = (TextView) view.findViewById(R.id.prepayment_text);
                View amountCashLayout = view.findViewById(R.id.cash_layout);
                TextView amountCash = (TextView) view.findViewById(R.id.cash_text);


                // Same pattern as the count card, but with Double amounts formatted by
                // getShortPriceWithRMB.
                if (Statistic.getInstance().isPrepared()) {
                    HashMap<ChannelType, Double> amounts = Statistic.getInstance().getAmountInformation();
                    if (amounts.containsKey(ChannelType.ALL)) {
                        amount.setText("营业额\n" + CalterexWaiterUtils.getShortPriceWithRMB(amounts.get(ChannelType.ALL)));
                    }
                    if (amounts.containsKey(ChannelType.WX)) {
                        amountWechat.setText(CalterexWaiterUtils.getShortPriceWithRMB(amounts.get(ChannelType.WX)));
                    } else {
                        amountWechatLayout.setVisibility(View.GONE);
                    }
                    if (amounts.containsKey(ChannelType.ALIPAY)) {
                        amountAlipay.setText(CalterexWaiterUtils.getShortPriceWithRMB(amounts.get(ChannelType.ALIPAY)));
                    } else {
                        amountAlipayLayout.setVisibility(View.GONE);
                    }
                    if (amounts.containsKey(ChannelType.BFB_WAP)) {
                        amountBaidu.setText(CalterexWaiterUtils.getShortPriceWithRMB(amounts.get(ChannelType.BFB_WAP)));
                    } else {
                        amountBaiduLayout.setVisibility(View.GONE);
                    }
                    if (amounts.containsKey(ChannelType.PREPAYMENT)) {
                        amountPrepayment.setText(CalterexWaiterUtils.getShortPriceWithRMB(amounts.get(ChannelType.PREPAYMENT)));
                    } else {
                        amountPrepaymentLayout.setVisibility(View.GONE);
                    }
                    if (amounts.containsKey(ChannelType.CASH)) {
                        amountCash.setText(CalterexWaiterUtils.getShortPriceWithRMB(amounts.get(ChannelType.CASH)));
                    } else {
                        amountCashLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                view = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_fragment_statistic_red, null);
                TextView ordersNum = (TextView) view.findViewById(R.id.order_num);
                TextView ordersName = (TextView) view.findViewById(R.id.meal_name);

                // Element 0 of the returned array goes to the number view and element 1 to the
                // name view, so the array needs at least two entries.
                if(Statistic.getInstance().isPrepared()) {
                    ordersNum.setText(Statistic.getInstance().getSortedMealsString()[0]);
                    ordersName.setText(Statistic.getInstance().getSortedMealsString()[1]);
                }
                break;
        }
        // Every card layout must contain frame_layout directly inside a RelativeLayout, since its
        // params are cast to RelativeLayout.LayoutParams; with a 1080 px screen the frame becomes
        // (int)(1080 * 0.7) = 756 px wide.
        View frameLayout = view.findViewById(R.id.frame_layout);

        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        frameLayoutParams.width = (int) (WIDTH * 0.7f);
        frameLayout.requestLayout();

        // The page must be attached to the container before it is returned, because the pager only
        // tracks the returned object.
        container.addView(view);
        return view;
    }

    /**
     * Number of getItemPosition calls still to be answered with POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;
    @Override
    public void notifyDataSetChanged() {
        // Set before the super call, because super.notifyDataSetChanged makes the pager ask
        // getItemPosition for every attached page.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE makes the pager destroy the page and call instantiateItem again,
        // so it rereads Statistic; the default answer would keep the old view. Since getCount() is
        // Integer.MAX_VALUE, the counter stays positive in practice and later calls also answer
        // POSITION_NONE.
        if (mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem only returns RelativeLayout views.
        container.removeView((RelativeLayout) object);
    }
}
