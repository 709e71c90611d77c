/*
 * Shows the day's orders as expandable cards and runs the refund and reprint actions on them. Each
 * card is bound from the shared dayOrders list, and the position at bind time is captured for the
 * refund callback and the expand toggle. A reprint runs in steps: reprint stores the order id and
 * loads the printers in the background, the printer listener then either offers to contact support
 * when there are no printers or opens a printer picker, and the picker calls selected, which posts
 * the reprint for the stored id. Expand state is kept in a map keyed by position and cleared
 * through resetExpand.
 */
package com.calterex.braecowaiter.Controllers.Me.Order;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.DiscountInOrderAdapter;
import com.calterex.braecowaiter.Controllers.Common.MealInOrderAdapter;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Interfaces.OnGetPrinterAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnPostReprintAsyncTaskListener;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetPrinterAsyncTask;
import com.calterex.braecowaiter.Tasks.PostReprintAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.SelectPrinterDialog;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.UnClickableExpandedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;

/**
 * Lists CalterexWaiterApplication.dayOrders as expandable cards with refund and reprint actions. It
 * also receives the printer choice for a reprint.
 */
public class MeFragmentOrderRecyclerViewAdapter extends RecyclerView.Adapter<MeFragmentOrderRecyclerViewAdapter.ViewHolder> implements SelectPrinterDialog.OnPrinterSelectedListener {
  /**
   * Id of the order being reprinted, shared by reprint, the retry in fail, and selected; it is -1
   * until the first reprint.
   */
  private int orderId = -1;
  private MaterialDialog progressDialog;

