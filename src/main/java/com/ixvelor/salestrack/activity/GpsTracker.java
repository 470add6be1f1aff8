/*
 * Runs as a started service that listens for location fixes from the GPS and network providers. It
 * posts each fix, together with the signed-in employee's ids from AppSharedPrefs, to accountIp +
 * updateGpsLoc. Listening begins in onCreate and ends in onDestroy, so the service's lifetime is
 * the tracking window. Every fix launches its own AsyncPageTaskGpsLoc, which reads the prefs on
 * the main thread, sends the form on a worker thread and only logs the reply.
 */
package com.ixvelor.salestrack.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ixvelor.salestrack.data.AppSharedPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Background tracking between punch-in and punch-out (LandingFragment starts and stops it). Every
 * location fix is posted to updateGpsLoc.
 */
public class GpsTracker extends Service implements LocationListener {
    LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only providers that are enabled at creation are registered; one switched on later is
            // not used until the service is created again. Both providers feed this listener, so
            // fixes can arrive from each.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates come at most every 2000 ms and only after the device moves at least 10
                // m.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // One call unregisters the listener from both providers, so no fix is handled after the
        // service is gone.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are sent as decimal strings built by concatenation, for example
        // 18.52 becomes "18.52".
        new AsyncPageTaskGpsLoc().execute("" + location.getLatitude(), "" + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    // Form-encodes a request value; null is sent as "null"
    private static String formValue(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    // Sends one fix
    private class AsyncPageTaskGpsLoc extends AsyncTask<String, Object, String> {
        String empId, mobileNo, companyId, empName, url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The prefs are read on the main thread just before the send, so each fix carries the
            // ids stored at that moment.
            url = AppSharedPrefs.getInstance(GpsTracker.this).getString(GpsTracker.this, "accountIp") + "updateGpsLoc";
            empId = AppSharedPrefs.getInstance(GpsTracker.this).getString(GpsTracker.this, "empId");
            mobileNo = AppSharedPrefs.getInstance(GpsTracker.this).getString(GpsTracker.this, "mobileNo");
            companyId = AppSharedPrefs.getInstance(GpsTracker.this).getString(GpsTracker.this, "companyId");
            empName = AppSharedPrefs.getInstance(GpsTracker.this).getString(GpsTracker.this, "empName");
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonResponse = "";
            try {
                URL mUrl = new URL(url.trim());
                String params1 = "empId=" + formValue(empId) +
                        "&mobileNo=" + formValue(mobileNo) +
                        "&companyId=" + formValue(companyId) +
                        "&employeeName=" + formValue(empName) +
                        "&lat=" + formValue(params[0]) +
                        "&lng=" + formValue(params[1]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // URL-encoded text is ASCII, so its byte count equals the string length and
                // matches what the PrintWriter writes.
                httpURLConnection.setFixedLengthStreamingMode(params1.getBytes().length);
                PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                out.print(params1);
                out.close();
                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // Only the first line of the reply is kept; on any exception the empty string set
                // above is returned instead.
                jsonResponse = mBufferedReader.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            // The reply is only logged; a failed post is not retried, so that fix is lost.
            Log.e("show GpsLoc", " " + jsonResponse);
        }
    }
}
