// Stand-in for com.google.android.gms.location.LocationServices (Google Play services), as the
// phone's Play services host would answer: the location settings check asks the platform
// LocationManager whether the providers a request needs are enabled. High accuracy needs the GPS
// provider; any other priority needs GPS or network. When they are off, the status is
// RESOLUTION_REQUIRED and its resolution opens the platform's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest locationSettingsRequest) {
            Context context = client.getContext();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean satisfied = true;
            for (LocationRequest request : locationSettingsRequest.getLocationRequests()) {
                if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    satisfied &= gps;
                } else {
                    satisfied &= gps || network;
                }
            }
            Status status;
            if (satisfied) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution);
            }
            final LocationSettingsResult result = new LocationSettingsResult(status);
            return new PendingResult<LocationSettingsResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            };
        }
    };

    private LocationServices() {
    }
}
