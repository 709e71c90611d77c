/*
 * Shows a title and a loading message in a fixed-width dialog that back presses and outside taps
 * cannot close. The cancelable flag only decides whether a cancel button is shown. Pressing that
 * button dismisses the dialog and then notifies the listener. setProgress rewrites the message
 * with a percentage, and showDialog shows the dialog and returns it for chaining.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

/**
 * This dialog shows a loading message
 */

public class LoadingDialog extends Dialog {

    private Context context;
    private OnCancelListener onCancelListener;

    /**
     * Controls the cancel button's visibility, not the dialog's own cancelable setting, which
     * onCreate turns off.
     */
    private boolean cancelable = true;
    private String loadingTitle = "";
    private String loadingText = "";

    /**
     * Assigned in onCreate, so setProgress works only once the dialog has been created by showing
     * it.
     */
    private TextView text;

    public LoadingDialog(Context context, OnCancelListener onCancelListener, boolean cancelable, String loadingTitle, String loadingText) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onCancelListener = onCancelListener;
        this.cancelable = cancelable;
        this.loadingTitle = loadingTitle;
        this.loadingText = loadingText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(p);
        setCancelable(false);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(loadingTitle);

        text = (TextView) findViewById(R.id.text);
        text.setText(loadingText);
        text.setSelected(true);
        // When cancelable is false the button is set to GONE rather than hidden, so it takes no
        // space in the layout.
        if (cancelable) {
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then lets the listener react to the cancellation.
                    dismiss();
                    onCancelListener.cancel();
                }
            });
        } else {
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }
    }

    public void setProgress(int progress) {
        // Built from the original loadingText on each call, so percentages do not pile up:
        // progress 45 shows the message followed by (45%).
        text.setText(loadingText + "(" + progress + "%)");
    }

    /**
     * Lets a caller create and show the dialog in one expression and keep the reference for later
     * setProgress calls.
     */
    public LoadingDialog showDialog() {
        show();
        return this;
    }

    public interface OnCancelListener {
        void cancel();
    }
}
