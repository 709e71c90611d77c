/*
 * Shows a modal, non-cancelable text-entry dialog with a caller-supplied title, hint, prefilled
 * text and character range, and hands the entered string to an OnInputListener when OK is pressed.
 * onCreate builds the view, wires the buttons and a TextWatcher, then calls setTip once. setTip
 * runs again after every edit and is the only code that enables or disables OK, so OK can only be
 * pressed while the counted length lies within min..max. The keyboard is requested on a post after
 * onCreate and again whenever the input area is tapped.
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

public class InputDialog extends Dialog {

    private String titleText = "";
    private String hintText = "";
    private String fillText = "";
    /**
     * Inclusive character-count bounds checked by setTip; the -1 defaults are always replaced by
     * the constructor arguments.
     */
    private int min = -1;
    private int max = -1;
    private Activity activity;
    private OnInputListener onInputListener;
    private TextView tip;
    private EditText editText;

    public InputDialog(Activity context, OnInputListener onInputListener, String titleText, String hintText, String fillText, int min, int max) {
        super(context, R.style.Theme_CustomDialog);
        this.activity = context;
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

        setContentView(R.layout.dialog_input);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 90% of the screen width reported by CalterexWaiterUtils, so 1080 gives 972, and
        // the height follows the content.
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        this.getWindow().setAttributes(params);

        // Back presses and outside touches do not close the dialog, so only the cancel and OK
        // buttons dismiss it.
        this.setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);

        // tip and editText must be assigned before setTip is first called below, since setTip
        // reads both.
        tip = (TextView) findViewById(R.id.tip);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint(hintText);
        editText.setText(fillText);
        // Places the cursor after the prefilled text so typing appends to it.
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
                InputDialog.this.dismiss();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the raw text, and it can only be called while setTip has
                // enabled the button.
                onInputListener.ok(editText.getText().toString());
                InputDialog.this.dismiss();
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // Only afterTextChanged does work: each edit, including the one made by the clear button,
        // re-runs setTip.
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

        // Initial call so the tip and OK state reflect the prefilled text before any edit.
        setTip();

        // Posted rather than called directly, so the keyboard request runs from the view's message
        // queue after onCreate has returned.
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });

    }

    /**
     * Picks one of three states from the length that textCounter returns: below min, within
     * min..max inclusive, or above max. With min 2 and max 10, length 1 shows 1 still needed and
     * disables OK. Length 10 shows 0 remaining and enables it. Length 12 shows 2 to delete and
     * disables it.
     */
    public void setTip() {
        int length = CalterexWaiterUtils.textCounter(editText.getText().toString());
        if (length < min) {
            tip.setText("还需输入 " + (min - length) + " 个字符。");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (length <= max) {
            tip.setText("还可以输入 " + (max - length) + " 个字符");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        } else  {
            tip.setText("需要删去 " + (length - max) + " 个字符");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        }
    }

    /**
     * Callback for the confirmed text, called once per OK press just before the dialog dismisses
     * itself.
     */
    public interface OnInputListener {
        void ok(String text);
    }

}
