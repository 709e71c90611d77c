/*
 * Collects a name and a price difference in a fixed-width dialog that back presses and outside
 * taps cannot close, and hands both to a listener on confirm. onCreate fills both fields and wires
 * the step buttons for the price. It also attaches one shared text watcher to both fields, so an
 * edit to either reruns setTip. setTip validates both fields together. The name's length from
 * CalterexWaiterUtils.textCounter must be 1 to 32, and the price must be 0 to 99999. The ok button
 * is enabled only when both pass.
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
 * This dialog lets the user input a property content's name and price difference
 */

public class InputPropertyContentDialog extends Dialog {

    private EditText nameEditText;
    private TextView nameTip;
    private EditText priceEditText;
    private TextView priceTip;

    private Activity activity;
    /**
     * Initial contents for the two fields, written into them in onCreate.
     */
    private String fillText = "";
    private double fillPrice = -1;
    private OnInputPropertyContentListener onInputPropertyContentListener;

    public InputPropertyContentDialog(Activity activity, OnInputPropertyContentListener onInputPropertyContentListener, String fillText, double fillPrice) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputPropertyContentListener = onInputPropertyContentListener;
        this.fillText = fillText;
        this.fillPrice = fillPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_property_content);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog spans 90% of the screen width, with height wrapping the content.
        p.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(p);
        setCancelable(false);

        nameTip = (TextView) findViewById(R.id.name_tip);
        priceTip = (TextView) findViewById(R.id.price_tip);
        nameEditText = (EditText) findViewById(R.id.name_edit_text);
        // Both fields are filled before the watcher is attached, so these writes do not run
        // setTip.
        nameEditText.setText(fillText);
        nameEditText.setSelection(nameEditText.getText().toString().length());
        priceEditText = (EditText) findViewById(R.id.price_edit_text);
        priceEditText.setText(CalterexWaiterUtils.getShortPrice(fillPrice));
        priceEditText.setSelection(priceEditText.getText().toString().length());

        findViewById(R.id.name_input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalterexWaiterUtils.showKeyboard(nameEditText, activity);
            }
        });
        findViewById(R.id.name_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the name runs setTip through the watcher, which then reports it as too
                // short and disables ok.
                nameEditText.setText("");
                CalterexWaiterUtils.showKeyboard(nameEditText, activity);
            }
        });
        // Tapping the price field itself brings up the keyboard for it.
        findViewById(R.id.price_edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalterexWaiterUtils.showKeyboard(priceEditText, activity);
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
                // Runs only while setTip has enabled the button, so the name has passed the length
                // check and the price has parsed within 0 to 99999.
                onInputPropertyContentListener.ok(nameEditText.getText().toString(), Double.parseDouble(priceEditText.getText().toString()));
                dismiss();
            }
        });

        findViewById(R.id.price_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                try {
                    price = Double.parseDouble(priceEditText.getText().toString());
                } catch (NumberFormatException n) {
                    // Unparsable price text starts from -1, so one step up gives 0, the lowest
                    // accepted difference.
                    price = -1;
                    n.printStackTrace();
                }
                price += 1;
                priceEditText.setText(CalterexWaiterUtils.getShortPrice(price));
                priceEditText.setSelection(priceEditText.getText().toString().length());
            }
        });

        findViewById(R.id.price_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                try {
                    price = Double.parseDouble(priceEditText.getText().toString());
                } catch (NumberFormatException n) {
                    // Stepping down from the -1 fallback gives -2, which setTip rejects as below
                    // the minimum.
                    price = -1;
                    n.printStackTrace();
                }
                price -= 1;
                priceEditText.setText(CalterexWaiterUtils.getShortPrice(price));
                priceEditText.setSelection(priceEditText.getText().toString().length());
            }
        });

        // One watcher instance serves both fields; it does not need to know which field changed
        // because setTip re-checks both.
        nameEditText.addTextChangedListener(textWatcher);
        priceEditText.addTextChangedListener(textWatcher);
        // Sets the initial tips and button state, since the fills above happened before the
        // watcher was attached.
        setTip();
        // The keyboard opens for the name field first, once the posted call runs after onCreate.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(nameEditText, activity);
            }
        });
    }

    /**
     * A field initializer, so the watcher already exists when onCreate attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable s) {
            setTip();
        }
    };

    public void setTip() {
        boolean nameIsOK = false;
        int len = CalterexWaiterUtils.textCounter(nameEditText.getText().toString());
        // With the count from textCounter, 0 asks for 1 more character, 40 asks to delete 8, and
        // anything from 1 to 32 shows how many remain.
        if (len < 1) {
            nameTip.setText("还需输入 " + (1 - len) + " 个字符。");
            nameTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else if (len <= 32) {
            nameTip.setText("还可以输入 " + (32 - len) + " 个字符");
            nameTip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            nameIsOK = true;
        } else {
            nameTip.setText("需要删去 " + (len - 32) + " 个字符");
            nameTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
        }

        boolean priceIsOK = false;
        double price;
        try {
            price = Double.parseDouble(priceEditText.getText().toString());
        } catch (NumberFormatException n) {
            // Empty or malformed price text falls back to -1, so it fails the lower bound.
            price = -1;
            n.printStackTrace();
        }
        // Bounds are inclusive, so 0 and 99999 are both accepted.
        if (price < 0) {
            priceTip.setText("最低差价为¥" + CalterexWaiterUtils.getShortPrice(0.0));
            priceTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else if (price > 99999) {
            priceTip.setText("最高差价为¥" + CalterexWaiterUtils.getShortPrice(99999.0));
            priceTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
        } else {
            priceTip.setText("调整选项的差价");
            priceTip.setText("");
            priceIsOK = true;
        }

        // Both checks run on every call, so each tip is refreshed even when the other field caused
        // the change.
        findViewById(R.id.ok).setEnabled(nameIsOK && priceIsOK);
    }

    /**
     * Receives the name text as typed and the parsed price difference.
     */
    public interface OnInputPropertyContentListener {
        void ok(String name, double price);
    }
}
