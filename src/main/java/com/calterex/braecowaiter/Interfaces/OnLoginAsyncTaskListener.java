package com.calterex.braecowaiter.Interfaces;

import org.json.JSONObject;

/**
 * There is no signOut; success passes token, shopName and permissions together.
 */
public interface OnLoginAsyncTaskListener {
    void success(String token, String shopName, JSONObject permissions);

    void fail();
    
    void mustUpdate(String url);

    void userNotFound();

    void wrongPassword();

    void notThisShop();
}
