/*
 * Asks for a quantity limit from 1 to 100000 inclusive, prefilled with the caller's value.
 * onCreate wires the up and down steppers, the cancel and OK buttons and a TextWatcher. Each text
 * change runs setTip, which recolours the tip and enables OK only inside that range. OK parses the
 * text as an int, hands it to the listener and dismisses the dialog.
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

public class InputLimitDialog extends Dialog {

    /**
     * Prefill value from the constructor, not range-checked there; setTip flags it once onCreate
     * runs if it is outside 1 to 100000.
     */
    private int fillLimit = -1;

    private Activity activity;
    private TextView tip;
    private EditText editText;
    private InputLimitDialog.OnInputLimitListener onInputLimitListener;

    public InputLimitDialog(Activity activity, final InputLimitDialog.OnInputLimitListener onInputLimitListener, int fillLimit) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputLimitListener = onInputLimitListener;
        this.fillLimit = fillLimit;
    }

    /**
     * Gets the accepted limit as an int.
     */
    public interface OnInputLimitListener {
        void ok(int limit);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_limit);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(params);

        // Back and outside taps do not close the dialog; within this class only cancel and OK
        // dismiss it.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText("设置限量数");
        tip = (TextView) findViewById(R.id.tip);
        tip.setText("限量数应在1～100000之间");
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint("限量数");
        editText.setText(String.valueOf(fillLimit));
        editText.setSelection(editText.getText().toString().length());

        findViewById(R.id.input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only while setTip has OK enabled, i.e. the text parsed as a number from 1
                // to 100000.
                onInputLimitListener.ok(Integer.parseInt(editText.getText().toString()));
                dismiss();
            }
        });
        findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double d;
                try {
                    d = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // Unparseable text, e.g. an empty field, counts as 0, so one step up gives 1,
                    // the minimum.
                    d = 0d;
                    n.printStackTrace();
                }
                d += 1d;
                // Displayed through CalterexWaiterUtils.getShortPrice; setText fires the watcher,
                // so setTip re-checks the new value.
                editText.setText(CalterexWaiterUtils.getShortPrice(d));
                editText.setSelection(editText.getText().toString().length());
            }
        });
        findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double d;
                try {
                    d = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException n) {
                    // On unparseable text the step down gives -1, which setTip rejects as below
                    // the minimum.
                    d = 0d;
                    n.printStackTrace();
                }
                d -= 1d;
                editText.setText(CalterexWaiterUtils.getShortPrice(d));
                editText.setSelection(editText.getText().toString().length());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setTip();
            }
        });

        // The prefill was set before the watcher was attached, so this call sets the initial tip
        // and OK state.
        setTip();
        // Posted so the keyboard request runs after onCreate has returned.
        editText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, activity);
            }
        });
    }

    /**
     * Bounds are inclusive: 1 and 100000 pass, while 0 and 100001 fail. Empty or unparseable text
     * is treated as 0 and gets the minimum error.
     */
    public void setTip() {
        double d;
        try {
            d = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException n) {
            d = 0d;
            n.printStackTrace();
        }
        if (d < 1) {
            tip.setText("最低限量数为1");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (d > 100000) {
            tip.setText("最高限量数为100000");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            tip.setText("限量数应在1～100000之间");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        }
    }

}
