/*
 * Shows the sale screen; on creation it only sets the activity_me_fragment_sale layout, and it
 * holds no state or behaviour of its own.
 */
package com.calterex.braecowaiter.Controllers.Me.Sale;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calterex.braecowaiter.R;

public class MeFragmentSale extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_sale);
    }

}
