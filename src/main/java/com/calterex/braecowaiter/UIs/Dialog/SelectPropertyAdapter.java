/*
 * Lets the user pick one option per property group of a meal. propertySelected holds the chosen
 * option index for each row, and getView shows a group's options as tags and highlights that
 * index. A tap rewrites the index and calls report, which joins the chosen names and sums their
 * extra prices for the listener.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.Property;
import com.calterex.braecowaiter.Model.PropertyContent;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

/**
 * One row per property group of a meal, its options as tags; one option is chosen in each group,
 * the first at the start. Every choice, and the starting one, is reported with its summary and
 * the options' extra price.
 */
public class SelectPropertyAdapter extends BaseAdapter {

    private OnTagClickListener onTagClickListener;
    private Meal meal;
    /**
     * Java zero-fills the array, so every group starts on option 0; its length, taken once here,
     * is the row count.
     */
    private int[] propertySelected;

    public SelectPropertyAdapter(OnTagClickListener onTagClickListener, Meal meal) {
        this.onTagClickListener = onTagClickListener;
        this.meal = meal;
        this.propertySelected = new int[meal.getGroups().size()];
        // The listener is called before the constructor returns, so it cannot yet use the caller's
        // reference to this adapter.
        report();
    }

    @Override
    public int getCount() {
        return propertySelected.length;
    }

    @Override
    public Object getItem(int position) {
        return getProperty(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are fully rebound below (name, tags, highlight and click listener), so
            // nothing from another position survives.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_property, parent, false);
        }
        Property property = getProperty(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(property.getName());

        final ArrayList<String> labels = new ArrayList<>();
        for (PropertyContent content : property.getContent()) {
            labels.add(content.getPrice() == 0 ? content.getName() : content.getName() + " +" + CalterexWaiterUtils.getShortPrice(content.getPrice()));
        }
        final TagGroup tags = (TagGroup) convertView.findViewById(R.id.tags);
        tags.setTags(labels);
        // Must follow setTags, since mark walks the tag views that setTags creates.
        mark(tags, propertySelected[position]);
        tags.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // The tapped label text is mapped back to its option index; with two identical
                // labels the first one's index is taken.
                propertySelected[position] = labels.indexOf(tag);
                mark(tags, propertySelected[position]);
                report();
            }
        });
        return convertView;
    }

    private Property getProperty(int position) {
        return CalterexWaiterApplication.properties.get(meal.getGroups().get(position));
    }

    private void mark(TagGroup tags, int selected) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (i == selected) {
                tags.getChildAt(i).setBackgroundResource(R.drawable.shape_property_selected);
            } else {
                tags.getChildAt(i).setBackground(null);
            }
        }
    }

    private void report() {
        StringBuilder names = new StringBuilder();
        double price = 0;
        // Take two groups with selections {0, 2} whose chosen options are priced 0 and 3: the two
        // names are joined by the separator and the price is 3. With no groups the result is an
        // empty string and 0.
        for (int i = 0; i < propertySelected.length; i++) {
            PropertyContent content = getProperty(i).getContent().get(propertySelected[i]);
            names.append(i == 0 ? "" : "、").append(content.getName());
            price += content.getPrice();
        }
        // The adapter's own array is passed, not a copy.
        onTagClickListener.OnTagClick(propertySelected, names.toString(), price);
    }

    public interface OnTagClickListener {
        void OnTagClick(int[] propertySelected, String selectedPropertiesString, double propertiesPrice);
    }
}
