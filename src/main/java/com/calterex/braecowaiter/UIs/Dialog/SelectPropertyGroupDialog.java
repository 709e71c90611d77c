/*
 * Shows a dialog 90% of the screen wide and 80% tall that lists properties through
 * SelectPropertyGroupAdapter, with the given group ids pre-checked. A text line mirrors the
 * checked names as boxes change. The ok button hands the checked ids to the listener and closes
 * the dialog, while close dismisses without reporting anything.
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
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectPropertyGroupDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private MaterialIconView close;
    private ListView listView;
    private SelectPropertyGroupAdapter adapter;
    private TextView selectedProperties;
    private TextView ok;

    private OnPropertyGroupSelectedListener onPropertyGroupSelectedListener;
    /**
     * Ids that the adapter pre-checks when it is built in onCreate.
     */
    private ArrayList<Integer> groups;
    public interface OnPropertyGroupSelectedListener {
        void selected(ArrayList<Integer> properties);
    }

    public SelectPropertyGroupDialog(Context context, OnPropertyGroupSelectedListener onPropertyGroupSelectedListener, ArrayList<Integer> groups) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onPropertyGroupSelectedListener = onPropertyGroupSelectedListener;
        this.groups = groups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_select_property_group);

        // 设置LayoutParams
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a screen 1920 pixels tall gives a height of 1536; the int cast truncates
        // any fraction.
        params.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);

        // 获取控件
        close = (MaterialIconView) this.findViewById(R.id.close);
        close.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.printers);
        // This callback runs only on a checkbox change, which happens after onCreate has assigned
        // selectedProperties below.
        adapter = new SelectPropertyGroupAdapter(new SelectPropertyGroupAdapter.OnItemSelectedListener() {
            @Override
            public void selected(Property property) {
                selectedProperties.setText(adapter.getSelectedPropertiesName());
            }
        }, groups);
        listView.setAdapter(adapter);
        selectedProperties = (TextView) findViewById(R.id.content);
        selectedProperties.setSelected(true);
        // Needed for the initial text, because pre-checking in the adapter constructor fires no
        // callback.
        selectedProperties.setText(adapter.getSelectedPropertiesName());
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ok:
                // A null listener is allowed: the dialog still closes, and nothing is reported.
                if (onPropertyGroupSelectedListener != null) {
                    onPropertyGroupSelectedListener.selected(adapter.getSelectedPropertiesId());
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
