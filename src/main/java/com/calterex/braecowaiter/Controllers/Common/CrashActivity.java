/*
 * Lays out the crash screen and fills its text with the stack trace that CustomActivityOnCrash put
 * in the launching intent. Its two buttons hand control back to the library, either to restart the
 * app or to close it.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calterex.braecowaiter.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/**
 * The error screen that CustomActivityOnCrash opens after a crash: it shows what went wrong and
 * restarts the app or closes it.
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        ((TextView) findViewById(R.id.error)).setText(CustomActivityOnCrash.getStackTraceFromIntent(getIntent()));

        findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library names, in the same intent, the activity to restart with, and the app
                // starts again there.
                Class<? extends Activity> restart = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());
                CustomActivityOnCrash.restartApplicationWithIntent(CrashActivity.this, new Intent(CrashActivity.this, restart));
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.closeApplication(CrashActivity.this);
            }
        });
    }
}
