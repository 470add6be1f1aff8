// Stand-in for com.google.android.gms.common.api.Status (Google Play services): a status code and,
// when the user can fix the cause, the PendingIntent that starts the fix.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent pendingIntent;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.pendingIntent = pendingIntent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    // Starts the resolution; its outcome comes back to activity.onActivityResult(requestCode, ...).
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
