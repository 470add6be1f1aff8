/*
 * Keeps a single first-launch flag in a private preferences file. The flag is read with a default
 * and written synchronously with commit.
 */
package com.ixvelor.salestrack.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode=Context.MODE_PRIVATE;
    public PrefManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("welcome", mode);
        editor = prefs.edit();
    }
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // An absent key reads as true, so every launch counts as the first until
        // setFirstTimeLaunch(false) has been called.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}
