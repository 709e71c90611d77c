/*
 * Shows a fixed-width dialog that back presses and outside taps cannot close, where a price is
 * typed or stepped up and down by one and then reported to a listener on confirm. onCreate wires
 * the views and buttons. Every change to the text, whether typed or written by the step buttons,
 * reaches setTip through the text watcher. setTip checks the parsed value against minPrice and
 * maxPrice and enables the ok button only inside that range. Text that cannot be parsed is treated
 * as minPrice - 1, so it counts as too low.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

/**
 * This dialog lets the user input a price
 */

public class InputPriceDialog extends Dialog {

    private Activity activity;
    private OnInputPriceListener onInputPriceListener;

    private String titleText = "";
    private String hintText = "";
    private double fillPrice = -1;
    /**
     * Inclusive bounds checked by setTip, so a price equal to either one is accepted.
     */
    private double minPrice = -1;
    private double maxPrice = -1;

    private TextView tip;
    private EditText editText;

    public InputPriceDialog(Activity activity, OnInputPriceListener onInputPriceListener, String titleText,
                            String hintText, double fillPrice, double minPrice, double maxPrice) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputPriceListener = onInputPriceListener;
        this.titleText = titleText;
        this.hintText = hintText;
        this.fillPrice = fillPrice;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_price);

        // Width is 90% of the screen width (972 px on a 1080 px screen), and height wraps the
        // content.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(p);
        // Back presses and outside taps do not close the dialog, so the cancel and ok buttons are
        // how it closes.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);

        tip = (TextView) findViewById(R.id.tip);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint(hintText);
        editText.setText(CalterexWaiterUtils.getShortPrice(fillPrice));
        // Puts the cursor after the last character so typing appends to the filled price.
        editText.setSelection(editText.getText().toString().length());
        // Tapping anywhere in the input area brings up the keyboard for the field.
        findViewById(R.id.input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled view gets no clicks, so this runs only while setTip has enabled the
                // button, that is with a parsed price between minPrice and maxPrice.
                onInputPriceListener.ok(Double.parseDouble(editText.getText().toString()));
                dismiss();
            }
        });

        findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                try {
                    price = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // Empty or malformed text starts from minPrice - 1, so one step up lands
                    // exactly on minPrice: with minPrice 5, 4 + 1 = 5.
                    price = minPrice - 1;
                    n.printStackTrace();
                }
                price += 1;
                // Writing the text fires the watcher below, so setTip re-checks the stepped value.
                editText.setText(CalterexWaiterUtils.getShortPrice(price));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                try {
                    price = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // Same fallback as the up button, but stepping down from it gives minPrice -
                    // 2, which setTip reports as too low.
                    price = minPrice - 1;
                    n.printStackTrace();
                }
                price -= 1;
                editText.setText(CalterexWaiterUtils.getShortPrice(price));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                setTip();
            }
        });
        // Run once by hand because the fill written above happened before the watcher was attached
        // and so did not trigger it.
        setTip();
        // Posting defers showing the keyboard until after onCreate returns and the work queued
        // ahead of it has run.
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });
    }

    public void setTip() {
        double price;

        try {
            price = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException n) {
            // Falling back below minPrice makes empty or malformed text fail the first check and
            // disables ok.
            price = minPrice - 1;
            n.printStackTrace();
        }

        // The low bound is tested first, so if minPrice exceeds maxPrice every value is reported
        // as too low or too high and none is accepted.
        if (price < minPrice) {
            tip.setText("最低价格为¥" + CalterexWaiterUtils.getShortPrice(minPrice));
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (price > maxPrice) {
            tip.setText("最高价格为¥" + CalterexWaiterUtils.getShortPrice(maxPrice));
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            // In range: the message is cleared and ok is enabled.
            tip.setText("");
            findViewById(R.id.ok).setEnabled(true);
        }
    }

    /**
     * Receives the confirmed price, which is called before the dialog dismisses itself.
     */
    public interface OnInputPriceListener {
        void ok(double price);
    }
}
