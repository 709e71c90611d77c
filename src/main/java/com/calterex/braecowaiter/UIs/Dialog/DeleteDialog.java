/*
 * Confirmation dialog built from a caller-supplied title and message. onCreate inflates the
 * layout, sizes the window, fills both texts and wires the two buttons, each of which calls the
 * listener and then dismisses. The listener, fixed at construction, is the only way a result
 * leaves the dialog.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.R;

/**
 * Asks before deleting: the message lists what goes. Every exit goes through delete or cancel.
 */
public class DeleteDialog extends Dialog {

    /**
     * Kept only so onCreate can ask for the screen width.
     */
    private Context context;
    private OnDeleteListener onDeleteListener;
    private String titleText;
    private String messageText;

    public DeleteDialog(Context context, OnDeleteListener onDeleteListener, String titleText, String messageText) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onDeleteListener = onDeleteListener;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 90% of the screen, truncated to whole pixels: a 1080 px wide screen gives 972
        // px, while the height follows the content.
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);
        // Back and outside taps would otherwise close the dialog without calling either listener
        // method.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);
        ((TextView) findViewById(R.id.text)).setText(messageText);
        ((TextView) findViewById(R.id.text)).setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing; dismiss follows it in both
                // buttons.
                onDeleteListener.cancel();
                dismiss();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteListener.delete();
                dismiss();
            }
        });
    }

    public interface OnDeleteListener {
        void delete();

        void cancel();
    }
}
