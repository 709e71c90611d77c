/*
 * Lists every combo group in CalterexWaiterApplication.combos with minus and plus controls and
 * tracks how many portions each group requires. The counts live in selected, which runs parallel
 * to groups; groups is filled in the map's iteration order. A count of 0 means the group is not
 * included, a positive n means choose n, and -1 means any number. The constructor seeds the counts
 * from the caller's parallel id and require lists, and the click handlers change them and notify
 * the listener. The three getters turn the counts back into parallel lists, in the same order.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Group;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SelectComboGroupAdapter extends BaseAdapter {

    public interface OnItemSelectedListener {
        void selected();
    }

    private OnItemSelectedListener onItemSelectedListener;
    private int[] selected;
    private ArrayList<Group> groups;

    public SelectComboGroupAdapter(OnItemSelectedListener onItemSelectedListener, ArrayList<Integer> groups, ArrayList<Integer> require) {
        this.onItemSelectedListener = onItemSelectedListener;
        // One slot per entry in combos, in the same order as groups built below.
        selected = new int[CalterexWaiterApplication.combos.size()];
        for (int i = 0; i < selected.length; i++)
            selected[i] = 0;
        this.groups = new ArrayList<>();
        for (Group g : CalterexWaiterApplication.combos.values()) {
            this.groups.add(g);
        }
        // Copies each preset onto the matching group's position: a require of 0 is stored as -1
        // ("any"), other values are kept as they are. For example, ids [7] with require [0] mark
        // the group with id 7 as -1. Ids not found in combos are skipped. require must be at least
        // as long as groups.
        for (int j = 0; j < groups.size(); j++) {
            for (int i = 0; i < this.groups.size(); i++) {
                if (this.groups.get(i).getId() == groups.get(j)) {
                    if (require.get(j) == 0)
                        selected[i] = -1;
                    else
                        selected[i] = require.get(j);
                    break;
                }
            }
        }
    }

    /**
     * Joins included groups with "、" as name(任选) or name(选n份). For example, A=2, B=0, C=-1 gives
     * "A(选2份)、C(任选)". Returns an empty string when no group is included.
     */
    public String getSelectedGroupsName() {
        StringBuilder builder = new StringBuilder("");
        boolean first = true;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] != 0) {
                if (!first)
                    builder.append("、");
                builder.append(groups.get(i).getName())
                        .append("(")
                        .append(selected[i] == -1 ? "任选" : "选" + selected[i] + "份")
                        .append(")");
                first = false;
            }
        }
        return builder.toString();
    }

    public ArrayList<Integer> getSelectedGroupsId() {
        ArrayList<Integer> res = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] != 0)
                res.add(groups.get(i).getId());
        }
        return res;
    }

    /**
     * Reverses the constructor's mapping by turning -1 back into 0, and keeps the same order as
     * getSelectedGroupsId, so the two lists line up.
     */
    public ArrayList<Integer> getSelectedRequire() {
        ArrayList<Integer> res = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] != 0)
                res.add(selected[i] == -1 ? 0 : selected[i]);
        }
        return res;
    }

    @Override
    public int getCount() {
        return CalterexWaiterApplication.combos.size();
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
        // A new row is inflated every time; the counts survive because they live in selected, not
        // in the views.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_group, null);
        TextView textView = (TextView) view.findViewById(R.id.name);
        final ImageView minus = ((ImageView) view.findViewById(R.id.minus));
        final AutofitTextView num = ((AutofitTextView) view.findViewById(R.id.num));
        ImageView add = ((ImageView) view.findViewById(R.id.add));

        String remark = groups.get(position).getRemark();
        // The remark, when present, is appended directly after the name with no separator.
        textView.setText(groups.get(position).getName() + (CalterexWaiterUtils.notNull(remark) ? remark : ""));

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at -1, so repeated presses go 2 → 1 → 0 → -1 ("any") and then stay
                // there.
                if (selected[position] != -1)
                    selected[position]--;
                setNum(num, minus, position);
                onItemSelectedListener.selected();

            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound, and from -1 it goes back to 0 (not included).
                selected[position]++;
                setNum(num, minus, position);
                onItemSelectedListener.selected();
            }
        });

        setNum(num, minus, position);

        return view;
    }

    /**
     * Refreshes one row's label and minus icon from its count; it is called after every change and
     * when the row is built.
     */
    private void setNum(AutofitTextView num, ImageView minus, int position) {
        if (selected[position] == -1)
            num.setText("任选");
        else
            num.setText(String.valueOf(selected[position]));

        // At 0 the minus control shows calterex_logo instead of icon_minus, but a press still
        // moves the count to -1.
        if (selected[position] == 0)
            minus.setImageResource(R.drawable.calterex_logo);
        else
            minus.setImageResource(R.drawable.icon_minus);
    }
}
