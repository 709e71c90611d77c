package com.calterex.braecowaiter.Controllers.Me;

import android.support.v4.app.Fragment;

// PLACEHOLDER (to be written from its callers)
public class MeFragment extends Fragment {
}
