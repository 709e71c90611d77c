package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;

import com.calterex.braecowaiter.R;

// PLACEHOLDER (to be written from its callers)
public class DeleteDialog extends Dialog {
    public DeleteDialog(Context context, OnDeleteListener listener, String title, String message) {
        super(context, R.style.Theme_CustomDialog);
    }

    public interface OnDeleteListener {
        void delete();

        void cancel();
    }
}
