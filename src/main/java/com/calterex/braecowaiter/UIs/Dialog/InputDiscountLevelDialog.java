/*
 * Lets the user set the points threshold and the discount for a VIP level placed between two
 * existing ladder levels, keeping each value strictly inside the range its two neighbours give.
 * The constructor reads the bounds once. onCreate prefills both fields and wires the steppers,
 * buttons and two TextWatchers. Every edit, typed or stepped, runs setTip, which recolours both
 * tips and enables OK only while both values lie inside their open ranges. OK passes the points
 * and the discount in tenths to the listener and closes the dialog. The lower points bound and the
 * upper discount bound both come from the level at beforePosition.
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
import com.calterex.braecowaiter.Model.VipLadder;
import com.calterex.braecowaiter.R;

import java.util.Locale;

public class InputDiscountLevelDialog extends Dialog {

    /**
     * Open bounds used by setTip: minExp and maxDiscount come from the level at beforePosition,
     * and maxExp and minDiscount from the level at afterPosition, so a value equal to either bound
     * is rejected.
     */
    private long minExp;
    private long maxExp;
    private double minDiscount;
    private double maxDiscount;
    private String minDiscountString;
    private String maxDiscountString;
    /**
     * Prefill values; fillDiscount is in tenths like the ladder's discounts, so 85 appears in the
     * field as 8.5. Neither value is checked until setTip runs.
     */
    private long fillExp = 0;
    private int fillDiscount = 100;

    private Activity activity;
    private TextView discountTip;
    private TextView expTip;
    private EditText discountEditText;
    private EditText expEditText;
    private InputDiscountLevelDialog.OnInputDiscountLevelListener onInputDiscountLevelListener;

    /**
     * beforePosition and afterPosition are looked up in VipLadder right here, so they must name
     * existing levels when the dialog is constructed, not only when it is shown.
     */
    public InputDiscountLevelDialog(final Activity activity, final InputDiscountLevelDialog.OnInputDiscountLevelListener onInputDiscountLevelListener,
                                    long fillExp, int fillDiscount, int beforePosition, int afterPosition) {
        super(activity, R.style.Theme_CustomDialog);
        this.activity = activity;
        this.onInputDiscountLevelListener = onInputDiscountLevelListener;
        this.fillExp = fillExp;
        this.fillDiscount = fillDiscount;
        this.minExp = VipLadder.getInstance().getLevel(beforePosition).getExp();
        this.maxExp = VipLadder.getInstance().getLevel(afterPosition).getExp();
        // Stored discounts are in tenths, so dividing by 10 gives the shown value, e.g. 85 becomes
        // 8.5, as a double so that it equals the parsed text "8.5".
        this.minDiscount = VipLadder.getInstance().getLevel(afterPosition).getDiscount() / 10d;
        this.maxDiscount = VipLadder.getInstance().getLevel(beforePosition).getDiscount() / 10d;
        // Formatted once so every tip shows the same one-decimal text, e.g. 8.5 gives "8.5".
        this.minDiscountString = String.format(Locale.getDefault(), "%.1f", minDiscount);
        this.maxDiscountString = String.format(Locale.getDefault(), "%.1f", maxDiscount);
    }

    /**
     * Gets the accepted values: the points as typed and the discount back in tenths, e.g. a field
     * reading 8.5 arrives as 85.
     */
    public interface OnInputDiscountLevelListener {
        void ok(int exp, int discount);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_discount_level);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(activity) * 0.9f);
        getWindow().setAttributes(params);

        // Back and outside taps do not close the dialog; within this class only the cancel and OK
        // buttons dismiss it.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText("设置等级");
        expTip = (TextView) findViewById(R.id.exp_tip);
        expTip.setText("达到的积分，应在" + minExp + "~" + maxExp + "(不包含)");
        expEditText = (EditText) findViewById(R.id.exp_edit_text);
        expEditText.setHint("积分");
        expEditText.setText(String.valueOf(fillExp));
        // Moves the cursor after the prefilled text so typing continues from the end.
        expEditText.setSelection(expEditText.getText().toString().length());
        discountTip = (TextView) findViewById(R.id.discount_tip);
        discountTip.setText("可获得的折扣，应在" + minDiscountString + "~" + maxDiscountString + "之间(不包含)");
        discountEditText = (EditText) findViewById(R.id.discount_edit_text);
        discountEditText.setHint("折扣");
        // Written with Locale.US so the decimal separator is a dot, the form Double.parseDouble in
        // setTip and in the OK handler expects; the tips use the default locale only for display.
        discountEditText.setText(String.format(Locale.US, "%.1f", fillDiscount / 10f));
        discountEditText.setSelection(discountEditText.getText().toString().length());

        // Tapping anywhere in an input row opens the keyboard for that row's field.
        findViewById(R.id.exp_input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalterexWaiterUtils.showKeyboard(expEditText, activity);
            }
        });
        findViewById(R.id.discount_input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalterexWaiterUtils.showKeyboard(discountEditText, activity);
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
                // OK is enabled only by setTip with both values in range. The discount is scaled
                // back to tenths and truncated by the int cast, e.g. 8.5 gives 85 and 8.55 also
                // gives 85.
                onInputDiscountLevelListener.ok(Integer.parseInt(expEditText.getText().toString()),
                        (int) (Double.parseDouble(discountEditText.getText().toString()) * 10f));
                dismiss();
            }
        });
        findViewById(R.id.discount_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double d;
                try {
                    d = Double.parseDouble(discountEditText.getText().toString());
                } catch (NumberFormatException n) {
                    d = minDiscount - 1f;
                    n.printStackTrace();
                }
                d += 0.1d;
                // Formatting to one decimal keeps repeated 0.1 steps from showing binary rounding
                // drift; setText also fires the discount TextWatcher.
                discountEditText.setText(String.format(Locale.US, "%.1f", d));
                discountEditText.setSelection(discountEditText.getText().toString().length());
                setTip();
            }
        });
        findViewById(R.id.discount_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double d;
                try {
                    d = Double.parseDouble(discountEditText.getText().toString());
                } catch (NumberFormatException n) {
                    d = minDiscount - 1f;
                    n.printStackTrace();
                }
                d -= 0.1d;
                discountEditText.setText(String.format(Locale.US, "%.1f", d));
                discountEditText.setSelection(discountEditText.getText().toString().length());
                setTip();
            }
        });
        findViewById(R.id.exp_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long d;
                try {
                    d = Long.parseLong(expEditText.getText().toString());
                } catch (NumberFormatException n) {
                    d = minExp - 1;
                    n.printStackTrace();
                }
                d += 1;
                expEditText.setText(String.valueOf(d));
                expEditText.setSelection(expEditText.getText().toString().length());
                setTip();
            }
        });
        findViewById(R.id.exp_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long d;
                try {
                    d = Long.parseLong(expEditText.getText().toString());
                } catch (NumberFormatException n) {
                    d = minExp - 1;
                    n.printStackTrace();
                }
                d -= 1;
                expEditText.setText(String.valueOf(d));
                expEditText.setSelection(expEditText.getText().toString().length());
                setTip();
            }
        });

        // Both watchers re-run setTip after every change, whether typed or set by a stepper, so
        // the tips and the OK state follow the current text.
        discountEditText.addTextChangedListener(new TextWatcher() {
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

        expEditText.addTextChangedListener(new TextWatcher() {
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

        // The fields were prefilled before the watchers were attached, so this call sets the
        // initial tips and OK state.
        setTip();
        // Posted to the field so the keyboard request runs after onCreate has returned.
        expEditText.post(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(expEditText, activity);
            }
        });
    }

    /**
     * Checks both fields against their open ranges and rewrites each tip in error or normal
     * colour. The discount block sets OK first and the points block then overrides it, so OK ends
     * enabled only when both values pass.
     */
    public void setTip() {
        double d;
        try {
            d = Double.parseDouble(discountEditText.getText().toString());
        } catch (NumberFormatException n) {
            d = 0.9d;
            n.printStackTrace();
        }
        // the exp check below must not re-enable ok while the discount is out of range
        boolean discountValid = d > minDiscount && d < maxDiscount;
        // With bounds 8.5 and 9.5: 8.5 fails as not above the minimum, 9.5 fails as not below the
        // maximum, and 9.0 passes.
        if (d <= minDiscount) {
            discountTip.setText("必须高于" + minDiscountString + "折");
            discountTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (d >= maxDiscount) {
            discountTip.setText("必须低于" + maxDiscountString + "折");
            discountTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            discountTip.setText("可获得的折扣，应在" + minDiscountString + "~" + maxDiscountString + "之间(不包含)");
            discountTip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(true);
        }

        // Stays -1 when the text is not a long, e.g. when empty, which the first branch rejects
        // whenever minExp is -1 or more.
        long exp = -1;
        try {
            exp = Long.parseLong(expEditText.getText().toString());
        } catch (NumberFormatException n) {
        }
        if (exp <= minExp) {
            expTip.setText("必须高于" + minExp);
            expTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else if (exp >= maxExp) {
            expTip.setText("必须低于" + maxExp);
            expTip.setTextColor(ContextCompat.getColor(activity, R.color.error));
            findViewById(R.id.ok).setEnabled(false);
        } else {
            expTip.setText("达到的积分，应在" + minExp + "~" + maxExp + "(不包含)");
            expTip.setTextColor(ContextCompat.getColor(activity, R.color.black));
            findViewById(R.id.ok).setEnabled(discountValid);
        }
    }

}
