/*
 * Shows the month list in a dialog sized to 90% of screen width and 80% of screen height, and
 * hands the chosen year and month to the caller. A row tap stores the year and month, enables OK
 * and refreshes the adapter so only the new row stays checked. OK passes the stored pair to the
 * listener, if there is one, and then dismisses. The close icon dismisses without a callback.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectMonthDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private MaterialIconView close;

    private TextView ok;

    private ListView listView;

    private SelectMonthAdapter adapter;

    private ArrayList<Category> categories;

    private OnMonthSelectedListener onMonthSelectedListener;

    /**
     * Both are zero until a row is tapped. OK starts disabled, so they are always set before they
     * can be passed on.
     */
    private int year, month;

    public interface OnMonthSelectedListener {

        void selected(int year, int month);

    }

    public SelectMonthDialog(Context context, OnMonthSelectedListener onMonthSelectedListener) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onMonthSelectedListener = onMonthSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_month);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        wl.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(wl);


        close = (MaterialIconView) findViewById(R.id.close);
        close.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.month);
        // The callback uses ok, which is looked up further down. This works because the callback
        // only runs on a row tap, after onCreate has returned.
        adapter = new SelectMonthAdapter(new SelectMonthAdapter.OnItemSelectedListener() {
            @Override
            public void selected(int year,int month) {
                SelectMonthDialog.this.year = year;
                SelectMonthDialog.this.month = month;
                ok.setEnabled(true);
                // Redraws every row so the earlier choice shows unchecked.
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);

        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        // Stays disabled until the first row tap.
        ok.setEnabled(false);


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:
                dismiss();
                break;

            case R.id.ok:
                if (onMonthSelectedListener != null) {
                    onMonthSelectedListener.selected(year, month);
                }
                dismiss();
                break;

        }

    }
}
