package com.calterex.braecowaiter.Controllers.Service.Menu;

import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;

// PLACEHOLDER (to be written from its callers)
public class ServiceMenuFragmentSearch extends CalterexAppCompatActivity {
}
