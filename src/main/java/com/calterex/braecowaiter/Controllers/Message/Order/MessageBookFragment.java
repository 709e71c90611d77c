/*
 * Shows the dine-in orders held in CalterexWaiterApplication.currentOrders as cards in a
 * RecyclerView. The anonymous adapter reads that list by position each time it binds or counts, so
 * it keeps no copy. Code that changes the list must call notifyDataSetChanged so the cards follow.
 */
package com.calterex.braecowaiter.Controllers.Message.Order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.MealInOrderAdapter;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.PhoneOrderDecoration;
import com.calterex.braecowaiter.UIs.UnClickableExpandedListView;

import java.util.Locale;

/**
 * 堂食: the new dine-in orders that the push socket brought (CalterexWaiterApplication.currentOrders).
 */
public class MessageBookFragment extends Fragment {

    /**
     * This stays null until onCreateView runs, which is why notifyDataSetChanged checks it.
     */
    private RecyclerView.Adapter<ViewHolder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_book, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 10 dp of spacing between cards, converted to pixels for this context.
        recyclerView.addItemDecoration(new PhoneOrderDecoration(CalterexWaiterUtils.dp2px(10, getContext())));
        adapter = new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_order, parent, false));
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // The order is looked up by position in the shared list at bind time.
                Order order = CalterexWaiterApplication.currentOrders.get(position);
                holder.table.setText(order.getTable());
                holder.serial.setText(order.getSerial());
                holder.date.setText(order.getTime());
                holder.id.setText("订单号：" + order.getId());
                holder.phone.setText(order.getOrderString());
                // Each bind gives the card's inner list a new MealInOrderAdapter over that order's
                // meals.
                holder.listView.setAdapter(new MealInOrderAdapter(order.getMeals()));
                // The price is shown with two decimals in the default locale, for example 36.5
                // shows as "36.50".
                holder.sum.setText(String.format(Locale.getDefault(), "%.2f", order.getPrice()));
            }

            @Override
            public int getItemCount() {
                return CalterexWaiterApplication.currentOrders.size();
            }
        };
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * This can be called before the view exists. It does nothing until the adapter is made.
     */
    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView table, serial, date, id, phone, sum;
        UnClickableExpandedListView listView;

        ViewHolder(View v) {
            super(v);
            table = (TextView) v.findViewById(R.id.table);
            // The serial is shown in the view whose id is order_id, and the order id goes in
            // R.id.id.
            serial = (TextView) v.findViewById(R.id.order_id);
            date = (TextView) v.findViewById(R.id.date);
            id = (TextView) v.findViewById(R.id.id);
            phone = (TextView) v.findViewById(R.id.phone);
            listView = (UnClickableExpandedListView) v.findViewById(R.id.list_view);
            sum = (TextView) v.findViewById(R.id.sum);
        }
    }
}
