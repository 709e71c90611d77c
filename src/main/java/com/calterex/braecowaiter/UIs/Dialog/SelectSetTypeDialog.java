/*
 * Lets the user pick one of two pricing types, SUM or STATIC, with two checkboxes whose row clicks
 * keep them mutually exclusive. The MealType passed in sets the starting state; NONE leaves both
 * boxes unchecked. Saving reports the checked type to the listener, and close dismisses without
 * reporting.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.MealType;
import com.calterex.braecowaiter.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectSetTypeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private MaterialIconView close;
    private TextView ok;
    private CheckBox sumType;
    private CheckBox staticType;

    private OnSetTypeSelectedListener onSetTypeSelectedListener;
    /**
     * Read only in onCreate, to set the starting checkbox state.
     */
    private MealType setType;
    public interface OnSetTypeSelectedListener {
        void selected(MealType type);
    }

    public SelectSetTypeDialog(Context context, OnSetTypeSelectedListener onSetTypeSelectedListener, MealType setType) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onSetTypeSelectedListener = onSetTypeSelectedListener;
        this.setType = setType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_select_set_type);

        // 设置LayoutParams
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Height follows the content, and width is 90% of the screen width.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);

        // 获取控件
        close = (MaterialIconView) this.findViewById(R.id.close);
        close.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("选择计价类型");
        ok = (TextView) findViewById(R.id.ok);
        ok.setText("保存");
        ok.setOnClickListener(this);
        sumType = (CheckBox) findViewById(R.id.sum_type);
        staticType = (CheckBox) findViewById(R.id.static_type);

        // setType must not be null, because switching on a null enum throws NullPointerException;
        // any other value falls to default and leaves the boxes as the layout sets them.
        switch (setType) {
            case NONE:
                sumType.setChecked(false);
                staticType.setChecked(false);
                break;
            case SUM:
                sumType.setChecked(true);
                staticType.setChecked(false);
                break;
            case STATIC:
                sumType.setChecked(false);
                staticType.setChecked(true);
                break;
            default:
                break;
        }

        // Tapping a row checks its own box and clears the other, so these rows never leave both
        // checked.
        findViewById(R.id.sum_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumType.setChecked(true);
                staticType.setChecked(false);
            }
        });
        findViewById(R.id.static_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumType.setChecked(false);
                staticType.setChecked(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ok:
                // Each box is tested on its own, so the listener is called once per checked box.
                // If neither is checked, for example when starting from NONE with no row tapped,
                // nothing is reported but the dialog still closes.
                if (onSetTypeSelectedListener != null) {
                    if (sumType.isChecked()) {
                        onSetTypeSelectedListener.selected(MealType.SUM);
                    }
                    if (staticType.isChecked()) {
                        onSetTypeSelectedListener.selected(MealType.STATIC);
                    }
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
