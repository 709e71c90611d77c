/*
 * Lists every property in the application-wide property map as a checkable row, keeping checked
 * state in a boolean array indexed in parallel with a list copied from that map. The constructor
 * pre-checks the rows whose ids appear in the given group id list. Each checkbox change writes
 * back into the array and passes that row's property to the listener. Callers read the current
 * choice either as a joined name string or as an id list, both in list order.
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
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

public class SelectPropertyGroupAdapter extends BaseAdapter {

    /**
     * Checked flag per row: selected[i] belongs to properties.get(i).
     */
    private boolean[] selected;
    private ArrayList<Property> properties;

    private OnItemSelectedListener onItemSelectedListener;
    public interface OnItemSelectedListener {
        void selected(Property property);
    }

    public SelectPropertyGroupAdapter(OnItemSelectedListener onItemSelectedListener, ArrayList<Integer> groups) {
        this.onItemSelectedListener = onItemSelectedListener;
        // Sized from the same map that the list below copies, so there is one slot per property.
        selected = new boolean[CalterexWaiterApplication.properties.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        properties = new ArrayList<>();
        // Row order follows the map's values() iteration, and the names and ids returned later
        // come out in this order.
        for (Property p : CalterexWaiterApplication.properties.values()) {
            properties.add(p);
        }
        // Each requested id checks the first row with a matching id; ids with no matching property
        // are skipped, and a duplicate id just checks the same row again.
        for (Integer id : groups) {
            for (int i = 0; i < properties.size(); i++) {
                if (properties.get(i).getId() == id) {
                    selected[i] = true;
                    break;
                }
            }
        }
    }

    /**
     * Puts "、" only between names, so checked rows A and C give "A、C"; with nothing checked the
     * result is an empty string.
     */
    public String getSelectedPropertiesName() {
        StringBuilder sb = new StringBuilder("");
        boolean first = true;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (!first) {
                    sb.append("、");
                }
                sb.append(properties.get(i).getName());
                first = false;
            }
        }
        return sb.toString();
    }

    /**
     * The local list shadows the field, hence this.properties below; returns an empty list when no
     * row is checked.
     */
    public ArrayList<Integer> getSelectedPropertiesId() {
        ArrayList<Integer> properties = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                properties.add(this.properties.get(i).getId());
            }
        }
        return properties;
    }

    @Override
    public int getCount() {
        return CalterexWaiterApplication.properties.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call rather than reusing convertView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_property, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView remark = (TextView) view.findViewById(R.id.remark);
        View base = view.findViewById(R.id.base);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
        name.setText(properties.get(position).getName());
        String tmpRemark = properties.get(position).getRemark();
        // When CalterexWaiterUtils.notNull rejects the remark, the row shows an empty remark
        // instead.
        if (!CalterexWaiterUtils.notNull(tmpRemark)) {
            tmpRemark = "";
        }
        remark.setText(tmpRemark);
        // Tapping anywhere on the row toggles the box, which in turn fires the change listener set
        // below.
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
        // Restoring the state before the listener is attached means a redraw does not report a
        // change.
        checkBox.setChecked(selected[position]);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selected[position] = checkBox.isChecked();
                onItemSelectedListener.selected(properties.get(position));
            }
        });

        return view;
    }
}
