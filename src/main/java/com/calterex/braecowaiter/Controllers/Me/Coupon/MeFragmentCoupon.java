/*
 * Shows the coupon screen layout when created. It holds no state and wires no views, listeners or
 * data.
 */
package com.calterex.braecowaiter.Controllers.Me.Coupon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calterex.braecowaiter.R;

public class MeFragmentCoupon extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_coupon);
    }
}
