/*
 * Lists the VipLadder singleton's levels plus one trailing row for the cash-per-points rate, so
 * the count is the level count plus one. Level rows show the name, the points threshold via the
 * short price format and the discount in tenths. Taps go to the listener with the level and its
 * position; the trailing row reports null and -1.
 */
package com.calterex.braecowaiter.Controllers.Me.Vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.VipLadder;
import com.calterex.braecowaiter.Model.VipLevel;
import com.calterex.braecowaiter.R;

import java.util.Locale;

public class MeFragmentVipLadderAdapter extends BaseAdapter {

    private OnLevelClickListener onLevelClickListener;

    public MeFragmentVipLadderAdapter(OnLevelClickListener onLevelClickListener) {
        this.onLevelClickListener = onLevelClickListener;
    }

    @Override
    public int getCount() {
        // With 3 levels the count is 4: positions 0 to 2 are levels and position 3 is the rate
        // row.
        return VipLadder.getInstance().getLevelSize() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VipLadderViewHolder holder;

        // Two layouts are used, and a new row is inflated on every call, so a recycled view of the
        // wrong type is never reused.
        if (position == getCount() - 1) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_cash, null);
            holder = new VipLadderViewHolder();
            holder.base = convertView.findViewById(R.id.base);
            holder.exp = (TextView) convertView.findViewById(R.id.exp);
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_level, null);
            holder = new VipLadderViewHolder();
            holder.base = convertView.findViewById(R.id.base);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.exp = (TextView) convertView.findViewById(R.id.exp);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);
        }

        if (position == getCount() - 1) {
            holder.exp.setText(String.valueOf(VipLadder.getInstance().getExpPerCash()));

            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity tells this row apart by the null level, not by the -1.
                    onLevelClickListener.onClick(null, -1);
                }
            });
        } else {
            final VipLevel vipLevel = VipLadder.getInstance().getLevel(position);

            holder.name.setText(vipLevel.getName());
            holder.exp.setText(CalterexWaiterUtils.getShortPrice(vipLevel.getExp()));
            // The discount is stored in tenths: 85 gives 85 * 1.0 / 10 = 8.5, shown as "8.5", and
            // 100 shows "10.0".
            holder.discount.setText(String.format(Locale.getDefault(), "%1.1f", vipLevel.getDiscount() * 1.0f / 10));

            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLevelClickListener.onClick(vipLevel, position);
                }
            });
        }

        return convertView;
    }

    /**
     * Lives only for one getView call, since it is never attached to the row; name and discount
     * stay null for the rate row.
     */
    public class VipLadderViewHolder {
        public View base;
        public TextView name;
        public TextView exp;
        public TextView discount;
    }

    public interface OnLevelClickListener {

        /**
         * 点击等级
         *
         * @param vipLevel vip 等级
         * @param position -1 代表要修改积分规则
         */
        void onClick(VipLevel vipLevel, int position);
    }
}
