/*
 * Binds each entry of the shared CalterexWaiterApplication.services list to a row. It reads the
 * list directly, by position, for both binding and counting. A click on a row's button is passed
 * to the OnServiceDealListener with the row's current position, and the listener removes the entry
 * and notifies the adapter.
 */
package com.calterex.braecowaiter.Controllers.Message.Service;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.Model.Service;
import com.calterex.braecowaiter.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The guests' service calls in CalterexWaiterApplication.services, one row each with the table,
 * what is asked for, the time and a "已处理" button.
 */
public class MessageServiceFragmentRecyclerViewAdapter extends RecyclerView.Adapter<MessageServiceFragmentRecyclerViewAdapter.ViewHolder> {

    private OnServiceDealListener listener;

    public MessageServiceFragmentRecyclerViewAdapter(OnServiceDealListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_service, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders of this adapter are never recycled, so each bind gets a holder only it uses.
        holder.setIsRecyclable(false);
        Service service = CalterexWaiterApplication.services.get(position);
        holder.table.setText(service.getTable());
        holder.content.setText(service.getContent());
        // getTime() is in seconds. Multiplying by 1000 gives the milliseconds Date expects, shown
        // as hours:minutes.
        holder.time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(service.getTime() * 1000)));
        holder.deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than bind time, so it stays right
                    // after earlier rows were removed.
                    listener.deal(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return CalterexWaiterApplication.services.size();
    }

    /**
     * Called with the adapter position of the row whose button was pressed.
     */
    public interface OnServiceDealListener {

        void deal(int position);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView table;

        public TextView content;

        public TextView time;

        public TextView deal;

        public ViewHolder(View v) {
            super(v);
            table = (TextView) v.findViewById(R.id.table);
            content = (TextView) v.findViewById(R.id.content);
            time = (TextView) v.findViewById(R.id.time);
            deal = (TextView) v.findViewById(R.id.deal);
        }
    }
}
