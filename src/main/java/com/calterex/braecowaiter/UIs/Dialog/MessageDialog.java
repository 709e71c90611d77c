/*
 * Shows a title, a scrollable message and one button whose label is passed in. The dialog has a
 * fixed width, and back presses and outside taps cannot close it. The button notifies the optional
 * listener and then dismisses the dialog.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

/**
 * This dialog shows a message
 */

public class MessageDialog extends Dialog {

    private Context context;
    private OnOkListener onOkListener;

    /**
     * Title, message and button label, applied to their views in onCreate.
     */
    private String title = "";
    private String text = "";
    private String ok = "";

    public MessageDialog(Context context, OnOkListener onOkListener, String title, String text, String ok) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onOkListener = onOkListener;
        this.title = title;
        this.text = text;
        this.ok = ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is 90% of the screen width, matching the other dialogs here.
        p.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(p);
        setCancelable(false);

        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(title);

        TextView textTV = (TextView) findViewById(R.id.text);
        textTV.setText(text);
        // Lets a message longer than the text view scroll within it.
        textTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView okTV = (TextView) findViewById(R.id.ok);
        okTV.setText(ok);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case the button only dismisses.
                if (onOkListener != null) onOkListener.ok();
                dismiss();
            }
        });
    }

    /**
     * Called when the single button is pressed, before the dialog closes.
     */
    public interface OnOkListener {
        void ok();
    }
}
