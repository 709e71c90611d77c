/*
 * Asks for the number of points earned per yuan spent, a value from 0 to 100 inclusive. onCreate
 * prefills the field and wires the up and down steppers, the cancel and OK buttons and a
 * TextWatcher. Each text change runs setTip, which recolours the tip and enables OK only while the
 * value is in range. OK parses the text as an int, passes it to the listener and dismisses the
 * dialog.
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

public class InputExpPerCashDialog extends Dialog {

    /**
     * Prefill value, accepted as given; setTip flags it once onCreate runs if it lies outside 0 to
     * 100.
     */
    private int fillCashPerExp = 0;

    private Activity activity;
    private TextView tip;
    private EditText editText;
    private InputExpPerCashDialog.OnInputCashPerExpListener onInputCashPerExpListener;

    public InputExpPerCashDialog(Activity activity, final InputExpPerCashDialog.OnInputCashPerExpListener onInputCashPerExpListener, int fillCashPerExp) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputCashPerExpListener = onInputCashPerExpListener;
        this.fillCashPerExp = fillCashPerExp;
    }

    /**
     * Gets the accepted rate as an int.
     */
    public interface OnInputCashPerExpListener {
        void ok(int cashPerExp);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_cash_per_exp);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(params);

        // Back and outside taps do not close the dialog; within this class only cancel and OK
        // dismiss it.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText("设置积分／元");
        tip = (TextView) findViewById(R.id.tip);
        tip.setText("设置每消费一元能获得的积分数，应在0~100之间");
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHint("积分／元");
        editText.setText(String.valueOf(fillCashPerExp));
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
                // Runs only while setTip has OK enabled, i.e. the text parsed as a number from 0
                // to 100.
                onInputCashPerExpListener.ok(Integer.parseInt(editText.getText().toString()));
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
                    d = -1d;
                    n.printStackTrace();
                }
                d += 1d;
                // The result goes through CalterexWaiterUtils.getShortPrice before display, and
                // setText fires the watcher, which re-runs setTip.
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
                    // On unparseable text the step down gives -2, which setTip shows as below the
                    // minimum.
                    d = -1d;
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
     * Bounds are inclusive: 0 and 100 pass, while -1 and 101 fail. Empty or unparseable text is
     * treated as -1 and gets the minimum error.
     */
    public void setTip() {
        double d;
        try {
            d = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException n) {
            d = -1d;
            n.printStackTrace();
        }
        if (d < 0) {
            tip.setText("最低为0");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (d > 100) {
            tip.setText("最高为100");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            tip.setText("设置每消费一元能获得的积分数，应在0~100之间");
            tip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        }
    }

}
