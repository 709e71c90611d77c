/*
 * Shows a caller-supplied title, a scrollable message and ok and cancel buttons with given labels,
 * plus a close button. Ok and cancel each call the matching listener method and then dismiss.
 * Close dismisses without calling the listener.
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

public class TwoChoiceCloseDialog extends Dialog {

    private Context context;
    private OnTwoChoiceCloseListener onTwoChoiceCloseListener;
    /**
     * These empty defaults are always replaced by the constructor arguments.
     */
    private String titleText = "";
    private String messageText = "";
    private String okText = "";
    private String cancelText = "";

    public TwoChoiceCloseDialog(Context context, OnTwoChoiceCloseListener onTwoChoiceCloseListener, String titleText, String messageText, String okText, String cancelText) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onTwoChoiceCloseListener = onTwoChoiceCloseListener;
        this.titleText = titleText;
        this.messageText = messageText;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_two_choice_close);

        // 设置LayoutParams
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);

        // Back and outside touches no longer dismiss, so only the three buttons close the dialog.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);
        ((TextView) findViewById(R.id.text)).setText(messageText);
        ((TextView) findViewById(R.id.text)).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView) findViewById(R.id.ok)).setText(okText);
        ((TextView) findViewById(R.id.cancel)).setText(cancelText);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and has no null check, so it must be supplied.
                onTwoChoiceCloseListener.cancel();
                TwoChoiceCloseDialog.this.dismiss();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTwoChoiceCloseListener.ok();
                TwoChoiceCloseDialog.this.dismiss();
            }
        });

        // Closes without telling the listener, unlike ok and cancel.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoChoiceCloseDialog.this.dismiss();
            }
        });
    }

    public interface OnTwoChoiceCloseListener {
        void cancel();
        void ok();
    }
}
