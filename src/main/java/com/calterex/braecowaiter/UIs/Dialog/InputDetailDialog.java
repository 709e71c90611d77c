/*
 * Collects free text whose counted length must fall between a minimum and a maximum, with a title,
 * hint and initial text given by the caller. After the views are found, setTip runs once and then
 * again on every edit; it measures the text with CalterexWaiterUtils.textCounter, updates the tip
 * and enables ok only when the count is in range. Ok hands the current text to the listener and
 * dismisses; close dismisses without calling it.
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

public class InputDetailDialog extends Dialog {

    private TextView tip;
    private EditText editText;

    private String titleText = "";
    private String hintText = "";
    private String fillText = "";

    /**
     * Both bounds are inclusive, and the constructor always replaces these defaults with its
     * arguments.
     */
    private int min = -1;
    private int max = -1;

    private Activity activity;
    private OnInputListener onInputListener;

    public InputDetailDialog(Activity activity,
                             OnInputListener onInputListener,
                             String titleText, String hintText, String fillText, int min, int max) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputListener = onInputListener;
        this.titleText = titleText;
        this.hintText = hintText;
        this.fillText = fillText;
        this.min = min;
        this.max = max;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_detail);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(params);

        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);
        tip = ((TextView) findViewById(R.id.tip));
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint(hintText);
        // The text is filled before the watcher exists, so the initial text is judged by the
        // setTip call made after the listeners are set.
        editText.setText(fillText);
        editText.setSelection(editText.getText().toString().length());

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so the listener passed in must not be null.
                onInputListener.ok(editText.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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

        // Checks the prefilled text, which can leave ok disabled from the start if that text is
        // too short or too long.
        setTip();
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });
    }

    /**
     * Compares the count with min first and then with max, so any count between them is accepted.
     * With min 2 and max 10, a count of 0 asks for 2 more and disables ok, 4 reports 6 left and
     * enables ok, and 12 asks to delete 2 and disables ok.
     */
    public void setTip() {
        int ret = CalterexWaiterUtils.textCounter(editText.getText().toString());
        if (ret < min) {
            tip.setText("还需输入 " + (min - ret) + " 个字符。");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (ret <= max) {
            tip.setText("还可以输入 " + (max - ret) + " 个字符");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        } else {
            tip.setText("需要删去 " + (ret - max) + " 个字符");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        }
    }


    public interface OnInputListener {
        /**
         * Invoked when the ok button was pressed
         *
         * @param text
         *            the valid input
         */
        void ok(String text);
    }
}
