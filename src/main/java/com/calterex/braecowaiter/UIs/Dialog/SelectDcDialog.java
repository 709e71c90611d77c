/*
 * Offers five promotion types as check boxes that act as a single-choice group and returns the
 * chosen DCType on save. onCreate ticks the box that matches the incoming dcType. Each row's
 * layout click ticks its own box and clears the other four. Save reports the ticked types to the
 * listener and dismisses; close dismisses without reporting. The title and the save label are
 * fixed strings set here, not values from the caller.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectDcDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDcSelectedListener onDcSelectedListener;
    private MaterialIconView close;
    private TextView ok;

    /**
     * The one-ticked-box rule is kept by hand in the row click handlers below, not by a
     * RadioGroup.
     */
    private CheckBox none;
    private CheckBox half;
    private CheckBox sale;
    private CheckBox discount;
    private CheckBox limit;

    /**
     * Read only by the switch in onCreate. A switch on a null enum throws NullPointerException, so
     * it must not be null.
     */
    private DCType dcType;

    public SelectDcDialog(Context context, OnDcSelectedListener onDcSelectedListener, DCType dcType) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onDcSelectedListener = onDcSelectedListener;
        this.dcType = dcType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_dc);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The height follows the content, and the width is 90% of the screen width.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(lp);

        close = (MaterialIconView) findViewById(R.id.close);
        close.setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText("选择促销工具");

        ok = (TextView) findViewById(R.id.ok);
        ok.setText("保存");
        ok.setOnClickListener(this);

        none = (CheckBox) findViewById(R.id.none);
        half = (CheckBox) findViewById(R.id.half);
        discount = (CheckBox) findViewById(R.id.discount);
        sale = (CheckBox) findViewById(R.id.sale);
        limit = (CheckBox) findViewById(R.id.limit);

        // Ticks only the box for the incoming type; the other four keep whatever state the layout
        // gives them.
        switch (dcType) {
            case NONE:
                none.setChecked(true);
                break;
            case HALF:
                half.setChecked(true);
                break;
            case DISCOUNT:
                discount.setChecked(true);
                break;
            case SALE:
                sale.setChecked(true);
                break;
            case LIMIT:
                limit.setChecked(true);
                break;
        }

        // Clicks go to the surrounding row layout, and each handler ticks its own box and
        // explicitly clears all four others, so after any row click exactly one box is ticked. A
        // new type added here would need a box cleared in every handler.
        findViewById(R.id.none_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                none.setChecked(true);
                half.setChecked(false);
                sale.setChecked(false);
                discount.setChecked(false);
                limit.setChecked(false);
            }
        });

        findViewById(R.id.half_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                half.setChecked(true);
                none.setChecked(false);
                sale.setChecked(false);
                discount.setChecked(false);
                limit.setChecked(false);
            }
        });

        findViewById(R.id.sale_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sale.setChecked(true);
                half.setChecked(false);
                none.setChecked(false);
                discount.setChecked(false);
                limit.setChecked(false);
            }
        });

        findViewById(R.id.discount_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discount.setChecked(true);
                half.setChecked(false);
                sale.setChecked(false);
                none.setChecked(false);
                limit.setChecked(false);
            }
        });

        findViewById(R.id.limit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limit.setChecked(true);
                half.setChecked(false);
                sale.setChecked(false);
                discount.setChecked(false);
                none.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ok:
                // Sends one call per ticked box, in the order NONE, HALF, DISCOUNT, SALE, LIMIT.
                // After a row click that is a single call; with no box ticked the listener is not
                // called at all.
                if (onDcSelectedListener != null) {
                    if (none.isChecked())
                        onDcSelectedListener.selected(DCType.NONE);
                    if (half.isChecked())
                        onDcSelectedListener.selected(DCType.HALF);
                    if (discount.isChecked())
                        onDcSelectedListener.selected(DCType.DISCOUNT);
                    if (sale.isChecked())
                        onDcSelectedListener.selected(DCType.SALE);
                    if (limit.isChecked())
                        onDcSelectedListener.selected(DCType.LIMIT);
                }
                // Closes the dialog whether or not a listener was given.
                dismiss();
                break;
        }
    }

    /**
     * Receives the promotion type chosen on save; it may be called once per ticked box.
     */
    public interface OnDcSelectedListener {
        void selected(DCType dcType);
    }
}
