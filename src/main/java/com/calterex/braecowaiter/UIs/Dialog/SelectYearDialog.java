/*
 * Hosts SelectYearAdapter in a dialog 90% wide and 80% tall, with ok disabled until a year is
 * tapped. Each tap stores the year, enables ok and redraws the list so that only the tapped row
 * stays checked. Ok passes the stored year to the listener and closes the dialog; close dismisses
 * without reporting.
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

public class SelectYearDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private MaterialIconView close;
    private ListView listView;
    private SelectYearAdapter adapter;
    private TextView ok;

    private OnYearSelectedListener onYearSelectedListener;
    /**
     * Stays 0 until a row is tapped; ok is disabled until then, so ok never reports that 0.
     */
    private int year;
    private ArrayList<Category> categories;
    public interface OnYearSelectedListener {
        void selected(int year);
    }

    public SelectYearDialog(Context context, OnYearSelectedListener onYearSelectedListener) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onYearSelectedListener = onYearSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_select_year);
        // 设置LayoutParams
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);

        // 获取控件
        close = (MaterialIconView) this.findViewById(R.id.close);
        close.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.month);
        // The callback uses ok, which is assigned below, but it runs only on a row tap after
        // onCreate has finished.
        adapter = new SelectYearAdapter(new SelectYearAdapter.OnItemSelectedListener() {
            @Override
            public void selected(int year) {
                SelectYearDialog.this.year = year;
                ok.setEnabled(true);
                // Redraw so that the row checked earlier shows unchecked.
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        // 默认不可以选择
        ok.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ok:
                if (onYearSelectedListener != null) {
                    onYearSelectedListener.selected(year);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
