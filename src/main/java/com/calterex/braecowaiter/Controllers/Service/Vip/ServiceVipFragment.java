package com.calterex.braecowaiter.Controllers.Service.Vip;

import android.support.v4.app.Fragment;

// PLACEHOLDER (to be written from its callers)
public class ServiceVipFragment extends Fragment {
}
