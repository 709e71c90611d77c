/*
 * Lists the sub-meals of one option group of the set; the group index is fixed when the adapter is
 * built. All data is read from SetCart. Each row shows an image, name, tag, price, the
 * undiscounted price when a discount applies, a qi text, and minus, count and plus controls. Plus
 * refuses to add when the group is full. Otherwise it adds directly for sub-meals with no choice,
 * or opens SelectPropertyDialog, and minus removes one. After every add or remove, SetCart returns
 * a pair: element 0 goes to the listener and element 1 is this row's new count.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MealInCart;
import com.calterex.braecowaiter.Model.SetCart;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.Dialog.SelectPropertyDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import me.grantland.widget.AutofitTextView;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class ServiceMenuFragmentSetSubAdapter extends BaseAdapter {

    private int groupPosition;
    /**
     * Static, so the image-size query is built once from the first context and then shared by
     * every instance. It asks for an 80dp square. For example, if 80dp converts to 240 px, the
     * suffix is "?imageView2/1/w/240/h/240", appended to each picture URL.
     */
    private static String size = null;

    private OnSubMealSelectedListener onSubMealSelectedListener;

    public ServiceMenuFragmentSetSubAdapter(int groupPosition, OnSubMealSelectedListener onSubMealSelectedListener) {
        this.groupPosition = groupPosition;
        this.onSubMealSelectedListener = onSubMealSelectedListener;
    }

    @Override
    public int getCount() {
        return SetCart.getInstance().getSubMealNumberForAGroup(groupPosition);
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SetSubAdapterViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_combo_select_sub, null);
            viewHolder = new SetSubAdapterViewHolder();
            viewHolder.dividerCover = convertView.findViewById(R.id.divider_cover);
            viewHolder.base = (RelativeLayout) convertView.findViewById(R.id.base_ly);
            viewHolder.image = (PorterShapeImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tag = (AutofitTextView) convertView.findViewById(R.id.new_tags);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.qi = (TextView) convertView.findViewById(R.id.qi);

            viewHolder.original = (FrameLayout) convertView.findViewById(R.id.original);
            viewHolder.originalPrice = (AutofitTextView) convertView.findViewById(R.id.original_price);

            viewHolder.minus = (MaterialIconView) convertView.findViewById(R.id.minus);
            viewHolder.num = (AutofitTextView) convertView.findViewById(R.id.num);
            viewHolder.plus = (MaterialIconView) convertView.findViewById(R.id.plus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SetSubAdapterViewHolder) convertView.getTag();
        }

        // A discount of 1.0 means no discount. The group type and discount are also handed to
        // SelectPropertyDialog.
        final double discount = SetCart.getInstance().getDiscountForAGroup(groupPosition);
        final Meal subMeal = SetCart.getInstance().getSubMealsForAGroup(groupPosition).get(position);
        final GroupType groupType = SetCart.getInstance().getGroupType(groupPosition);

        if (size == null) {
            size = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80f, parent.getContext()) + "/h/" + CalterexWaiterUtils.dp2px(80f, parent.getContext());
        }

        // Only the first row shows the divider cover.
        if (position == 0) {
            viewHolder.dividerCover.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerCover.setVisibility(View.GONE);
        }
        Picasso.with(parent.getContext())
                .load(subMeal.getPicture() + size)
                .placeholder(R.drawable.default_200_200)
                .error(R.drawable.default_200_200)
                .into(viewHolder.image);
        viewHolder.name.setText(subMeal.getCName());
        // INVISIBLE rather than GONE, so rows without a tag keep the same layout.
        if (CalterexWaiterUtils.notNull(subMeal.getTag())) {
            viewHolder.tag.setVisibility(View.VISIBLE);
            viewHolder.tag.setText(subMeal.getTag());
        } else {
            viewHolder.tag.setVisibility(View.INVISIBLE);
        }


        // A static set shows the sub-meal's minimum property price as a "+" surcharge. Otherwise a
        // static-combo group shows the group price on every row, and any other group shows the
        // discounted price. For example, a price of 20 with a discount of 0.8 shows 16.
        if (SetCart.getInstance().isStatic()) {
            viewHolder.price.setText("+" + CalterexWaiterUtils.getShortPrice(subMeal.getMinPropertyPrice()));
        } else {
            if (GroupType.STATIC_COMBO.equals(groupType)) {
                viewHolder.price.setText(CalterexWaiterUtils.getShortPrice(SetCart.getInstance().getGroupPrice(groupPosition)));
            } else {
                viewHolder.price.setText(CalterexWaiterUtils.getShortPrice(subMeal.getPrice() * discount));
            }
        }
        // Exact comparison with 1.0. The undiscounted price appears whenever the discount differs
        // at all.
        if (discount == 1.0) {
            viewHolder.original.setVisibility(View.GONE);
        } else {
            viewHolder.original.setVisibility(View.VISIBLE);
            viewHolder.originalPrice.setText(CalterexWaiterUtils.getShortPrice(subMeal.getPrice()));
        }
        viewHolder.qi.setText(subMeal.getQi());

        // How many of this sub-meal the group currently holds. At zero, minus and the count are
        // hidden and minus is also disabled.
        int number = SetCart.getInstance().getCurrentSubMealNumberForASubMeal(groupPosition, position);
        if (number == 0) {
            viewHolder.minus.setVisibility(View.INVISIBLE);
            viewHolder.minus.setEnabled(false);
            viewHolder.num.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.minus.setVisibility(View.VISIBLE);
            viewHolder.minus.setEnabled(true);
            viewHolder.num.setVisibility(View.VISIBLE);
            viewHolder.num.setText(String.valueOf(number));
        }

        final SetSubAdapterViewHolder holder = viewHolder;
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Element 1 is this sub-meal's remaining count and element 0 is passed up as the
                // row adapter's num.
                int[] size = SetCart.getInstance().deleteSubMealInSetMenu(groupPosition, position);
                holder.num.setText(String.valueOf(size[1]));
                onSubMealSelectedListener.selected(size[0]);
                // When the count reaches zero, minus is disabled before the fade-out starts, so
                // taps during the 700 ms animation remove nothing more.
                if (size[1] == 0) {
                    holder.minus.setEnabled(false);
                    YoYo.with(Techniques.FadeOutRight).duration(700).playOn(holder.minus);
                    YoYo.with(Techniques.FadeOutRight).duration(700).playOn(holder.num);
                }
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full group gets a dialog naming it, and nothing is added.
                if (SetCart.getInstance().isFull(groupPosition)) {
                    new MaterialDialog.Builder(parent.getContext())
                            .title("选项组已满")
                            .content(SetCart.getInstance().getGroupName(groupPosition) + " 已选满")
                            .positiveText("确认")
                            .show();
                } else {
                    if (subMeal.isNoChoice()) {
                        // A sub-meal with no choice skips the dialog. It is added with one zero
                        // entry per property group.
                        int[] propert = new int[subMeal.getGroups().size()];
                        for (int i = 0; i < propert.length; i++) {
                            propert[i] = 0;
                        }
                        int[] size = SetCart.getInstance().addSubMealInSetMenu(groupPosition, position, new MealInCart(subMeal, propert, true));
                        animationForAddMeal(holder.minus, holder.num, holder.plus, parent.getContext(), size[1]);
                        onSubMealSelectedListener.selected(size[0]);
                    } else {
                        // The dialog's callback adds the chosen MealInCart through the same
                        // SetCart call and updates the row the same way as the direct path.
                        new SelectPropertyDialog(parent.getContext(), subMeal, true, groupType, discount, -1, new SelectPropertyDialog.OnMealSelectedListener() {
                            @Override
                            public void selected(MealInCart mealInCart) {
                                int[] size = SetCart.getInstance().addSubMealInSetMenu(groupPosition, position, mealInCart);
                                animationForAddMeal(holder.minus, holder.num, holder.plus, parent.getContext(), size[1]);
                                onSubMealSelectedListener.selected(size[0]);
                            }
                        }).show();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * The controls are revealed with a bounce only when the count becomes 1; the count text is
     * always updated. For example, 0→1 shows minus and the count, while 1→2 only changes the text.
     */
    private void animationForAddMeal(MaterialIconView minus, AutofitTextView numText, MaterialIconView plus, Context context, int num) {
        if (num == 1) {
            minus.setVisibility(View.VISIBLE);
            numText.setVisibility(View.VISIBLE);
            minus.setEnabled(true);
            YoYo.with(Techniques.BounceInRight).duration(700).playOn(minus);
            YoYo.with(Techniques.BounceInRight).duration(700).playOn(numText);
        }
        numText.setText(String.valueOf(num));
    }

    public interface OnSubMealSelectedListener {
        /**
         * size receives element 0 of SetCart's add or remove result.
         */
        void selected(int size);
    }

    private class SetSubAdapterViewHolder {
        public View dividerCover;
        public RelativeLayout base;
        public PorterShapeImageView image;
        public TextView name;
        public TextView tags;
        public AutofitTextView tag;
        public TextView price;
        public TextView qi;
        public FrameLayout original;
        public AutofitTextView originalPrice;
        public MaterialIconView minus;
        public AutofitTextView num;
        public MaterialIconView plus;
    }
}
