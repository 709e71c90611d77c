/*
 * Supplies the rows of a category-picking list, optionally headed by an "all categories" row, and
 * remembers which row is checked. List positions are mapped to category indexes: when showAll is
 * true, position 0 maps to index -1 and position p maps to categories index p-1. The selected
 * field and the listener both use that index, not the list position. A click checks its own row,
 * stores the index and reports it. The owner must then call notifyDataSetChanged so that the
 * previously checked row redraws unchecked, because the adapter does not do this itself.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.R;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectCategoryAdapter extends BaseAdapter {

    public interface OnItemSelectedListener {
        void selected(int index);
    }

    private OnItemSelectedListener onItemSelectedListener;
    private ArrayList<Category> categories;
    /**
     * Query suffix appended to each picture URL. The pixel sizes come from dp2px(30) and are
     * computed once, when the class loads.
     */
    private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(30) + "/h/" +
            CalterexWaiterUtils.dp2px(30);
    private boolean showAll;
    /**
     * -1 already means the "all" row, so -2 means nothing is checked; it stays -2 when categoryId
     * matches no category.
     */
    private int selected = -2;

    public class SelectCategoryViewHolder {
        public View base, divider;
        public TextView name;
        public PorterImageView image;
        public CheckBox check;
    }

    public SelectCategoryAdapter(OnItemSelectedListener onItemSelectedListener, ArrayList<Category> categories, boolean showAll, int categoryId) {
        this.onItemSelectedListener = onItemSelectedListener;
        this.categories = categories;
        this.showAll = showAll;

        // Picks the first category whose id equals categoryId; later duplicates are ignored.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == categoryId) {
                selected = i;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // One extra row when showAll is true; for example, 5 categories give 6 rows.
        return categories.size() + (showAll ? 1 : 0);
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are exposed; callers get the chosen row only as an index through
        // the listener.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {

        final int index;

        // Example with showAll: position 0 gives -1 (the "all" row) and position 3 gives
        // categories index 2.
        if (showAll)
            index = i - 1;
        else
            index = i;

        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout defaults; the holder stored as the tag is never read back.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_category, null);
        final SelectCategoryViewHolder holder = new SelectCategoryViewHolder();
        holder.base = view.findViewById(R.id.base);
        holder.image = (PorterImageView) view.findViewById(R.id.image);
        holder.name = (TextView) view.findViewById(R.id.category);
        holder.check = (CheckBox) view.findViewById(R.id.check);
        holder.divider = view.findViewById(R.id.divider);
        view.setTag(holder);

        if (showAll && i == 0) {
            holder.image.setImageResource(R.drawable.calterex_logo);
            holder.name.setText("所有品类");

            // The check mark is derived from selected on every redraw, which is how the other rows
            // clear after notifyDataSetChanged.
            if (selected == index)
                holder.check.setChecked(true);
            else
                holder.check.setChecked(false);

            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this row's box is checked here; the old row keeps its tick until the
                    // list redraws.
                    holder.check.setChecked(true);
                    selected = index;
                    onItemSelectedListener.selected(index);
                }
            });
        }
        else {
            // Loads the picture with the size suffix, shows empty_meal while it loads or if it
            // fails, and resizes it to an 80 dp square.
            Picasso.with(parent.getContext()).load(categories.get(index).getPicture() + SIZE).
                    placeholder(R.drawable.empty_meal).
                    error(R.drawable.empty_meal).
                    resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80)).
                    into(holder.image);
            holder.name.setText(categories.get(index).getName());

            if (selected == index)
                holder.check.setChecked(true);
            else
                holder.check.setChecked(false);

            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.check.setChecked(true);
                    selected = index;
                    onItemSelectedListener.selected(index);
                }
            });
        }

        // getCount includes the extra "all" row, so the divider is hidden under the true last row
        // in both modes.
        if (i == getCount() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        return view;
    }
}
