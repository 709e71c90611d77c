/*
 * Shows each entry of CalterexWaiterApplication.printers as a checkbox row and tracks which rows
 * are checked by list index. A row tap toggles its checkbox. The checkbox's change listener then
 * writes the new state into selected and notifies the owner. The owner can read the current choice
 * as a joined remark string or as a JSON array of printer ids. Both readers walk the same index
 * order, so their outputs line up.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Checkbox list over CalterexWaiterApplication.printers, with checked state kept by list index in
 * selected.
 */
public class SelectPrinterAdapter extends BaseAdapter {

    /**
     * Sized once from the printer count at construction, so the printers list must keep that size
     * while this adapter is in use.
     */
    private boolean []selected;

    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {

        void selected();

    }

    public SelectPrinterAdapter(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        selected = new boolean[CalterexWaiterApplication.printers.size()];
        for (int i = 0;i < selected.length;++i) {
            selected[i] = false;
        }
    }

    /**
     * Joins the remarks of checked printers with "、" and adds a separator only once some text
     * exists. Checked remarks A and C give "A、C"; with none checked the result is an empty string.
     */
    public String getSelectedPrinterInString() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0;i < getCount();++i) {
            if (true == selected[i]) {
                if (! "".equals(stringBuilder.toString())) {
                    stringBuilder.append("、");
                }
                stringBuilder.append(CalterexWaiterApplication.printers.get(i).getRemark());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Collects the ids of checked printers in list order at consecutive indices: selected
     * {true,false,true} gives [id0, id2]. On a JSONException it returns the ids gathered so far.
     */
    public JSONArray getSelectedPrinterInJson() {
        JSONArray result = new JSONArray();
        int top = 0;
        for (int i = 0;i < getCount();++i) {
            try {
                if (true == selected[i]) {
                    result.put(top++,CalterexWaiterApplication.printers.get(i).getId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return CalterexWaiterApplication.printers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, and the recycled view is ignored.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_printer,null);
        TextView printer = (TextView) v.findViewById(R.id.printer);
        View base = v.findViewById(R.id.base);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.printer_check);

        printer.setText(CalterexWaiterApplication.printers.get(position).getRemark());
        // The saved state is applied before the change listener is attached, so binding a row does
        // not fire the callback.
        checkBox.setChecked(selected[position]);
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle goes through the checkbox, so a tap on the row and a tap on the box
                // both reach the listener below.
                checkBox.toggle();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                selected[position] = checkBox.isChecked();
                onItemSelectedListener.selected();
            }
        });

        return v;
    }
}
