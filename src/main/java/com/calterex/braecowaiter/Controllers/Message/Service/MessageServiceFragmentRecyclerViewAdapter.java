package com.calterex.braecowaiter.Controllers.Message.Service;

// PLACEHOLDER (to be written from its callers)
public class MessageServiceFragmentRecyclerViewAdapter {
}
