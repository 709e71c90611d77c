/*
 * The screen reads the Cart singleton directly for its list and totals, so it keeps no copy of the
 * meals. Taps on table and order go through chooseTable and order(). Both share one LoadingDialog
 * field and a task on the thread pool whose callbacks come back to this screen. The adapter's plus
 * and minus buttons change Cart and then call changed(), which either refreshes the list and
 * setTotals or closes the screen. The chosen table is kept only as an index into
 * CalterexWaiterApplication.tables, which selected() sets and order() reads back.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.GiveOrderState;
import com.calterex.braecowaiter.Enums.PayType;
import com.calterex.braecowaiter.Interfaces.OnGetTableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetOrderAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.MealInCart;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetTableAsyncTask;
import com.calterex.braecowaiter.Tasks.SetOrderAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectTableDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;

/**
 * The cart: its meals (sets with their sub-meals) with plus and minus, the totals, the table and
 * placing the order. A placed order empties the cart and has the menu reloaded.
 */
public class ServiceMenuFragmentCar extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener, SelectTableDialog.OnTableSelectedListener {

    private ListView listView;
    private CarAdapter adapter;
    private TextView tableText;
    private TextView sum;
    private TextView discountText;
    /**
     * -1 means no table has been picked yet; order() checks for it before sending anything.
     */
    private int tablePosition = -1;
    /**
     * Reused for both the table load and the order submit; each callback dismisses whichever
     * dialog was created last.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_menu_fragment_car);

        listView = (ListView) findView(R.id.list_view);
        adapter = new CarAdapter();
        listView.setAdapter(adapter);
        tableText = (TextView) findView(R.id.table_text);
        sum = (TextView) findView(R.id.sum);
        discountText = (TextView) findView(R.id.discount_text);

        findView(R.id.table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTable();
            }
        });
        findView(R.id.order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
        // Fills the total and discount line once at start, before any plus or minus, so they match
        // the cart as it was opened.
        setTotals();
    }

    /**
     * Tables are loaded once, the first time they are needed.
     */
    private void chooseTable() {
        if (CalterexWaiterApplication.tables != null) {
            // The current tablePosition, -1 when none is chosen, is handed to the dialog, which
            // reports its pick back through selected().
            new SelectTableDialog(mContext, this, tablePosition).show();
            return;
        }
        loadingDialog = new LoadingDialog(mContext, null, false, "载入中", "正在获取餐桌……").showDialog();
        new GetTableAsyncTask(new OnGetTableAsyncTaskListener() {
            @Override
            public void success() {
                loadingDialog.dismiss();
                // Re-enters chooseTable, which shows the dialog straight away if the task has
                // filled the shared table list.
                chooseTable();
            }

            @Override
            public void fail(String errmsg) {
                loadingDialog.dismiss();
                CalterexWaiterUtils.showMessageDialog(mContext, "获取餐桌失败", errmsg, "确定");
            }

            @Override
            public void signOut() {
                loadingDialog.dismiss();
                // A sign-out reply sends the waiter to login instead of showing an error.
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void selected(int tablePosition) {
        this.tablePosition = tablePosition;
        // The position indexes the same shared list that order() later reads the table id from.
        tableText.setText(CalterexWaiterApplication.tables.get(tablePosition).getName());
    }

    private void order() {
        // With no table yet, e.g. tablePosition -1, nothing is sent; the table chooser opens and
        // the waiter must tap order again.
        if (tablePosition == -1) {
            CalterexWaiterUtils.showToast("请先选择餐桌");
            chooseTable();
            return;
        }
        loadingDialog = new LoadingDialog(mContext, null, false, "下单中", "正在提交订单……").showDialog();
        new SetOrderAsyncTask(new OnSetOrderAsyncTaskListener() {
            @Override
            public void success(String out_trade_no, PayType payType) {
                loadingDialog.dismiss();
                // Emptied only on success, so a failed order leaves the cart intact for a retry.
                Cart.getInstance().clear();
                CalterexWaiterApplication.giveOrderState = GiveOrderState.NEED_REFRESH;
                CalterexWaiterApplication.JUST_GIVE_ORDER = true;
                CalterexWaiterUtils.showToast("下单成功（" + payType + "），订单号 " + out_trade_no);
                // Closing returns to the menu screen, which the flags set just above are for.
                finish();
            }

            @Override
            public void fail(String errmsg) {
                loadingDialog.dismiss();
                CalterexWaiterUtils.showMessageDialog(mContext, "下单失败", errmsg, "确定");
            }

            @Override
            public void signOut() {
                loadingDialog.dismiss();
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }, CalterexWaiterApplication.tables.get(tablePosition).getId(), Cart.getInstance().getContentString())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * getPrice() recomputes the half, sale and discount amounts, so it runs first.
     */
    private void setTotals() {
        sum.setText(CalterexWaiterUtils.getShortPrice(Cart.getInstance().getPrice()));
        double half = Cart.getInstance().getHalf();
        double sale = Cart.getInstance().getSale();
        double discount = Cart.getInstance().getDiscount();
        // Example: half 5, sale 0, discount 2 gives a line with the total of 7, then the half and
        // discount parts; the zero sale part is left out. With no discount for the waiter the line
        // is hidden whatever the amounts.
        if (Waiter.getInstance().isOrderHasDiscount() && half + sale + discount > 0) {
            discountText.setVisibility(View.VISIBLE);
            discountText.setText("已优惠 ¥" + CalterexWaiterUtils.getShortPrice(half + sale + discount)
                    + (half > 0 ? "  第二份半价 -" + CalterexWaiterUtils.getShortPrice(half) : "")
                    + (sale > 0 ? "  立减 -" + CalterexWaiterUtils.getShortPrice(sale) : "")
                    + (discount > 0 ? "  折扣 -" + CalterexWaiterUtils.getShortPrice(discount) : ""));
        } else {
            discountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickTitleBack() {
        finish();
    }

    @Override
    public void clickTitleEdit() {
    }

    @Override
    public void doubleClickTitle() {
        // A double tap on the title scrolls the cart back to its first meal.
        listView.smoothScrollToPosition(0);
    }

    private class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items are read live from Cart, so notifyDataSetChanged alone shows a
            // change.
            return Cart.getInstance().cartSize();
        }

        @Override
        public Object getItem(int position) {
            return Cart.getInstance().getMealInCart(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row is reused as is; every text, visibility and listener is set again
            // below, so nothing from its last meal is left.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_meal, parent, false);
            }
            final MealInCart meal = Cart.getInstance().getMealInCart(position);
            ((TextView) view.findViewById(R.id.name)).setText(meal.getName());
            ((TextView) view.findViewById(R.id.num)).setText(String.valueOf(meal.getSum()));
            ((TextView) view.findViewById(R.id.price)).setText("¥" + meal.getPriceString());

            StringBuilder attributes = new StringBuilder();
            if (meal.isSet()) {
                for (MealInCart.SubMealInCart subMeal : meal.getSubMealsForSetInCart()) {
                    // A set lists one line per sub-meal as its options and count, e.g. two
                    // sub-meals give two lines joined by a newline; the first line gets no leading
                    // newline.
                    attributes.append(attributes.length() == 0 ? "" : "\n").append(subMeal.mealInCart.getPropertyString()).append(" ×").append(subMeal.sum);
                }
            } else {
                attributes.append(meal.getPropertyString());
            }
            TextView attributesText = (TextView) view.findViewById(R.id.attributes);
            attributesText.setText(attributes);
            // Hidden when empty so a meal with no options shows no blank line.
            attributesText.setVisibility(attributes.length() == 0 ? View.GONE : View.VISIBLE);

            TextView dcType = (TextView) view.findViewById(R.id.dc_type);
            dcType.setText(meal.getDcTag());
            // The tag shows only when the meal has one and the waiter's orders carry discounts.
            dcType.setVisibility(meal.getDcTag() == null || !Waiter.getInstance().isOrderHasDiscount() ? View.GONE : View.VISIBLE);

            view.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 means the meal could not be added again; the toast names the meal and its
                    // tag, and changed() still runs.
                    if (Cart.getInstance().addMealInCart(position) == -1) {
                        CalterexWaiterUtils.showToast(meal.getName() + " " + meal.getDcTag() + "，已点满");
                    }
                    changed();
                }
            });
            view.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus may take the last of a meal out of the cart; changed() handles a cart
                    // left empty.
                    Cart.getInstance().deleteMealInCart(position);
                    changed();
                }
            });
            return view;
        }

        /**
         * A cart emptied here has nothing left to order, so the screen closes.
         */
        private void changed() {
            if (Cart.getInstance().isEmpty()) {
                finish();
            } else {
                // The list is refreshed before the totals, both from the same Cart state.
                notifyDataSetChanged();
                setTotals();
            }
        }
    }
}
