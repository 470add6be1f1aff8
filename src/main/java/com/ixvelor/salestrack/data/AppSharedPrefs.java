/*
 * Wraps one SharedPreferences file, "LATLNG_PREFS", behind a lazily created singleton. getInstance
 * reloads the static preferences and editor on every call, so it must run before any getter or
 * setter. Those static fields are shared by every caller.
 */
package com.ixvelor.salestrack.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPrefs {
    public static AppSharedPrefs instance;
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;
    private static Context appContext;

    public static AppSharedPrefs getInstance(Context context) {
        appContext = context;

        if (instance == null) {
            instance = new AppSharedPrefs();
        }
        try {
            preferences = context.getSharedPreferences("LATLNG_PREFS", Context.MODE_PRIVATE);
            editor = preferences.edit();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }


        return instance;
    }

    public String getString(Context context, String KEY_NAME) {
        // A missing key gives "" here and false in getBoolean; the context parameters are ignored.
        return preferences.getString(KEY_NAME, "");
    }

    public void putString(Context context, String KEY_NAME, String text) {
        editor.putString(KEY_NAME, text);
        // commit writes synchronously, and its success flag is discarded.
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String KEY_NAME) {
        return preferences.getBoolean(KEY_NAME, false);
    }

    public void remove(Context context, String key) {
        editor.remove(key);
        editor.commit();
    }
}