  /**
   * Gets the result of loading printers; each outcome first closes the progress dialog that
   * reprint opened.
   */
  private OnGetPrinterAsyncTaskListener mOnGetPrinterAsyncTaskListener = new OnGetPrinterAsyncTaskListener() {
    @Override
    public void success() {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      // With no printers the user gets a dialog that can call support; otherwise the printer
      // picker opens with this adapter as its listener, so the choice comes back through selected.
      if (CalterexWaiterApplication.printers.size() == 0) {
        new MaterialDialog.Builder(context)
            .title("打印机数量为零")
            .content("您的餐厅打印机数量为零，是否需要联系客服为您安装打印机？")
            .cancelable(false)
            .positiveText("联系客服")
            .negativeText("取消")
            .onAny(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (which.equals(DialogAction.POSITIVE)) {
                  CalterexWaiterUtils.callForHelp(context);
                }
              }
            })
            .show();
      } else {
        new SelectPrinterDialog(context, MeFragmentOrderRecyclerViewAdapter.this).show();
      }
    }

    @Override
    public void fail() {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      // The retry button runs reprint again with the stored orderId, which reloads the printers
      // and shows a new progress dialog.
      new MaterialDialog.Builder(context)
          .title("加载失败")
          .content("加载打印机信息失败，是否重新加载？")
          .cancelable(true)
          .positiveText("重新加载")
          .negativeText("取消")
          .onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              if (which.equals(DialogAction.POSITIVE)) {
                dialog.dismiss();
                reprint(orderId);
              }
            }
          })
          .show();
    }

    @Override
    public void signOut() {
      CalterexWaiterUtils.forceToLoginFor401(context);
    }
  };

  /**
   * Reports the result of the reprint request; a failure shows the message given by the task.
   */
  private OnPostReprintAsyncTaskListener mOnPostReprintAsyncTaskListener = new OnPostReprintAsyncTaskListener() {
    @Override
    public void success() {
      CalterexWaiterUtils.showToast("重新打印订单成功");
    }

    @Override
    public void fail(String message) {
      CalterexWaiterUtils.showToast(message);
    }

    @Override
    public void signOut() {
      CalterexWaiterUtils.forceToLoginFor401(context);
    }
  };

  /**
   * Gets the position the card had when it was last bound, not a position looked up at click time.
   */
  interface OnRefundListener {
    void onRefund(int position);
  }

  /**
   * Set from the parent in onCreateViewHolder, so reprint and its dialogs depend on at least one
   * view holder having been created first.
   */
  private Context context;
  private OnRefundListener onRefundListener;
  /**
   * Expanded state keyed by adapter position; a missing key means collapsed.
   */
  private HashMap<Integer, Boolean> expand;

  public MeFragmentOrderRecyclerViewAdapter(OnRefundListener onRefundListener) {
    this.onRefundListener = onRefundListener;
    expand = new HashMap<>();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    context = parent.getContext();
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_me_fragment_record, parent, false));
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final Order order = CalterexWaiterApplication.dayOrders.get(holder.getAdapterPosition());
    // Captured once so the click handlers below act on the position this card had when it was
    // bound.
    final int adapterPosition = holder.getAdapterPosition();
    holder.setIsRecyclable(false);
    holder.orderId.setText(order.getSerial());

    // Without a channel type the waiter background is used and the text is left as it is. The
    // channel string, when not null, then takes precedence over the channel type's own text.
    if (order.getChannelType() == null) {
      holder.payType.setBackgroundResource(ChannelType.WAITER.toDrawableResource());
    } else {
      holder.payType.setBackgroundResource(order.getChannelType().toDrawableResource());
      holder.payType.setText(order.getChannelType().toString());
    }
    if (CalterexWaiterUtils.notNull(order.getChannelString())) {
      holder.payType.setText(order.getChannelString());
    } else if (order.getChannelType() != null) {
      holder.payType.setText(order.getChannelType().toString());
    }
    if (order.getChannelType() != null) {
      holder.payType.setBackgroundResource(order.getChannelType().toDrawableResource());
    }
    holder.date.setText(order.getTime());
    holder.id.setText("订单号：" + order.getOrderId());
    holder.tableId.setText(order.getTable());

    // The phone line shows only when the order string is non-null.
    if (order.getOrderString() == null) {
      holder.phone.setVisibility(View.GONE);
    } else {
      holder.phone.setVisibility(View.VISIBLE);
      holder.phone.setText(order.getOrderString());
    }

    holder.meals = order.getMeals();
    holder.mealInOrderAdapter = new MealInOrderAdapter(order.getMeals());
    holder.listView.setAdapter(holder.mealInOrderAdapter);

    // With an empty discount list the discount section is hidden and no discount adapter is
    // created.
    if (order.getDiscounts().size() == 0) {
      holder.discountLayout.setVisibility(View.GONE);
    } else {
      holder.discountInOrderAdapter = new DiscountInOrderAdapter(order.getDiscounts());
      holder.listViewDiscount.setAdapter(holder.discountInOrderAdapter);
    }

    holder.mealSum.setText(String.valueOf(order.getNotDiscountMealSize()));
    // The price is formatted to two decimals in the device locale, so 12.5 shows as "12.50", or
    // "12,50" in locales that use a decimal comma.
    holder.sum.setText(String.format(Locale.getDefault(), "%.2f", order.getPrice()));
    if (CalterexWaiterUtils.notNull(order.getDescription())) {
      holder.remark.setText("订单备注：" + order.getDescription());
      holder.remarkLayout.setVisibility(View.VISIBLE);
    } else {
      holder.remarkLayout.setVisibility(View.GONE);
    }

    holder.refund.setText(order.getRefundString());
    // A refundable order gets an enabled button with black text whose click passes the captured
    // position to the refund listener; otherwise the button is disabled and given the unable
    // drawable with white text.
    if (order.isAbleRefund()) {
      holder.refund.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onRefundListener != null) {
            onRefundListener.onRefund(adapterPosition);
          }
        }
      });

      holder.refund.setTextColor(Color.BLACK);
      holder.refund.setEnabled(true);
    } else {
      holder.refund.setBackgroundResource(R.drawable.button_unable_refund);
      holder.refund.setTextColor(Color.WHITE);
      holder.refund.setEnabled(false);
    }
    holder.reprint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reprint(order.getOrderId());
      }
    });

    // The stored state is applied without animation, and the arrow turns to 180 degrees when
    // expanded.
    if (expanded(position)) {
      holder.expandableLayout.showImmediately();
    } else {
      holder.expandableLayout.hideImmediately();
    }
    holder.triangle.setRotation(expanded(position) ? 180f : 0f);
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps during an animation are ignored so the layout and the stored flag stay in step. The
        // rotation angles are read before the map is updated: a collapsed card animates 0 to 180
        // and then stores true.
        if (!holder.expandableLayout.isAnimationRunning()) {
          if (expanded(adapterPosition)) {
            holder.expandableLayout.hide();
          } else {
            holder.expandableLayout.show();
          }

          CalterexWaiterUtils.createRotateAnimator(holder.triangle, expanded(adapterPosition) ? 180f : 0f, expanded(adapterPosition) ? 0f : 180f).start();
          expand.put(adapterPosition, !expanded(adapterPosition));
        }
      }
    };
    holder.triangle.setOnClickListener(onClickListener);
    holder.cardView.setOnClickListener(onClickListener);
  }

  /**
   * Treats a missing entry as false, which avoids unboxing a null.
   */
  private boolean expanded(int position) {
    return expand.containsKey(position) && expand.get(position);
  }

  /**
   * Collapses every card on its next bind; because the keys are positions, stale entries would
   * otherwise open the wrong orders once the list changes.
   */
  public void resetExpand() {
    expand.clear();
  }

  /**
   * The progress dialog's cancel button stops the printer task; the task's result arrives in
   * mOnGetPrinterAsyncTaskListener.
   */
  private void reprint(int id) {
    orderId = id;
    progressDialog = new MaterialDialog.Builder(context)
        .title("加载中……")
        .content("正在加载打印机信息，请耐心等候。")
        .cancelable(true)
        .progress(true, 0)
        .negativeText("取消")
        .onAny(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            GetPrinterAsyncTask.cancel();
          }
        })
        .show();
    new GetPrinterAsyncTask(mOnGetPrinterAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
  }

  /**
   * Called by the printer picker with the chosen printers; it posts a reprint for the order id
   * that reprint stored.
   */
  @Override
  public void selected(JSONArray jsonArray) {
    new PostReprintAsyncTask(mOnPostReprintAsyncTaskListener, orderId, jsonArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public int getItemCount() {
    return CalterexWaiterApplication.dayOrders.size();
  }

  /**
   * Besides the card's views, each holder keeps the adapters and meal list that the last bind gave
   * it.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public TextView orderId;
    public TextView payType;
    public TextView date;
    public View triangle;
    public TextView id;
    public TextView tableId;
    public TextView phone;
    public TextView details;
    public UnClickableExpandedListView listView;
    public View discountLayout;

    public UnClickableExpandedListView listViewDiscount;
    public TextView mealSum;
    public TextView sum;

    public ExpandableLayout expandableLayout;

    public View remarkLayout;
    public AutofitTextView remark;

    public AutofitTextView refund;
    public AutofitTextView reprint;

    public MealInOrderAdapter mealInOrderAdapter;
    public DiscountInOrderAdapter discountInOrderAdapter;

    public ArrayList<MealInOrder> meals = new ArrayList<>();

    public ViewHolder(View itemView) {
      super(itemView);
      cardView = (CardView) itemView.findViewById(R.id.card_view);
      orderId = (TextView) itemView.findViewById(R.id.order_id);
      payType = (TextView) itemView.findViewById(R.id.pay_type);
      date = (TextView) itemView.findViewById(R.id.date);
      triangle = itemView.findViewById(R.id.triangle);
      id = (TextView) itemView.findViewById(R.id.id);
      tableId = (TextView) itemView.findViewById(R.id.table_id);
      phone = (TextView) itemView.findViewById(R.id.phone);
      details = (TextView) itemView.findViewById(R.id.details);
      listView = (UnClickableExpandedListView) itemView.findViewById(R.id.list_view);
      discountLayout = itemView.findViewById(R.id.discount_layout);
      listViewDiscount = (UnClickableExpandedListView) itemView.findViewById(R.id.list_view_discount);
      mealSum = (TextView) itemView.findViewById(R.id.meal_sum);
      sum = (TextView) itemView.findViewById(R.id.sum);
      expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
      remarkLayout = itemView.findViewById(R.id.remark_layout);
      remark = (AutofitTextView) itemView.findViewById(R.id.remark);
      refund = (AutofitTextView) itemView.findViewById(R.id.refund);
      reprint = (AutofitTextView) itemView.findViewById(R.id.reprint);
    }
  }
}
