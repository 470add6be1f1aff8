// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services): what a
// location request asks for (priority and intervals).
package com.google.android.gms.location;

/**
 * The settings check reads only the priority; unlike the real class, setInterval leaves the
 * fastest interval unchanged.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = interval / 6;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
