/*
 * Shows a non-cancelable error dialog with caller-supplied title, message and button labels, and
 * reports the user's choice through OnRetryListener. The constructor only stores the strings and
 * the listener. onCreate, which the Dialog framework runs when the dialog is first shown, inflates
 * the layout, sizes the window and wires the two buttons. Each button calls the listener first and
 * dismisses afterwards, so the listener runs while the dialog is still on screen.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

public class RetryDialog extends Dialog {

    private Context context;
    private OnRetryListener onRetryListener;

    private String titleText = "";
    private String errorText = "";
    private String retryText = "";
    private String cancelText = "";

    /**
     * The listener is called in the click handlers without a null check, so it must not be null.
     */
    public RetryDialog(Context context, OnRetryListener onRetryListener, String titleText, String errorText, String retryText, String cancelText) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onRetryListener = onRetryListener;
        this.titleText = titleText;
        this.errorText = errorText;
        this.retryText = retryText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_retry);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is 90% of the screen width, so a 1080 px wide screen gives 972 px; the height
        // follows the content.
        lp.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(lp);
        // Back presses and outside touches cannot close the dialog, so it only goes away through
        // retry or cancel, each of which calls the listener.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);
        ((TextView) findViewById(R.id.retry)).setText(retryText);
        ((TextView) findViewById(R.id.cancel)).setText(cancelText);

        TextView text = (TextView) findViewById(R.id.text);
        text.setText(errorText);
        // Selecting the view lets a TextView set up for marquee scroll long error text; without
        // that setup it has no visible effect.
        text.setSelected(true);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryListener.cancel();
                dismiss();
            }
        });

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryListener.retry();
                dismiss();
            }
        });
    }

    public interface OnRetryListener {
        void retry();
        void cancel();
    }
}
