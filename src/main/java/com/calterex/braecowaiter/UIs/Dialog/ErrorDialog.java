/*
 * Shows a non-cancelable dialog with a title, a scrollable message and one button whose label the
 * caller supplies. The texts and the listener are held from construction until onCreate applies
 * them to the inflated layout. Pressing the button calls the listener's ok, if there is one, and
 * then dismisses the dialog.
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

public class ErrorDialog extends Dialog {

    private Context context;
    private OnErrorListener onErrorListener;
    private String titleText = "";
    private String errorText = "";
    private String okText = "";

    public ErrorDialog(Context context,
                       OnErrorListener onErrorListener,
                       String titleText,
                       String errorText,
                       String okText) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onErrorListener = onErrorListener;
        this.titleText = titleText;
        this.errorText = errorText;
        this.okText = okText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_error);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is sized to 90% of the screen width, so a 1080 px wide screen gives a 972 px
        // dialog; the height follows the content.
        params.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(params);

        // Back presses and outside touches are ignored, so the button is the only way to close the
        // dialog.
        setCancelable(false);

        ((TextView) findViewById(R.id.title)).setText(titleText);
        ((TextView) findViewById(R.id.ok)).setText(okText);
        TextView text = ((TextView) findViewById(R.id.text));
        text.setText(errorText);
        text.setSelected(true);
        // Lets long error messages scroll inside the text view.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onErrorListener != null)
                    onErrorListener.ok();
                dismiss();
            }
        });
    }

    public interface OnErrorListener {
        /**
         * When the ok button is pressed
         * Dismiss is called automatically
         */
        void ok();
    }

}
