/*
 * Lets the user choose which combo groups are required and how many portions of each, using
 * SelectComboGroupAdapter, and returns the result on OK. The incoming groups and require lists
 * seed the adapter. Each plus or minus click rebuilds the summary line from getSelectedGroupsName.
 * OK passes the adapter's parallel id and requirement lists to the listener, if there is one, and
 * closes. Close dismisses and discards the changes.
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
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectComboGroupDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnComboGroupSelectedListener onComboGroupSelectedListener;
    private MaterialIconView close;
    private TextView ok;

    /**
     * Parallel lists: require.get(j) is the requirement for groups.get(j), where 0 means "any".
     */
    private ArrayList<Integer> groups, require;
    private SelectComboGroupAdapter adapter;
    private ListView listView;

    private TextView content;

    public SelectComboGroupDialog(Context context, OnComboGroupSelectedListener onComboGroupSelectedListener, ArrayList<Integer> groups, ArrayList<Integer> require) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onComboGroupSelectedListener = onComboGroupSelectedListener;
        this.groups = groups;
        this.require = require;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_combo_group);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        lp.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(lp);

        close = (MaterialIconView) findViewById(R.id.close);
        close.setOnClickListener(this);

        // The group list lives in the view with id printers in this layout.
        listView = (ListView) findViewById(R.id.printers);
        // The callback refers to content, which is assigned a few lines later. It only runs on a
        // click, after onCreate has finished.
        adapter = new SelectComboGroupAdapter(new SelectComboGroupAdapter.OnItemSelectedListener() {
            @Override
            public void selected() {
                content.setText(adapter.getSelectedGroupsName());
            }
        }, groups, require);
        listView.setAdapter(adapter);

        content = (TextView) findViewById(R.id.content);
        content.setSelected(true);
        // Shows the preset selections before any click.
        content.setText(adapter.getSelectedGroupsName());

        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ok:
                // A null listener is allowed; OK then only closes the dialog.
                if (onComboGroupSelectedListener != null)
                    onComboGroupSelectedListener.selected(adapter.getSelectedGroupsId(), adapter.getSelectedRequire());
                dismiss();
                break;
        }
    }

    public interface OnComboGroupSelectedListener {
        void selected(ArrayList<Integer> groupIds, ArrayList<Integer> requires);
    }
}
