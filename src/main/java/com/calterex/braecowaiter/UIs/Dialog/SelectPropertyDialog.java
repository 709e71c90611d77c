/*
 * Lets the user pick properties for one meal and returns the result as a MealInCart. The adapter
 * reports each tag change through OnTagClick, which keeps the selected property array and updates
 * the summary line and the price line. OK builds a MealInCart from the meal, the last reported
 * selection and inSet. When the meal is not part of a set, OK also adds a category id looked up
 * from position. It then passes the result to the listener, if there is one, and dismisses. The
 * close icon dismisses without a callback.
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
import com.calterex.braecowaiter.Enums.GroupType;
import com.calterex.braecowaiter.Enums.MealType;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MealInCart;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.R;

import me.grantland.widget.AutofitTextView;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectPropertyDialog extends Dialog implements View.OnClickListener, SelectPropertyAdapter.OnTagClickListener {

    private Context context;

    private Meal meal;

    private boolean inSet;

    /**
     * Null outside a combo. Together with the meal type, it decides whether the price line shows a
     * full price or only the added property cost.
     */
    private GroupType comboType;

    private double discount;

    /**
     * Used only to look up the category id when inSet is false.
     */
    private int position;

    private MaterialIconView close;

    private AutofitTextView title;

    private TextView selectedProperties;

    private TextView price;

    private TextView ok;

    private ListView listView;

    private SelectPropertyAdapter adapter;

    /**
     * The last array reported by OnTagClick; it stays null if the adapter has not called it.
     */
    private int []propertySelected;

    private OnMealSelectedListener onMealSelectedListener;

    public interface OnMealSelectedListener {

        void selected(MealInCart mealInCart);

    }

    public SelectPropertyDialog(Context context, Meal meal, boolean inSet, GroupType comboType, double discount, int position, OnMealSelectedListener onMealSelectedListener) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.meal = meal;
        this.inSet = inSet;
        this.comboType = comboType;
        this.discount = discount;
        this.position = position;
        this.onMealSelectedListener = onMealSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_property);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        wl.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(wl);

        title = (AutofitTextView) findViewById(R.id.title);
        title.setText(meal.getCName());

        close = (MaterialIconView) findViewById(R.id.close);
        close.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.property);

        selectedProperties = (TextView) findViewById(R.id.content);
        selectedProperties.setSelected(true);

        price = (TextView) findViewById(R.id.price);

        ok = (TextView) findViewById(R.id.ok);
        // Unlike the other pickers, OK is not disabled here, so it can be pressed before any tag
        // change.
        ok.setOnClickListener(this);

        // OnTagClick writes to selectedProperties and price, so those views are looked up before
        // the adapter that calls it is created.
        adapter = new SelectPropertyAdapter(this, meal);
        listView.setAdapter(adapter);


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:
                dismiss();
                break;

            case R.id.ok:
                if (onMealSelectedListener != null) {
                    MealInCart mealInCart = new MealInCart(meal,propertySelected, inSet);
                    // Items in a set are added without a category id.
                    if (! inSet) {
                        mealInCart.setCategoryId(Menu.getInstance().getCategoryIdFromMealPosition(position));
                    }
                    onMealSelectedListener.selected(mealInCart);
                }
                dismiss();
                break;

        }

    }

    @Override
    public void OnTagClick(int []propertySelected, String selectedPropertiesString, double propertiesPrice) {

        this.propertySelected = propertySelected;
        selectedProperties.setText(selectedPropertiesString);
        // Outside a combo, the full meal price is shown, computed from the property cost, inSet
        // and discount.
        if (comboType == null) {
            price.setText(meal.getPriceString(propertiesPrice, inSet, discount));
        } else {
            // In a combo, the full price shows only when the meal type is not STATIC and the combo
            // is not STATIC_COMBO. If either one is static, only the surcharge shows: a property
            // cost of 5 gives "+" followed by getShortPrice(5).
            if (! MealType.STATIC.equals(meal.getMealType()) && ! GroupType.STATIC_COMBO.equals(comboType)) {
                price.setText(meal.getPriceString(propertiesPrice, inSet, discount));
            } else {
                price.setText("+" + CalterexWaiterUtils.getShortPrice(propertiesPrice));
            }
        }

    }

}
