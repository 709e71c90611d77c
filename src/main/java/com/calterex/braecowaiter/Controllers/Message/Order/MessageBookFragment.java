package com.calterex.braecowaiter.Controllers.Message.Order;

import android.support.v4.app.Fragment;

// PLACEHOLDER (to be written from its callers)
public class MessageBookFragment extends Fragment {
    public void notifyDataSetChanged() {
    }
}
