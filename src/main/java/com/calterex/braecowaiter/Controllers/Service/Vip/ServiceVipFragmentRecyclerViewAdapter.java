/*
 * Shows the shared static list of Vip records as item_vip rows, reading that list live both for
 * the item count and for each bind, so the list must not shrink between the two. Each bind copies
 * one Vip's fields into the holder's views and attaches a tap handler to the row's base layout.
 * The handler reports the bound position to the OnItemClickListener given to the constructor or
 * replaced later through setOnItemClickListener.
 */
package com.calterex.braecowaiter.Controllers.Service.Vip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Vip;
import com.calterex.braecowaiter.R;

import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * Binds each entry of the shared CalterexWaiterApplication.vips list to an item_vip row, in list
 * order.
 */
public class ServiceVipFragmentRecyclerViewAdapter
        extends RecyclerView.Adapter<ServiceVipFragmentRecyclerViewAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public View base;
        public TextView name;
        public TextView level;
        public TextView id;
        public AutofitTextView phone;
        public TextView exp;
        public TextView balance;

        public ViewHolder(View v) {
            super(v);

            base = v.findViewById(R.id.base_ly);
            name = (TextView) v.findViewById(R.id.name);
            level = (TextView) v.findViewById(R.id.level);
            id = (TextView) v.findViewById(R.id.id);
            phone = (AutofitTextView) v.findViewById(R.id.phone);
            exp = (TextView) v.findViewById(R.id.exp);
            balance = (TextView) v.findViewById(R.id.balance);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Receives row taps; assigned in the constructor and replaceable at any time, so a later tap
     * uses whichever listener is set by then.
     */
    OnItemClickListener itemClickListener;

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Taken from the parent when the first holder is created; null before that.
     */
    private Context context;

    public ServiceVipFragmentRecyclerViewAdapter(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to attach it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_vip,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Keeps holders out of the reuse pool; the phone text is only set when present, so a
        // reused row could otherwise show an earlier VIP's phone.
        holder.setIsRecyclable(false);
        
        // The position passed in is the row being bound, even while adapter updates are pending.
        final Vip vip = CalterexWaiterApplication.vips.get(position);
        holder.name.setText(vip.getNickname());
        holder.level.setText(vip.getLevel().toString());
        holder.level.setBackgroundResource(vip.getLevel().toDrawableResource());
        // Pads the dinner id with zeros to six digits, e.g. 42 becomes "000042"; longer ids such
        // as 1234567 print in full.
        holder.id.setText(String.valueOf(String.format(Locale.getDefault(), "%1$06d", vip.getDinnerId())));
        String tel = vip.getPhone();
        if (CalterexWaiterUtils.notNull(tel))
            holder.phone.setText(tel);
        holder.exp.setText(String.valueOf(vip.getExp()));
        // Two decimals in the device locale, e.g. 12.5 shows as "12.50", or "12,50" in locales
        // with a decimal comma.
        holder.balance.setText(String.format(Locale.getDefault(), "%.2f", vip.getBalance()));

        holder.base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the row's base view and the position captured at bind time.
                itemClickListener.onItemClick(holder.base, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return CalterexWaiterApplication.vips.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
