package com.calterex.braecowaiter.Controllers.Message.Service;

import android.support.v4.app.Fragment;

// PLACEHOLDER (to be written from its callers)
public class MessageServiceFragment extends Fragment {
}
