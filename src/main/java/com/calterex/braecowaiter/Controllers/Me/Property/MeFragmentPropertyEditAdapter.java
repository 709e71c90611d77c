/*
 * Renders each option of a PropertyInEdit as a row with its name, short price, and delete and
 * move-to-top buttons. The adapter never changes the data itself: every tap is passed by index to
 * OnPropertyContentActionListener. The listener's owner mutates the same PropertyInEdit and then
 * calls notifyDataSetChanged so the rows are rebuilt.
 */
package com.calterex.braecowaiter.Controllers.Me.Property;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.PropertyContent;
import com.calterex.braecowaiter.Model.PropertyInEdit;
import com.calterex.braecowaiter.R;

public class MeFragmentPropertyEditAdapter extends BaseAdapter {
    private OnPropertyContentActionListener onPropertyContentActionListener;

    private PropertyInEdit propertyInEdit;

    public MeFragmentPropertyEditAdapter(PropertyInEdit propertyInEdit, OnPropertyContentActionListener onPropertyContentActionListener) {
        this.propertyInEdit = propertyInEdit;
        this.onPropertyContentActionListener = onPropertyContentActionListener;
    }

    @Override
    public int getCount() {
        // Reads the shared object on each call, so changes made by the listener appear after a
        // refresh.
        return propertyInEdit.getContent().size();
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
        // Each call inflates a new row; convertView is not reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_fragment_property_content, null);
        PropertyContent propertyContent = propertyInEdit.getContent().get(position);
        View base = view.findViewById(R.id.base);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        ImageView top = (ImageView) view.findViewById(R.id.top);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setSelected(true);
        name.setText(propertyContent.getName());
        TextView price = (TextView) view.findViewById(R.id.price);
        price.setText(CalterexWaiterUtils.getShortPrice(propertyContent.getPrice()));

        // Tapping anywhere on the row asks the listener to edit this option.
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPropertyContentActionListener != null) onPropertyContentActionListener.edit(position);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPropertyContentActionListener != null) onPropertyContentActionListener.delete(position);
            }
        });

        // The first option is already at the top, so its button is greyed out and given no click
        // listener.
        if (position == 0) {
            top.setImageResource(R.drawable.icon_top_unable);
            top.setEnabled(false);
        } else {
            top.setImageResource(R.drawable.icon_top);
            top.setEnabled(true);
            // The listener reports the position this row was built for, so after a reorder the
            // list must be refreshed before indexes match again.
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPropertyContentActionListener != null) onPropertyContentActionListener.top(position);
                }
            });
        }

        return view;
    }

    public interface OnPropertyContentActionListener {
        void delete(int index);

        void top(int index);

        void edit(int index);
    }
}
