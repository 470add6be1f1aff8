// Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services): the
// location requests whose device settings SettingsApi.checkLocationSettings checks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * build() freezes a copy of the requests; alwaysShow is stored but unread, whereas the real flag
 * changes the resolution dialog.
 */
public final class LocationSettingsRequest {
    private final List<LocationRequest> locationRequests;
    private final boolean alwaysShow;

    LocationSettingsRequest(List<LocationRequest> locationRequests, boolean alwaysShow) {
        this.locationRequests = Collections.unmodifiableList(new ArrayList<LocationRequest>(locationRequests));
        this.alwaysShow = alwaysShow;
    }

    List<LocationRequest> getLocationRequests() {
        return locationRequests;
    }

    public static final class Builder {
        private final List<LocationRequest> locationRequests = new ArrayList<LocationRequest>();
        private boolean alwaysShow;

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            this.alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(locationRequests, alwaysShow);
        }
    }
}
