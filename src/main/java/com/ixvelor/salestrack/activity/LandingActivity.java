/*
 * Runs the attendance screen: the user takes a photo, the position is fixed and turned into an
 * address, and a punch in, punch out or status record is posted as a form to the server whose base
 * URL is stored under accountIp. A camera result is saved as a JPEG, uploaded with Ion, and its
 * name is sent with the form. Three AsyncTasks share the activity's fields: onPreExecute gathers
 * location, time and identity, doInBackground posts, and onPostExecute reads responseArray and
 * sets the punchIn, punchOut and punchOutDone flags. updatePunchState reads those flags on each
 * resume to choose which buttons show.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.chat.SocketActivity;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LandingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationListener, View.OnClickListener {

    /**
     * Input fields that validateInputs copies into addressText, comment and place just before a
     * task starts; locationField is also filled by reverseGeocode when an address is found.
     */
    EditText placeField, commentField,locationField;
    Button punchInButton, punchOutButton;
    LocationManager locationManager;
    /**
     * Most recent fix from getLastKnownLocation; reverseGeocode reads this field, so it must be
     * set before that call.
     */
    Location lastLocation;
    /**
     * latitude and longitude are the text forms of lastLocation sent in every form and stay null
     * until the first fix; dateStamp (yyyyMMdd) prefixes image names, and punchDate mirrors the
     * lastpunchindate preference.
     */
    String latitude, longitude, dayOfMonth, monthAbbrev, dateStamp,punchDate;
    View placeView;
    Geocoder geocoder;
    /**
     * Written by each task; onPostExecute reads these fields rather than its result argument, and
     * only element 0 of the array is examined.
     */
    JSONObject responseObject;
    JSONArray responseArray;
    /**
     * Identity values copied from preferences in onCreate and again in the tasks' onPreExecute,
     * then URL-encoded into the posted form.
     */
    String empId;
    String mobileNo;
    String companyId;
    /**
     * Shared by onClick and reverseGeocode: the location icon replaces it with a newly shown
     * dialog, and a found address dismisses it.
     */
    ProgressDialog progressDialog;
    public Bitmap capturedBitmap;
    public Uri imageUri;
    /**
     * JPEG bytes of the last capture, set in onActivityResult after the image file has been
     * written.
     */
    byte[] imageBytes;
    TextView dayLabel,monthLabel;
    /**
     * Built once by initLocationApi and used for the location settings check.
     */
    private GoogleApiClient apiClient;
    Button statusButton ;
    LinearLayout placeLayout;
    Intent gpsTrackerIntent;

    ImageView locationIcon;
    /**
     * Set by a first back press and cleared 2000 ms later; a second press while it is true exits.
     */
    boolean exitPending =false;
    /**
     * Refreshed from the LocationManager in updateLocation and before each submit; gpsEnabled
     * decides whether the three submit buttons may start a task.
     */
    boolean gpsEnabled = false, networkEnabled = false;
    ImageView cameraImage;
    /**
     * Name of the last saved capture, or null before any; it is posted as the image field of every
     * form.
     */
    String imageName=null;
    /**
     * Snapshot of user input and time taken by validateInputs and savePunchTime; address1 holds
     * the geocoded first line or the text "address not found".
     */
    String address1, employeeName, comment, addressText, punchTime,place;
    /**
     * Set to false by the OK button of the "already marked" dialog and back to true in onPause.
     */
    Boolean canPunch =true;

    /**
     * Containers for the punch in and punch out buttons; their visibility, set by updatePunchState
     * and the task results, shows the user which action is allowed next.
     */
    LinearLayout punchInLayout, punchOutLayout;

    FrameLayout creditLayout;

    /**
     * Both become true together after a capture is saved and both return to false after any
     * successful submit; punch in checks the first, punch out and status check the second.
     */
    Boolean imageSelectedIn = false;
    Boolean imageSelectedOut = false;

    private boolean hasGpsProvider(Context context) {
        /*
         * This function is used to check whether the device supports GPS or not
         * @param context - Context of an Activity
         * @return true, if device has GPS
         */
        LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager, or without a provider list, the device is treated as having
        // no GPS.
        if(locationManager == null){
            return  false;
        }
        List<String> providers = locationManager.getAllProviders();
        if(providers == null){
            return  false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }
    private void initLocationApi(){

        // The null check makes repeated calls harmless: the client, its connection and the
        // settings check are set up only on the first call.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is reconnected straight from the callback.
                            apiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error","Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            apiClient.connect();

            // The request only describes what the settings check must allow: high accuracy, an
            // interval of 30 * 1000 = 30000 ms and a fastest interval of 5 * 1000 = 5000 ms; it is
            // not used here to receive positions.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000L);
            locationRequest.setFastestInterval(5 * 1000L);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // setAlwaysShow(true) asks for the resolution dialog to be offered on every check of
            // this request.
            builder.setAlwaysShow(true);

            LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final com.google.android.gms.common.api.Status status = result.getStatus();
                    // Only RESOLUTION_REQUIRED is acted on; success and other codes fall through
                    // silently. The resolution uses request code 199, which onActivityResult
                    // passes straight to super because it handles only 101.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(LandingActivity.this, 199);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }
    /**
     * Sends the saved JPEG as multipart field "file" to accountIp + "uploadAttnImage", with a
     * timeout of 60 * 60 * 1000 = 3600000 ms, one hour. The call is asynchronous and its outcome
     * is only logged, so onActivityResult marks the image as selected before the upload finishes
     * and a failed upload does not block a punch.
     */
    public void uploadImage(File imagePath) {
        Ion.with(this)
                .load(AppSharedPrefs.getInstance(this).getString(this, "accountIp")+"uploadAttnImage")
                .setTimeout(60 * 60 * 1000)
                .setMultipartFile("file", "image/jpeg", imagePath)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result means the request failed; the exception is logged and
                        // nothing else changes.
                        if (result == null) {
                            Log.e("Upload failed", "" + e);
                            return;
                        }
                        if (!result.isJsonNull()) {
                            Log.e("Upload Success0", "" + result);
                        } else {
                            Log.e("Upload Success1", ""+result);
                        }
                    }
                });
    }
    /**
     * Shows message in the alertbox layout with a single OK button that dismisses it; unlike the
     * punch-out and "already marked" dialogs, this one stays cancelable.
     */
    public void showAlert(String message){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertbox);
        TextView textData = (TextView) dialog.findViewById(R.id.texdata);
        textData.setText(message);
        Button ok = (Button)dialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each item opens its own screen or action; chat is tested in a separate if, and no branch
     * returns early, so the drawer is closed and true returned for every item, matched or not.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if(id==R.id.nav_chat){
            Intent goToChat = new Intent(LandingActivity.this, SocketActivity.class);
            // SocketActivity receives the stored company id as the "companyId" extra.
            goToChat.putExtra("companyId",    AppSharedPrefs.getInstance(this).getString(this,"companyId"));

            startActivity(goToChat);
        }


        if (id == R.id.nav_rate1) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvelor.salestrack"));
            startActivity(intent1);

        } else if (id == R.id.nav_policy1) {
            Intent intent2 = new Intent(LandingActivity.this, PrivacyPolicyActivity.class);
            startActivity(intent2);

        }else if(id == R.id.nav_manage1){
            Intent emp = new Intent(getApplicationContext(),EmpProfileActivity.class);
            startActivity(emp);
        }
        else if(id==R.id.nav_share1){
            // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app able to
            // share text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try Out TeamWin App");

            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                    "Hey, have you tried TeamWin new mobile app yet? I think you will definately like it.\n\n" +
                    "https://play.google.com/store/apps/details?id=com.ixvelor.salestrack\n\n");

            Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
            startActivity(shareIntent);
        }
        else if(id == R.id.nav_logout1){
            // The stored profile image string is dropped at once, before and regardless of the
            // outcome of the logout request.
            AppSharedPrefs.getInstance(this).remove(this, "profileStringImg");
            logout();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Compresses at quality 100 into an in-memory stream and returns its bytes; the bitmap itself
     * is not changed.
     */
    public byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Non-cancelable prompt: Yes opens the system location settings screen and No only closes the
     * dialog, so after enabling GPS the user has to tap the action again.
     */
    public void showGpsDisabledDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Reads the "credit" preference as a decimal integer. A value of 0 or below, for example -3,
     * hides the credit frame and stops the camera image from taking clicks; a positive value, for
     * example 5, shows the frame.
     */
    public void updateCreditVisibility(){
       String credit =  AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"credit");
        if(Integer.parseInt(credit)==0 || Integer.parseInt(credit)<0){
            creditLayout.setVisibility(View.INVISIBLE);
            cameraImage.setClickable(false);
        }else{
            creditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when camera, storage and both location permissions are already held.
     * Otherwise it starts a request and returns false at once, so callers drop the current action
     * and the user must tap again after granting.
     */
    public boolean requestPermissionsIfNeeded(){

        // checkSelfPermission yields 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED), so the sum
        // is 0 only when all four are granted; one denial gives -1 and two give -2, and both take
        // this branch.
        if(     ContextCompat.checkSelfPermission(LandingActivity.this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(LandingActivity.this,android.Manifest.permission.CAMERA)

                + ContextCompat.checkSelfPermission(LandingActivity.this,android.Manifest.permission.ACCESS_FINE_LOCATION)
                +ContextCompat.checkSelfPermission(LandingActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            // When no rationale is due for any of the four, the request is made directly with
            // request code 0; when any rationale is due, an indefinite Snackbar explains the need
            // and its ENABLE action makes the same request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(LandingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(LandingActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)&&
                    !ActivityCompat.shouldShowRequestPermissionRationale(LandingActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(LandingActivity.this, Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(LandingActivity.this,
                        new String[]{
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        }, 0);
            } else {

                Snackbar.make(
                        findViewById(android.R.id.content),
                        "you need to provide Camera, Location and Storage permission",
                        Snackbar.LENGTH_INDEFINITE
                ).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(LandingActivity.this,
                                        new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        0);
                            }
                        }).show();
            }
            return false;
        }else{
            return true;
        }


    }

    @SuppressLint("SetTextI18n")
    public void updatePunchState(){

        // Rebuilds the screen from the punchIn, punchOut and punchOutDone flags and the
        // lastpunchindate preference; onResume calls it each time the activity comes back.
        Boolean punchIn = AppSharedPrefs.getInstance(this).getBoolean("punchIn");
        Boolean punchOut = AppSharedPrefs.getInstance(this).getBoolean("punchOut");
        Boolean showLayout = AppSharedPrefs.getInstance(this).getBoolean("punchOutDone");
        String punchDate = AppSharedPrefs.getInstance(this).getString(this,"lastpunchindate");
        // Same dd-MMM-yyyy pattern and default locale as savePunchDate, so the two strings are
        // equal exactly when both were made on the same calendar day.
        String currentDate = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        // punchIn true means the last success was a punch out, so a new punch in is offered and
        // the place row is hidden.
        if(punchIn){
            punchInLayout.setVisibility(View.VISIBLE);
            punchOutLayout.setVisibility(View.INVISIBLE);
            placeLayout.setVisibility(View.GONE);
            placeView.setVisibility(View.GONE);
            cameraImage.setClickable(true);
        }else if(punchOut){
            // A pending punch out from today keeps the punch-out and place rows; one left from an
            // earlier day is dropped by clearing the punchOut flag and offering punch in again, so
            // a resume on the day after a punch in takes the else branch.
            if(punchDate.equals(currentDate)){
                punchOutLayout.setVisibility(View.VISIBLE);
                punchInLayout.setVisibility(View.INVISIBLE);
                placeLayout.setVisibility(View.VISIBLE);
                placeView.setVisibility(View.VISIBLE);
            }else {
                punchInLayout.setVisibility(View.VISIBLE);
                punchOutLayout.setVisibility(View.INVISIBLE);
                placeLayout.setVisibility(View.GONE);
                placeView.setVisibility(View.GONE);
                cameraImage.setClickable(true);
                AppSharedPrefs.getInstance(this).putBoolean("punchOut", false);
                Log.e("show ", "rr1");
            }
        }else{
            punchInLayout.setVisibility(View.VISIBLE);
            cameraImage.setClickable(true);
        }

        // punchOutDone with today's date means a full cycle already finished today; the dialog
        // cannot be cancelled, and its OK hides both rows, disables the camera and clears
        // canPunch.
        if(showLayout){
            if (punchDate.equals(currentDate)){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.alertbox);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView textData = (TextView) dialog.findViewById(R.id.texdata);
                textData.setText("Attendance already Marked for today.");
                Button ok = (Button)dialog.findViewById(R.id.btn_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        punchInLayout.setVisibility(View.INVISIBLE);
                        punchOutLayout.setVisibility(View.INVISIBLE);
                        cameraImage.setClickable(false);
                        canPunch=false;
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }


    }

    /**
     * Requests accountIp + tokenId + "/removetoken" with AQuery and expects a JSON array. Local
     * login state is cleared only inside the callback when some element has success true; a null
     * array, a parse error or no such element leaves the user on this screen.
     */
    public void logout(){
        String tokenId = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"tokenId");
        String url = AppSharedPrefs.getInstance(this).getString(this,"accountIp")+tokenId+"/removetoken";
        AQuery aQuery = new AQuery(this);

        aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
                    @Override
                    public void callback(String url, JSONArray jsonArray, AjaxStatus status) {

                        System.out.println(jsonArray);
                        if (jsonArray != null) {

                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject responseString = jsonArray.getJSONObject(i);

                                    try {
                                        if (responseString.has("success") && !responseString.isNull("success")) {
                                            Boolean success = Boolean.valueOf(responseString.getBoolean("success"));
                                            if (success) {
                                                // isloggedIn and empSignedIn are cleared before
                                                // moving to AdminLoginActivity, and finish() takes
                                                // this activity off the back stack.
                                                AppSharedPrefs.getInstance(LandingActivity.this).remove(LandingActivity.this, "isloggedIn");
                                                AppSharedPrefs.getInstance(getApplicationContext()).putBoolean("empSignedIn",false);
                                                Intent intent = new Intent(LandingActivity.this, AdminLoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
        );
    }

    /**
     * Checks both providers, then asks GPS first and the network provider second for a last known
     * fix; the first non-null fix fills latitude and longitude, runs reverseGeocode and is
     * returned. With both providers off only the settings dialog is shown.
     */
    public Location updateLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.e("gps " + gpsEnabled, "n/w" + networkEnabled);
            if (!gpsEnabled && !networkEnabled) {
                showGpsDisabledDialog();
            } else {

                // The same summing rule as in requestPermissionsIfNeeded applies: both location
                // permissions must be granted. The GPS path is tried on every call.
                // The network path below is tried whenever GPS gave nothing.
                if (gpsEnabled && ContextCompat.checkSelfPermission(LandingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        + ContextCompat.checkSelfPermission(LandingActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Registers this activity for updates with no minimum time and a 2 m minimum
                    // distance; onPause removes the registration.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 2, this);
                    Log.e("show LocM 1", " " + locationManager);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        Log.e("show LocM 2", " " + lastLocation);
                        if (lastLocation != null) {
                            latitude =  lastLocation.getLatitude() + "";
                            longitude = lastLocation.getLongitude() + "";
                            reverseGeocode();
                            return lastLocation;
                        }
                    }
                }

                if (networkEnabled && ContextCompat.checkSelfPermission(LandingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        + ContextCompat.checkSelfPermission(LandingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 2, this);
                    Log.e("show LocM 3", " " + locationManager);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Log.e("show LocM 4", " " + locationManager);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude() + "";
                            longitude = lastLocation.getLongitude() + "";
                            reverseGeocode();
                            return lastLocation;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When neither provider yields a fix, lastLocation is returned as the lookups above left it.
        // latitude and longitude keep their earlier values, or null before any fix.
        return lastLocation;
    }


    /**
     * The four LocationListener callbacks do nothing, so positions reach this class only through
     * getLastKnownLocation in updateLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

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


    /**
     * Looks up at most one address for lastLocation in the default locale. A found address puts
     * its first line, or "address not found" when that line is null, into locationField and
     * dismisses progressDialog; with no address only address1 changes and the field keeps its
     * text. An IOException is printed and nothing changes. Both callers set a non-null
     * lastLocation first.
     */
    public void reverseGeocode(){

        List<Address> addresses;
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        Log.e("show Geo", " " + geocoder);
        Log.e("show Geo1", " " + Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
            Log.e("show LocM 5", " " + addresses);
            if(addresses != null && addresses.size() > 0 ){
                Address addr = addresses.get(0);
                address1 = addr.getAddressLine(0) != null ? ("" + addr.getAddressLine(0)) : "address not found";
                locationField.setText(address1);
                progressDialog.dismiss();
            }else{
                address1 = "address not found";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Stores today's date as dd-MMM-yyyy under lastpunchindate; the punch-in and status tasks call
     * it before their request, so the date is saved even when the server rejects the submit.
     */
    @SuppressLint("SimpleDateFormat")
    public void savePunchDate(){
        punchDate = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        AppSharedPrefs.getInstance(this).putString(this,"lastpunchindate",punchDate);
    }
    /**
     * Twelve-hour time with seconds and an AM/PM marker, kept only in punchTime for the posted
     * forms.
     */
    @SuppressLint("SimpleDateFormat")
    public void savePunchTime(){
        punchTime = new SimpleDateFormat("hh:mm:ss a").format(new Date());
    }
    /**
     * Formats the current date three ways: yyyyMMdd for image names, plus the day number and month
     * abbreviation for the header; dayLabel receives the month abbreviation and monthLabel the day
     * number.
     */
    @SuppressLint("SimpleDateFormat")
    public void updateDateViews(){
        dateStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        dayOfMonth = new SimpleDateFormat("dd").format(new Date());
        monthAbbrev = new SimpleDateFormat("MMM").format(new Date());
        dayLabel.setText(monthAbbrev);
        monthLabel.setText(dayOfMonth);
    }

    /**
     * URL-encodes a form value; null is sent as "null".
     */
    private static String formValue(Object value) throws UnsupportedEncodingException {
        // String.valueOf turns any object into text before encoding; URLEncoder writes spaces as
        // "+" and all other unsafe characters as percent escapes, so the result is plain ASCII.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Posts a punch in. It must be started from the UI thread, which runs onPreExecute and
     * onPostExecute; only doInBackground runs on a worker thread, and it reads the fields that
     * onPreExecute and validateInputs filled.
     */
    private class AsyncPageTaskpunchIn extends AsyncTask<Object, Object, Object> {
        ProgressDialog dialog1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog1 = new ProgressDialog(LandingActivity.this);
            dialog1.setMessage("Please wait....");
            dialog1.show();
            // updateLocation runs before the form is built so latitude and longitude hold the
            // newest last known fix; when none is found they keep their earlier values.
            updateLocation();
            savePunchDate();
            savePunchTime();
            // Identity is reread from preferences on every run, so a value stored by another
            // screen since onCreate is picked up.
            empId = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "empId");
            employeeName = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "empName");
            companyId = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "companyId");
            mobileNo    = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"mobileNo");
        }



        @Override
        protected Object doInBackground(Object[] params) {
            // Reset first, so a failed request leaves null and onPostExecute reports failure
            // instead of showing an older response.
            responseArray = null;
            String punchapi = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(), "accountIp") + "punchIn";
            Log.e("show JsonPunchapi", " " + punchapi);

            try {
                URL postPunchURL = new URL(punchapi.trim());
                String post_data = "empId=" + formValue(empId) + "&"
                        + "mobileNo=" + formValue(mobileNo) + "&"
                        + "inLatitude=" + formValue(latitude) + "&"
                        + "inLongitude=" + formValue(longitude) + "&"
                        + "inTime=" + formValue(punchTime) + "&"
                        +"inImage="+ formValue(imageName) + "&"
                        +"companyId="+formValue(companyId)+"&"
                        +"inAddress="+formValue(addressText)+"&"
                        +"employeeName="+formValue(employeeName)+"&"
                        +"inComment="+formValue(comment);

                HttpURLConnection conn = (HttpURLConnection) postPunchURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // A fixed length keeps the client from buffering the entire post.
                conn.setFixedLengthStreamingMode(post_data.getBytes().length);
                // PrintWriter writes in the platform charset; every key and every encoded value is
                // ASCII, so the bytes written match the fixed length declared above.
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(post_data);
                out.close();
                BufferedReader serverResponseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the reply is read and it must parse as a JSON array; a
                // parse failure, or an error status (400 or above) that makes getInputStream
                // throw, ends in the catch with responseArray null.
                String serverResponse = serverResponseReader.readLine();
                JSONTokener tokener = new JSONTokener(serverResponse);
                responseArray = new JSONArray(tokener);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        /**
         * Shows on screen whether the server accepted the punch in.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dialog1.dismiss();
            // Outcomes: success true updates the screen and flags, success false with a msg shows
            // that message, a reply without success shows nothing, and a null array shows a
            // generic failure.
            if (responseArray != null) {

                try {
                    responseObject = responseArray.getJSONObject(0);

                    if (responseObject.has("success") && !responseObject.isNull("success")) {
                        Boolean success = Boolean.valueOf(responseObject.getBoolean("success"));
                        if (success) {
                            showAlert("Punchin successful");
                            locationField.setText("");
                            commentField.setText("");
                            punchInLayout.setVisibility(View.INVISIBLE);
                            punchOutLayout.setVisibility(View.VISIBLE);
                            placeLayout.setVisibility(View.VISIBLE);
                            placeView.setVisibility(View.VISIBLE);

                            // Flags after a punch in: punchIn false, punchOut true, punchOutDone
                            // false, which updatePunchState later reads as a pending punch out.
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchIn",false);
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchOut",true);
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchOutDone",false);

                            // The camera frame is reset and both image flags are cleared, so the
                            // next submit needs a new photo.
                            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.cameraframe));
                            imageSelectedIn = false;
                            imageSelectedOut = false;

                        } else if (responseObject.has("msg") && !responseObject.isNull("msg")) {
                           String msg = responseObject.getString("msg");
                            showAlert("PunchIn not successful\n"+msg);
                            // Only this exact server text also clears the inputs; any other
                            // message leaves them filled for another try.
                            if(msg.equals("You have already punched in.")){
                                locationField.setText("");
                                commentField.setText("");
                            }
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            } else {
                showAlert("PunchIn not successful");
            }


        }

    }

    /**
     * Posts a punch out to accountIp + "punchOut" with the same form shape as the punch in, using
     * out-prefixed keys. It does not save the punch date, so lastpunchindate keeps the day of the
     * last punch in or status.
     */
    private class AsyncPageTaskpunchout extends AsyncTask<Object, Object, Object> {
        ProgressDialog dialog2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog2 = new ProgressDialog(LandingActivity.this);
            dialog2.setMessage("Please wait....");
            // Here updateLocation runs before the dialog is shown; both steps happen on the UI
            // thread before the request starts.
            updateLocation();
            dialog2.show();
            savePunchTime();
            companyId = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "companyId");

            empId = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "empId");
            employeeName = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "empName");
            mobileNo    = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"mobileNo");
        }



        @Override
        protected Object doInBackground(Object[] params) {
            responseArray = null;
            String punchoutapi = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(), "accountIp") + "punchOut";
            try {
                URL postPunchURL = new URL(punchoutapi.trim());
                String post_data = "empId=" + formValue(empId) + "&"
                        + "mobileNo=" + formValue(mobileNo) + "&"
                        + "outLatitude=" + formValue(latitude) + "&"
                        + "outLongitude=" + formValue(longitude) + "&"
                        + "outTime=" + formValue(punchTime) + "&"
                        +"outImage="+ formValue(imageName) + "&"
                        +"companyId="+formValue(companyId)+"&"
                        +"outAddress="+formValue(addressText)+"&"
                        +"employeeName="+formValue(employeeName)+"&"
                        +"outComment="+formValue(comment);

                HttpURLConnection conn = (HttpURLConnection) postPunchURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // A fixed length keeps the client from buffering the entire post.
                conn.setFixedLengthStreamingMode(post_data.getBytes().length);
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(post_data);
                out.close();
                BufferedReader serverResponseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String serverResponse = serverResponseReader.readLine();
                JSONTokener tokener = new JSONTokener(serverResponse);
                responseArray = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dialog2.dismiss();
            if (responseArray != null) {
                try {
                    responseObject = responseArray.getJSONObject(0);
                    if (responseObject.has("success") && !responseObject.isNull("success")) {
                        Boolean success = Boolean.valueOf(responseObject.getBoolean("success"));
                        if (success) {
                            // The success dialog cannot be cancelled; its OK later hides both rows
                            // and disables the camera, while the lines after show() make the
                            // punch-in row visible in the meantime.
                            final Dialog dialog = new Dialog(LandingActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.alertbox);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView textData = (TextView) dialog.findViewById(R.id.texdata);
                            textData.setText("PunchOut Successful");
                            Button ok = (Button)dialog.findViewById(R.id.btn_ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    punchOutLayout.setVisibility(View.INVISIBLE);
                                    punchInLayout.setVisibility(View.INVISIBLE);
                                    cameraImage.setClickable(false);
                                    locationField.setText("");
                                    commentField.setText("");

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                            punchOutLayout.setVisibility(View.INVISIBLE);
                            placeLayout.setVisibility(View.GONE);
                            placeView.setVisibility(View.GONE);
                            punchInLayout.setVisibility(View.VISIBLE);

                            // Flags after a punch out: punchIn true, punchOut false, punchOutDone
                            // true; a resume on the same day then brings up the "already marked"
                            // dialog from updatePunchState.
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchIn",true);
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchOut",false);
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchOutDone",true);

                            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.cameraframe));
                            imageSelectedIn = false;
                            imageSelectedOut = false;

                        } else {

                            // success false shows a generic message without any server msg; a
                            // reply lacking success shows nothing at all.
                            showAlert("PunchOut not successful");
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            } else {
                showAlert("PunchOut not successful");
            }


        }
    }
    /**
     * Posts a status update with a place to accountIp + "setStatus". It rereads only companyId and
     * empId; mobileNo and employeeName keep the values set in onCreate or by an earlier task.
     */
    private class AsyncPageTaskpunchstatus extends AsyncTask<Object, Object, Object> {
        ProgressDialog dialog3;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog3 = new ProgressDialog(LandingActivity.this);
            dialog3.setMessage("Please wait....");
            dialog3.show();
            updateLocation();
            // Date and time are saved as for a punch in, but the time is not a field of this form.
            savePunchDate();
            savePunchTime();
            companyId = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "companyId");

            empId = AppSharedPrefs.getInstance(LandingActivity.this).getString(LandingActivity.this, "empId");

        }



        @Override
        protected Object doInBackground(Object[] params) {
            responseArray = null;
            String punchapi = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(), "accountIp") + "setStatus";
            Log.e("show JsonPunchapi", " " + punchapi);

            try {
                URL postPunchURL = new URL(punchapi.trim());
                // Keys carry no in/out prefix; place comes from placeField through validateInputs
                // and may be empty, because validateInputs does not require it.
                String post_data = "empId=" + formValue(empId) + "&"
                        + "place=" + formValue(place) + "&"
                        + "mobileNo=" + formValue(mobileNo) + "&"
                        + "latitude=" + formValue(latitude) + "&"
                        + "longitude=" + formValue(longitude) + "&"

                        +"image="+ formValue(imageName) + "&"
                        +"companyId="+formValue(companyId)+"&"
                        +"address="+formValue(addressText)+"&"
                        +"employeeName="+formValue(employeeName)+"&"
                        +"comment="+formValue(comment);

                Log.e("show JsonPunchPost", " " + post_data);
                HttpURLConnection conn = (HttpURLConnection) postPunchURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // A fixed length keeps the client from buffering the entire post.
                conn.setFixedLengthStreamingMode(post_data.getBytes().length);
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(post_data);
                out.close();
                BufferedReader serverResponseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String serverResponse = serverResponseReader.readLine();
                JSONTokener tokener = new JSONTokener(serverResponse);
                responseArray = new JSONArray(tokener);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        /**
         * Shows on screen whether the server accepted the status.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dialog3.dismiss();
            if (responseArray != null) {

                try {
                    responseObject = responseArray.getJSONObject(0);

                    if (responseObject.has("success") && !responseObject.isNull("success")) {
                        Boolean success = Boolean.valueOf(responseObject.getBoolean("success"));
                        if (success) {
                            showAlert("Punch status successful");
                            locationField.setText("");
                            commentField.setText("");
                            placeField.setText("");
                            punchInLayout.setVisibility(View.INVISIBLE);
                            punchOutLayout.setVisibility(View.VISIBLE);
                            placeLayout.setVisibility(View.VISIBLE);
                            placeView.setVisibility(View.VISIBLE);
                            // A successful status sets the same flags as a punch in, leaving the
                            // punch-out row available.
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchIn",false);
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchOut",true);
                            AppSharedPrefs.getInstance(LandingActivity.this).putBoolean("punchOutDone",false);

                            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.cameraframe));
                            imageSelectedIn = false;
                            imageSelectedOut = false;

                        } else {
                            showAlert("Punch status not Successful");
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            } else {
                showAlert("Punch status not Successful");
            }


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only the camera result (request 101, RESULT_OK, non-null data); everything else,
        // including the settings resolution code 199, goes straight to super.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            try {

                imageUri = data.getData();
                // When the result has no "data" extra, String.valueOf(null) gives "null" and the
                // full image is loaded from the returned Uri; otherwise the bitmap in "data" is
                // used.
                capturedBitmap =String.valueOf(data.getExtras().get("data")).equals("null") ?MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri):(Bitmap) data.getExtras().get("data");
                cameraImage.setImageBitmap(capturedBitmap);
                savePunchTime();
                updateDateViews();

                // The suffix follows the punchOut flag: a pending punch out gives an "out.jpg"
                // name, otherwise "in.jpg". The name is dateStamp, then mobileNo, then
                // System.currentTimeMillis(), so repeated captures on one day get different names.
                if ( AppSharedPrefs.getInstance(this).getBoolean("punchOut")) {
                    imageName = dateStamp + mobileNo +System.currentTimeMillis()+ "out.jpg";
                }else {
                    imageName = dateStamp+mobileNo+System.currentTimeMillis()+"in.jpg";
                }
                // The file goes to a folder under the external storage root; mkdirs changes
                // nothing when the folder already exists.
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File (sdCard.getAbsolutePath() + "/TeamWin");
                dir.mkdirs();

                File outFile = new File(dir, imageName);

                FileOutputStream outStream = new FileOutputStream(outFile);
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();

                // Only a file that was written is uploaded and unlocks the buttons; both image
                // flags are set together, so one photo serves whichever action is shown.
                if(outFile.exists()){
                    imageBytes = toJpegBytes(capturedBitmap);

                    uploadImage(outFile);
                    imageSelectedIn = true;
                    imageSelectedOut = true;
                }
            } catch (Exception e) {
                // Any failure, such as a write error, is printed and leaves the image flags
                // unchanged, so the buttons keep asking for an image.
                e.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A first press arms exitPending and shows a toast; a second press within 2000 ms finishes
        // every activity in the task and ends the process, and otherwise the Handler clears the
        // flag after 2000 ms.
        if (exitPending) {
            finishAffinity();
            System.exit(0);
            return;
        }

        this.exitPending = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Routes the location icon and the three submit buttons by view id.
        switch (v.getId()){
            case R.id.getlocation:
                locationField.setText("");
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait....");
                progressDialog.show();
                // The fix is read 1000 ms later; the dialog is dismissed before updateLocation,
                // which may dismiss it again through reverseGeocode when an address is found.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        updateLocation();
                    }
                }, 1000);
                break;
            case R.id.punchin:
                // Each submit checks, in order: a captured image, filled address and comment, all
                // permissions together with GPS enabled, then connectivity. The GPS dialog appears
                // when either the permission check or the GPS check fails.
                if(imageSelectedIn){
                    if (validateInputs()) {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // Only the GPS provider is checked here, so network positioning alone does
                        // not allow a submit.
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if (requestPermissionsIfNeeded() && gpsEnabled) {
                            if (Network.isOnline(getApplicationContext())) {
                                AsyncPageTaskpunchIn ap = new AsyncPageTaskpunchIn();
                                ap.execute();
                            } else {
                                Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();

                            }
                        }
                        else {
                            showGpsDisabledDialog();
                        }
                    }
                }else{
                    showAlert("Please Select Image");
                }

                break;
            case R.id.punchout:
                if(imageSelectedOut){
                    if (validateInputs()) {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if (requestPermissionsIfNeeded() && gpsEnabled) {
                            if (Network.isOnline(getApplicationContext())) {
                                AsyncPageTaskpunchout ap1 = new AsyncPageTaskpunchout();
                                ap1.execute();
                            } else {
                                Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();

                            }
                        }
                        else {

                            showGpsDisabledDialog();
                        }
                    }
                }else{
                    showAlert("Please select image");
                }
                break;
            case R.id.status:

                // Status is gated by the punch-out image flag; both flags are set by the same
                // capture.
                if(imageSelectedOut){
                    if (validateInputs()) {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if (requestPermissionsIfNeeded() && gpsEnabled) {
                            if (Network.isOnline(getApplicationContext())) {
                                AsyncPageTaskpunchstatus ap3 = new AsyncPageTaskpunchstatus();
                                ap3.execute();
                            } else {
                                Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();

                            }
                        }
                        else {

                            showGpsDisabledDialog();
                        }
                    }
                }else{
                    showAlert("Please select image");
                }
                break;
        }
    }
    /**
     * Copies the three inputs into the fields the tasks post, then requires address and comment;
     * the first empty one gets an error message and ends the check with false. place is copied but
     * never required.
     */
    public boolean validateInputs() {
        addressText = locationField.getText().toString();
        comment = commentField.getText().toString();
        place = placeField.getText().toString();
        if ((addressText.isEmpty() || addressText.equals(""))) {
            locationField.setError("Location is required");
            return false;
        }
        if ((comment.isEmpty() || comment.equals(""))) {
            commentField.setError("Please Mention Comments");
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, and the fullscreen flag is set
        // before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);
        // This local manager serves only the checks below; the field is set by updateLocation from
        // onResume, which runs before onPause uses it.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!hasGpsProvider(this)) {
            Toast.makeText(this, "Gps not Supported", Toast.LENGTH_SHORT).show();
        }

        // initLocationApi, which offers the system dialog to turn location on, runs only when GPS
        // exists but is switched off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGpsProvider(this)) {
            Toast.makeText(this, "Gps not enabled", Toast.LENGTH_SHORT).show();
            initLocationApi();


        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);



       progressDialog = new ProgressDialog(this);
       monthLabel = (TextView)findViewById(R.id.monthname1);
       dayLabel =  (TextView)findViewById(R.id.dayofmonth1);
       placeField = (EditText)findViewById(R.id.et_Place);
       cameraImage = (ImageView) findViewById(R.id.cameraImage);
       locationField = (EditText) findViewById(R.id.et_location);
       commentField = (EditText) findViewById(R.id.et_comment);
       punchInButton = (Button)findViewById(R.id.punchin);
       punchOutButton = (Button)findViewById(R.id.punchout);
       statusButton = (Button)findViewById(R.id.status);

       placeLayout = (LinearLayout)findViewById(R.id.linearLayoutPlace);
       placeView = (View)findViewById(R.id.viewPlace);

       locationIcon = (ImageView)findViewById(R.id.getlocation);

       punchInLayout = (LinearLayout)findViewById(R.id.linearpunchin);
       punchOutLayout = (LinearLayout)findViewById(R.id.linearpunchout);

       // The three buttons and the location icon all go through onClick; the camera image has its
       // own listener below.
       punchInButton.setOnClickListener(this);
       statusButton.setOnClickListener(this);

       punchOutButton.setOnClickListener(this);

       locationIcon.setOnClickListener(this);

       // Date labels are set now and again in onResume; permissions are requested up front, and
       // the result is not used here because each action checks again.
       updateDateViews();
       requestPermissionsIfNeeded();

        empId = AppSharedPrefs.getInstance(this).getString(this, "empId");
        employeeName = AppSharedPrefs.getInstance(this).getString(this, "empName");
        mobileNo    = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"mobileNo");

       geocoder = new Geocoder(this, Locale.getDefault());

       cameraImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

           // The camera opens only when all permissions are held; its result comes back to
           // onActivityResult with request code 101.
           if (requestPermissionsIfNeeded()){

               cameraImage.setScaleType(ImageView.ScaleType.FIT_XY);
               Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
               startActivityForResult(cameraIntent, 101);
           }
           }
       });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

         // creditLayout and cameraImage must both be found before updateCreditVisibility runs.
         creditLayout = (FrameLayout)findViewById(R.id.forCredit);
       updateCreditVisibility();

       gpsTrackerIntent = new Intent(this, GpsTracker.class);


    }

    @Override
    protected void onPause() {
        // canPunch is reset so the blocked state from the "already marked" dialog is worked out
        // again by updatePunchState on return.
        canPunch=true;
        // onResume requests the updates again through updateLocation.
        locationManager.removeUpdates(this);
        super.onPause();



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address is cleared first; updateLocation may fill it again with a fresh geocoded
        // line, then the punch rows are rebuilt from the preference flags and the date labels
        // redrawn.
        locationField.setText("");

        updateLocation();

        updatePunchState();
        updateDateViews();
    }
}
