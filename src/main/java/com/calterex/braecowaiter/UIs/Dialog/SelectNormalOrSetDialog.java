/*
 * Asks the user to choose normal or set, or to cancel, in a dialog 90% of screen width and as tall
 * as its content. Each of the three buttons calls its matching listener method and then dismisses.
 * Back presses and outside touches cannot cancel the dialog, so the user can only close it through
 * one of those buttons.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

public class SelectNormalOrSetDialog extends Dialog {

    private Context context;

    /**
     * Every button handler calls this without a null check, so it must be non-null.
     */
    private OnSelectNormalOrSetListener onSelectNormalOrSetListener;

    public interface OnSelectNormalOrSetListener {

        void selectNormal();

        void selectSet();

        void cancel();

    }

    public SelectNormalOrSetDialog(Context context, OnSelectNormalOrSetListener onSelectNormalOrSetListener) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onSelectNormalOrSetListener = onSelectNormalOrSetListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_normal_or_set);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(wl);
        // Stops back presses and outside touches from closing the dialog without a listener call.
        setCancelable(false);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In all three handlers the listener is told before the dialog dismisses.
                onSelectNormalOrSetListener.cancel();
                dismiss();
            }
        });

        findViewById(R.id.normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectNormalOrSetListener.selectNormal();
                dismiss();
            }
        });

        findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectNormalOrSetListener.selectSet();
                dismiss();
            }
        });

    }

}
