package com.calterex.braecowaiter.Interfaces;

import org.json.JSONObject;

/**
 * There is no signOut; success passes userName, password and the reply together.
 */
public interface OnLoginAsyncTaskListener {
    void success(String userName, String password, JSONObject reply);

    void fail();
    
    void mustUpdate(String url);

    void userNotFound();

    void wrongPassword();

    void notThisShop();
}
