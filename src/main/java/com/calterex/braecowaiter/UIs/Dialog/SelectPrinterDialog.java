/*
 * Lets the user tick printers in a dialog 90% of screen width and 80% of screen height, then hands
 * their ids to the caller as a JSON array. Each checkbox change re-reads the adapter. OK is
 * enabled only while at least one printer is checked, and the chosen remarks show in the content
 * line. OK rebuilds the id array when clicked and passes it to the listener, if there is one,
 * before dismissing. The close icon dismisses without a callback.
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

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONArray;

public class SelectPrinterDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private MaterialIconView close;

    private TextView ok;

    private ListView listView;

    private TextView selectedPrinters;

    private SelectPrinterAdapter adapter;

    private OnPrinterSelectedListener onPrinterSelectedListener;

    public interface OnPrinterSelectedListener {

        void selected(JSONArray printerIds);

    }

    public SelectPrinterDialog(Context context, OnPrinterSelectedListener onPrinterSelectedListener) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onPrinterSelectedListener = onPrinterSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_printer);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        wl.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(wl);


        close = (MaterialIconView) findViewById(R.id.close);
        close.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.printers);
        // The callback uses ok and selectedPrinters, which are looked up below. It only runs on a
        // checkbox change, after onCreate has returned.
        adapter = new SelectPrinterAdapter(new SelectPrinterAdapter.OnItemSelectedListener() {
            @Override
            public void selected() {
                // An empty id array means nothing is checked.
                if (adapter.getSelectedPrinterInJson().length() == 0) {
                    ok.setEnabled(false);
                } else {
                    ok.setEnabled(true);
                }
                selectedPrinters.setText(adapter.getSelectedPrinterInString());
            }
        });
        listView.setAdapter(adapter);

        selectedPrinters = (TextView) findViewById(R.id.content);
        selectedPrinters.setSelected(true);

        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        // Starts disabled because no printer is checked at first.
        ok.setEnabled(false);


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:
                dismiss();
                break;

            case R.id.ok:
                if (onPrinterSelectedListener != null) {
                    onPrinterSelectedListener.selected(adapter.getSelectedPrinterInJson());
                }
                dismiss();
                break;

        }

    }
}
