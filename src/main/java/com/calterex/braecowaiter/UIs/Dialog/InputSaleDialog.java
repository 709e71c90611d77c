/*
 * Asks for a whole-number sale amount in a fixed-width dialog that back presses and outside taps
 * cannot close. The dialog has a fixed title, hint and range hint, and passes the amount to a
 * listener on confirm. onCreate fills the field with fillSale and wires the step buttons. Each
 * text change reaches setTip through the watcher, which accepts values from 1 to 100000 and
 * enables ok only then. Unparsable text is treated as 0 both by the step buttons and by setTip, so
 * it counts as below the range.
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
 * This dialog lets the user input a sale
 */

public class InputSaleDialog extends Dialog {

    private Activity activity;
    private OnInputSaleListener onInputSaleListener;

    /**
     * Starting value, written through String.valueOf so it appears as a plain integer.
     */
    private int fillSale = -1;

    private TextView tip;
    private EditText editText;

    public InputSaleDialog(Activity activity, OnInputSaleListener onInputSaleListener, int fillSale) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputSaleListener = onInputSaleListener;
        this.fillSale = fillSale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_sale);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(p);
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText("设置减价");

        tip = (TextView) findViewById(R.id.tip);
        // The range hint shows until setTip replaces it.
        tip.setText("减价应在1～100000之间");
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint("减价");
        editText.setText(String.valueOf(fillSale));
        editText.setSelection(editText.getText().toString().length());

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
                // Parsed as an int for the listener, and reached only while setTip has the button
                // enabled.
                onInputSaleListener.ok(Integer.parseInt(editText.getText().toString()));
                dismiss();
            }
        });

        findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double sale;
                try {
                    sale = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // Empty or malformed text starts from 0, so one step up gives 1, the lowest
                    // accepted sale.
                    sale = 0;
                    n.printStackTrace();
                }
                sale += 1;
                // The stepped value is formatted through getShortPrice, and the write triggers
                // setTip through the watcher.
                editText.setText(CalterexWaiterUtils.getShortPrice(sale));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double sale;
                try {
                    sale = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // Falling back to 0 and then stepping down gives -1, which setTip reports as
                    // below the minimum.
                    sale = 0;
                    n.printStackTrace();
                }
                sale -= 1;
                editText.setText(CalterexWaiterUtils.getShortPrice(sale));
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
        // Needed because the initial fill was written before the watcher was attached.
        setTip();
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });
    }

    public void setTip() {
        double sale;

        try {
            sale = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException n) {
            // Empty or malformed text becomes 0 and so fails the lower bound.
            sale = 0;
            n.printStackTrace();
        }

        // The range 1 to 100000 is inclusive: 0 shows the minimum message, 100001 shows the
        // maximum one, and 50 restores the range hint in the normal colour and enables ok.
        if (sale < 1) {
            tip.setText("最低减价为1");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (sale > 100000) {
            tip.setText("最高减价为100000");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            tip.setText("减价应在1～100000之间");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        }
    }

    /**
     * Receives the confirmed sale, which is called before the dialog dismisses itself.
     */
    public interface OnInputSaleListener {
        void ok(int sale);
    }
}
