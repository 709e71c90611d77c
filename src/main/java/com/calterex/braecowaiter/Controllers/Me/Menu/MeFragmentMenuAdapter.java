/*
 * Feeds a PinnedSectionListView from the MenuEditor singleton, whose flat list mixes category
 * headers and meals in display order. Every call looks each position up in MenuEditor, so the
 * adapter keeps no copy of the menu and shows whatever MenuEditor holds at the next redraw. Header
 * rows show only a name. Meal rows show the name, price strings, coloured tags and an optional
 * original price. Taps on a meal row or on its edit button go to the OnMealListener given at
 * construction, identified by meal id.
 */
package com.calterex.braecowaiter.Controllers.Me.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MenuEditor;
import com.calterex.braecowaiter.R;
import com.hb.views.PinnedSectionListView;

import me.grantland.widget.AutofitTextView;

public class MeFragmentMenuAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * May be null. Both click handlers check it before calling, so taps are then ignored.
     */
    private OnMealListener onMealListener;

    public MeFragmentMenuAdapter(OnMealListener onMealListener) {
        this.onMealListener = onMealListener;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only rows whose type MenuEditor reports as 1 stay pinned while scrolling. Type values
        // must lie in 0..1 to match getViewTypeCount.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        return MenuEditor.getInstance().size();
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item objects or ids here, so callers read row data from MenuEditor by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return MenuEditor.getInstance().getItemViewType(position);
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        MenuAdapterViewHolder holder;
        if (view == null) {
            holder = new MenuAdapterViewHolder();
            // A recycled view is reused for any row of the same view type. This branch and the
            // bind below therefore assume MenuEditor's view type agrees with isCategory; otherwise
            // a header holder would reach the meal bind.
            if (MenuEditor.getInstance().isCategory(position)) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_section, null);
                // Header holders fill only name, and every other holder field stays null.
                holder.name = (TextView) view.findViewById(R.id.section);

            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_me_fragment_menu, null);
                holder.divider = view.findViewById(R.id.divider);
                holder.base = view.findViewById(R.id.base_ly);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.price = (TextView) view.findViewById(R.id.price);
                holder.qi = (TextView) view.findViewById(R.id.qi);
                holder.tag0 = (AutofitTextView) view.findViewById(R.id.tag_0);
                holder.tag1 = (AutofitTextView) view.findViewById(R.id.tag_1);
                holder.tag2 = (AutofitTextView) view.findViewById(R.id.tag_2);
                holder.tag3 = (AutofitTextView) view.findViewById(R.id.tag_3);
                holder.originalPrice = (AutofitTextView) view.findViewById(R.id.original_price);
                holder.original = (FrameLayout) view.findViewById(R.id.original);
                holder.edit = view.findViewById(R.id.edit);
            }
            view.setTag(holder);
        } else {
            holder = (MenuAdapterViewHolder) view.getTag();
        }

        if (MenuEditor.getInstance().isCategory(position)) {
            /**
             * 分栏
             */
            holder.name.setText(((Category) MenuEditor.getInstance().get(position)).getName());

        } else {
            /**
             * 菜品
             */
            final Meal m = (Meal) MenuEditor.getInstance().get(position);

            // The divider above a meal is hidden when the row just before it is a header, so the
            // first meal under each category sits flush against its header.
            if (MenuEditor.getInstance().isCategory(position - 1)) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.name.setText(m.getCName());

            // Slots fill from left to right in a fixed order: discount, custom tag, combo-only,
            // sold out. Discount and combo-only exclude each other, so at most three slots fill
            // and nextTag cannot run past the array.
            AutofitTextView[] tags = new AutofitTextView[]{
                    holder.tag0, holder.tag1, holder.tag2, holder.tag3
            };
            int nextTag = 0;

            //discount tag
            if (!DCType.NONE.equals(m.getDcType()) && !DCType.COMBO_ONLY.equals(m.getDcType())) {
                tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_dc_tag);
                tags[nextTag++].setText(m.getDcTag());
            }
            //tag
            if (CalterexWaiterUtils.notEmpty(m.getTag())) {
                tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_tag);
                tags[nextTag++].setText(m.getTag());
            }
            //combo only
            if (DCType.COMBO_ONLY.equals(m.getDcType())) {
                tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_combo_only_tag);
                tags[nextTag++].setText("仅套餐可点");
            }
            //sold out
            if (!m.isAble()) {
                tags[nextTag].setBackgroundResource(R.drawable.shape_rounded_rectangle_invisible_tag);
                tags[nextTag++].setText("售罄中");
            }
            //hide unused tags
            for (int i = 0; i < 4; i++) {
                if (i < nextTag) {
                    tags[i].setVisibility(View.VISIBLE);
                } else {
                    tags[i].setVisibility(View.INVISIBLE);
                }
            }
            holder.price.setText(m.getPriceString());
            holder.qi.setText(m.getQi());
            // When the meal does not call for it, GONE removes the original-price frame from the
            // layout entirely.
            if (m.showOriginalPrice()) {
                holder.original.setVisibility(View.VISIBLE);
                holder.originalPrice.setText(m.getOriginalPrice());
            } else {
                holder.original.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind so that a recycled row reports the id of the
            // meal it now shows, which is captured in m.
            holder.base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMealListener != null) {
                        onMealListener.onMealBaseClick(m.getId());
                    }
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onMealListener != null) {
                        onMealListener.onMealEdit(m.getId());
                    }
                }
            });
        }
        return view;
    }

    /**
     * One holder type serves both row kinds. It is attached with setTag and read back when a view
     * is reused.
     */
    private class MenuAdapterViewHolder {
        public View divider;
        public View base;
        public TextView name;
        public TextView price;
        public TextView qi;
        public AutofitTextView tag0;
        public AutofitTextView tag1;
        public AutofitTextView tag2;
        public AutofitTextView tag3;
        public AutofitTextView originalPrice;
        public FrameLayout original;
        public View edit;
    }

    /**
     * Both callbacks receive the meal id, not the list position.
     */
    public interface OnMealListener {
        public void onMealBaseClick(int id);

        public void onMealEdit(int id);
    }
}
