/*
 * Shows a non-cancelable dialog for entering a whole-number discount from 0 to 100, and passes it
 * as an int to an OnInputDiscountListener on OK. onCreate fills the field with the caller's value
 * and wires the cancel, OK, step-up and step-down buttons. It also attaches a TextWatcher, so
 * setTip re-validates after every change, including changes made by the step buttons. setTip alone
 * enables or disables OK. The tip labels are built from CalterexWaiterUtils.getShortPrice of 0, 10
 * and 100.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

@SuppressLint("SetTextI18n")
public class InputDiscountComboDialog extends Dialog {

    /**
     * Initial value shown in the field; the constructor always overwrites the -1 default.
     */
    private int fillDiscount = -1;
    /**
     * Labels for the two ends of the range, built once at construction from getShortPrice(0) and
     * getShortPrice(10) plus a unit suffix, and reused by every tip message.
     */
    private String minString = CalterexWaiterUtils.getShortPrice(0) + " 折";
    private String maxString = CalterexWaiterUtils.getShortPrice(10) + " 折";
    private Activity activity;
    private OnInputDiscountListener onInputDiscountListener;
    private TextView tip;
    private EditText editText;

    public InputDiscountComboDialog(Activity context, OnInputDiscountListener onInputDiscountListener, int fillDiscount) {
        super(context, R.style.Theme_CustomDialog);
        this.activity = context;
        this.onInputDiscountListener = onInputDiscountListener;
        this.fillDiscount = fillDiscount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_discount);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        this.getWindow().setAttributes(params);

        // Not cancelable, so the dialog closes only through the cancel or OK buttons.
        this.setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText("设置折扣计价");

        tip = (TextView) findViewById(R.id.tip);
        // Same text as the in-range branch of setTip, which runs at the end of onCreate and sets
        // it again.
        tip.setText("折扣应在 " + CalterexWaiterUtils.getShortPrice(0) + "～" + CalterexWaiterUtils.getShortPrice(100) + " 之间，\n表示 " + minString + "到 " + maxString);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint("折扣计价");
        // An int prefill such as 85 becomes the text 85, which the Integer.parseInt in setTip
        // accepts.
        editText.setText(String.valueOf(fillDiscount));
        editText.setSelection(editText.getText().toString().length());

        findViewById(R.id.input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDiscountComboDialog.this.dismiss();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified with the parsed value before the dialog dismisses
                // itself.
                onInputDiscountListener.ok(Integer.parseInt(editText.getText().toString()));
                InputDiscountComboDialog.this.dismiss();
            }
        });

        // Step up parses the text as an int, and empty or non-integer text falls back to 9, so it
        // becomes 10, while 85 becomes 86. The result goes through getShortPrice before being
        // written back, which fires the TextWatcher and so setTip.
        findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double d = 9;
                try {
                    d = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                    d = 9;
                }
                d += 1;
                editText.setText(CalterexWaiterUtils.getShortPrice(d));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        // Step down parses with Double.parseDouble, so it also accepts decimal text. Unparsable
        // text falls back to 9 and yields 8, and stepping is not clamped, so 0 steps to -1 before
        // formatting.
        findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double d = 9;
                try {
                    d = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                    d = 9;
                }
                d -= 1;
                editText.setText(CalterexWaiterUtils.getShortPrice(d));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setTip();
            }
        });

        // Initial check so the OK state matches the prefilled value.
        setTip();

        // Deferred to the view's message queue, so the keyboard is requested after onCreate has
        // finished.
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });

    }

    /**
     * Validates the current text and sets the tip message, its colour and whether OK is enabled. d
     * is a double but only ever holds the int parsed here.
     */
    public void setTip() {
        // Empty or non-integer text disables OK, which passes the text on as an int. Both bounds
        // are inclusive, so 0 and 100 enable OK, while -1 or 101 show the limit message and
        // disable it.
        double d = 9;
        try {
            d = Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException n) {
            n.printStackTrace();
            findViewById(R.id.ok).setEnabled(false);
            // Returning here leaves the previous tip text and colour unchanged; only OK is
            // disabled.
            return;
        }
        // Out-of-range values show the matching limit label in the error colour.
        if (d < 0) {
            tip.setText("最低折扣为 " + minString);
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (d > 100) {
            tip.setText("最高折扣为 " + maxString);
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            tip.setText("折扣应在 " + CalterexWaiterUtils.getShortPrice(0) + "～" + CalterexWaiterUtils.getShortPrice(100) + " 之间，\n表示 " + minString + "到 " + maxString);
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        }
    }

    /**
     * Receives the confirmed discount as an int.
     */
    public interface OnInputDiscountListener {
        void ok(int discount);
    }
}
