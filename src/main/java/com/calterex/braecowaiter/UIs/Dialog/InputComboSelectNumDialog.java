/*
 * Asks how many items may be chosen within a named combo, where 0 stands for any number. The edit
 * box starts at 1 and can be typed into or stepped with the up and down buttons. Every text change
 * reruns setTip, which checks the value against MIN_NUM and MAX_NUM, recolours the tip and enables
 * ok only inside that range. Ok passes the parsed integer to the listener and dismisses; cancel
 * only dismisses.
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

public class InputComboSelectNumDialog extends Dialog {

    /**
     * These are inclusive bounds checked by setTip; values outside 0 to 9 disable ok.
     */
    public static final int MAX_NUM = 9;
    public static final int MIN_NUM = 0;

    private TextView tip;
    private EditText editText;
    private Activity activity;
    private OnInputComboSelectNumListener onInputComboSelectNumListener;
    private String name;

    public InputComboSelectNumDialog(Activity activity,
                                     OnInputComboSelectNumListener onInputComboSelectNumListener,
                                     String name) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputComboSelectNumListener = onInputComboSelectNumListener;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_combo_select_num);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(params);

        setCancelable(false);
        tip = (TextView) findViewById(R.id.tip);
        tip.setText("请输入 " + name + " 可选的单品数量，"
                + "（输入 0 时为可选任意个单品）");

        editText = (EditText) findViewById(R.id.edit_text);
        // The text is set before the watcher is added, so this starting value is checked by the
        // explicit setTip call further down, not by the watcher.
        editText.setText("1");
        editText.setSelection(editText.getText().toString().length());

        findViewById(R.id.input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The listener is called without a null check, so a non-null one must be supplied.
                onInputComboSelectNumListener.ok(Integer.parseInt(editText.getText().toString()));
                dismiss();
            }
        });

        findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double number;
                try {
                    // Text that is not an integer, such as an empty box, counts as -1, so pressing
                    // up turns it into 0.
                    number = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException n) {
                    number = -1;
                    n.printStackTrace();
                }
                number += 1;
                // Setting the text fires the watcher, so setTip re-checks the stepped value.
                editText.setText(CalterexWaiterUtils.getShortPrice(number));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double number;
                try {
                    number = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // This is the same fallback as up: unparsable text becomes -1, so down yields
                    // -2, which setTip rejects as below the minimum.
                    number = -1;
                    n.printStackTrace();
                }
                number -= 1;
                editText.setText(CalterexWaiterUtils.getShortPrice(number));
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

        // This must run after tip and editText are found; with the starting value of 1 it shows
        // the default prompt and enables ok.
        setTip();
        // The request is posted to the view's message queue, so the keyboard is shown after
        // onCreate returns and the dialog is laid out.
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });
    }

    /**
     * Parses the text as a double, using -1 for unparsable text, and picks one of three states:
     * below 0 shows an error and disables ok, above 9 shows the maximum error and disables ok, and
     * anything else restores the default prompt in black with ok enabled. For example, 12 gives
     * the maximum error, while 0 and 9 are both accepted.
     */
    public void setTip() {
        double number;
        try {
            number = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException n) {
            number = -1;
            n.printStackTrace();
        }
        if (number < MIN_NUM) {
            tip.setText("最低可选0份，0份表示任选");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (number > MAX_NUM) {
            tip.setText("最高可选" + MAX_NUM + "份");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            tip.setText("请输入 " + name + " 可选的单品数量，"
                    + "（输入 0 时为可选任意个单品）");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        }
    }

    public interface OnInputComboSelectNumListener {
        /**
         * Invoked when the ok button was pressed
         * @param num the valid input. If is 0, then means selection is any of the sub foods
         */
        void ok(int num);
    }

}
