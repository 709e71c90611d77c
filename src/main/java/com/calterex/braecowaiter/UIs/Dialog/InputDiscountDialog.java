/*
 * Shows a non-cancelable dialog for entering a discount between 10 and 99, which its tip text
 * describes as 1.0 to 9.9, and passes it as an int to an OnInputDiscountListener on OK. onCreate
 * prefills the field, wires the cancel, OK and step buttons, and attaches a TextWatcher so setTip
 * re-checks the value after every change. setTip is the only code that enables or disables OK. The
 * step buttons and setTip parse the text in different ways, so each handles empty or non-numeric
 * text in its own way, as noted on each.
 */
package com.calterex.braecowaiter.UIs.Dialog;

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

public class InputDiscountDialog extends Dialog {

    /**
     * Initial field value, always replaced by the constructor argument.
     */
    private int fillDiscount = -1;
    private Activity activity;
    private OnInputDiscountListener onInputDiscountListener;
    private TextView tip;
    private EditText editText;

    public InputDiscountDialog(Activity context, OnInputDiscountListener onInputDiscountListener, int fillDiscount) {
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

        // Not cancelable; only the cancel and OK buttons close it.
        this.setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText("设置折扣");

        tip = (TextView) findViewById(R.id.tip);
        // Same text that the in-range branch of setTip writes.
        tip.setText("折扣应在10～99之间，\n表示1.0折到9.9折");
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint("折扣");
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
                InputDiscountDialog.this.dismiss();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the text as an int and calls the listener before dismissing.
                onInputDiscountListener.ok(Integer.parseInt(editText.getText().toString()));
                InputDiscountDialog.this.dismiss();
            }
        });

        // Step up parses as an int, falling back to 9 for empty or non-integer text, then adds 1.
        // So blank text becomes 10, the minimum, and 50 becomes 51. The result is formatted by
        // getShortPrice and written back, which re-runs setTip through the TextWatcher.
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

        // Step down parses as a double, falls back to 9 on failure, subtracts 1 and writes back
        // the same way. The value is not clamped, so 10 steps to 9 before formatting.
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

        // Initial check so the prefilled value sets the tip and OK state; a prefill of 5 shows the
        // minimum message and leaves OK disabled.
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
     * Parses the text as a double. Any text that does not parse falls back to 9, which is below
     * 10, so empty input shows the minimum message and disables OK. Both bounds are inclusive: 10
     * and 99 enable OK, while 9.5 and 99.5 do not.
     */
    public void setTip() {
        double d = 9;
        try {
            d = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException n) {
            n.printStackTrace();
            d = 9;
        }
        if (d < 10) {
            tip.setText("最低折扣为10");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (d > 99) {
            tip.setText("最高折扣为99");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            tip.setText("折扣应在10～99之间，\n表示1.0折到9.9折");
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
