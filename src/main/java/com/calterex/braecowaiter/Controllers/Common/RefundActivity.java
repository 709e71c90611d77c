package com.calterex.braecowaiter.Controllers.Common;

import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;

// PLACEHOLDER (to be written from its callers)
public class RefundActivity extends CalterexAppCompatActivity {
}
