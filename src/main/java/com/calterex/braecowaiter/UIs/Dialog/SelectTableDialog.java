/*
 * Shows a grid of tables through SelectTableAdapter in a dialog 90% wide and 80% tall. The adapter
 * is built only after layout, so that it receives the grid's measured width. When the adapter
 * reports a click, the position goes to the listener and the dialog closes.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

public class SelectTableDialog extends Dialog implements SelectTableAdapter.OnTableItemClickListener {

    private Context context;
    private GridView gridView;
    private SelectTableAdapter adapter;

    /**
     * The -1 default is always replaced by the caller's value in the constructor; it is passed on
     * to the adapter.
     */
    private int tablePosition = -1;
    private OnTableSelectedListener onTableSelectedListener;
    public interface OnTableSelectedListener {
        void selected(int tablePosition);
    }

    public SelectTableDialog(Context context, OnTableSelectedListener onTableSelectedListener, int tablePosition) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onTableSelectedListener = onTableSelectedListener;
        this.tablePosition = tablePosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_choose_table);

        // 设置LayoutParams
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);

        gridView = (GridView) findViewById(R.id.grid_view);
        // The posted task runs after the grid is laid out, so getWidth returns the real width
        // instead of the 0 it would give during onCreate.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                adapter = new SelectTableAdapter(SelectTableDialog.this, gridView.getWidth(), tablePosition);
                gridView.setAdapter(adapter);
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTableDialog.this.dismiss();
            }
        });
    }

    /**
     * Called by the adapter. The listener is used without a null check, so it must be supplied.
     */
    @Override
    public void onClick(int position) {
        tablePosition = position;
        onTableSelectedListener.selected(position);
        dismiss();
    }
}
