package com.ixvelor.salestrack.activity;

import android.os.Bundle;

/**
 * The welcome slides again, opened from the company profile: WelcomeActivity's slides, whose Skip
 * and last button close this screen instead of opening the login.
 */
public class Welcome_1 extends WelcomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WelcomeActivity builds its slides only on a first launch, so it is marked as one meanwhile.
        PrefManager prefManager = new PrefManager(this);
        prefManager.setFirstTimeLaunch(true);
        super.onCreate(savedInstanceState);
        prefManager.setFirstTimeLaunch(false);
    }

    @Override
    protected void launchLoginScreen() {
        finish();
    }
}
