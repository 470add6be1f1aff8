// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services): the
// phone's Play services host is taken to be present, so every check reports SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public final boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    // The dialog that asks the user to install, update or enable Play services; null when the error
    // is not one the user can resolve.
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("This app won't run without Google Play services (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
