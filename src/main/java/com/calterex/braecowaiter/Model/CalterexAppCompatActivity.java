package com.calterex.braecowaiter.Model;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The base of the app's screens: mContext is the live screen (null once it is destroyed, which
 * late replies check), and every screen is known to ActivityCollector.
 */
public class CalterexAppCompatActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        mContext = null;
        super.onDestroy();
    }

    protected View findView(int id) {
        return findViewById(id);
    }
}
