// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): a client of
// the phone's Play services host. The host is always there, so connect() always succeeds and
// calls onConnected back on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder keeps the application context when there is one, plus the APIs and listeners, and
 * build() copies them. connect() posts onConnected(null) to each callback once, and later calls do
 * nothing. Failure listeners are never called, unlike in the real client after a failed
 * connection.
 */
public class GoogleApiClient {
    private final Context context;
    private final List<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<Api<?>>(builder.apis);
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<Api<?>>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
