/*
 * A process-wide singleton for three on/off user preferences (notification, sound, vibrate),
 * stored in the "SETTINGS" SharedPreferences file. Each getter reads the stored value again and
 * caches it in a field. Each setter commits to storage and then updates the field. Both need
 * CalterexWaiterApplication.getAppContext() to return a context.
 */
package com.calterex.braecowaiter.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterex.braecowaiter.CalterexWaiterApplication;

public class SettingsManager {

    public static final String PREFERENCES_NAME = "SETTINGS";

    public static final boolean DEFAULT_NOTIFICATION = true;
    public static final boolean DEFAULT_SOUND = true;
    public static final boolean DEFAULT_VIBRATE = true;

    public static SettingsManager getInstance() {
        return ourInstance;
    }

    private static SettingsManager ourInstance = new SettingsManager();

    /**
     * Created lazily by getSharedPreferences on the first read; the setters fetch their own
     * instance instead.
     */
    private SharedPreferences mSharedPreferences = null;

    private boolean notification = DEFAULT_NOTIFICATION;
    private boolean sound = DEFAULT_SOUND;
    private boolean vibrate = DEFAULT_VIBRATE;

    private SettingsManager() {
    }

    public boolean isNotification() {
        // The stored value wins over the field, so a write made elsewhere shows up here. An absent
        // key gives true.
        notification = getSharedPreferences().getBoolean("NOTIFICATION", DEFAULT_NOTIFICATION);
        return notification;
    }

    public void setNotification(boolean notification) {
        // commit writes synchronously, so the value is on disk before this method returns.
        CalterexWaiterApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("NOTIFICATION", notification).commit();
        this.notification = notification;
    }

    public boolean isSound() {
        sound = getSharedPreferences().getBoolean("SOUND", DEFAULT_SOUND);
        return sound;
    }

    public void setSound(boolean sound) {
        CalterexWaiterApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("SOUND", sound).commit();
        this.sound = sound;
    }

    public boolean isVibrate() {
        vibrate = getSharedPreferences().getBoolean("VIBRATE", DEFAULT_VIBRATE);
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        CalterexWaiterApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("VIBRATE", vibrate).commit();
        this.vibrate = vibrate;
    }

    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null)
            mSharedPreferences = CalterexWaiterApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences;
    }
}
