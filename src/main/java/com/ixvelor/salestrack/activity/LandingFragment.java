/*
 * Runs the attendance screen: the user takes a photo, gets the current address, writes a comment
 * and then punches in, sends a status or punches out. The photo is saved as a JPEG file and
 * uploaded at once with Ion; each punch request only names that file. Location comes from the last
 * known fix of the GPS or network provider and is reverse-geocoded into the location box. Each
 * button runs an AsyncTask: onPreExecute refreshes location, time and identity fields on the UI
 * thread, doInBackground posts them as a form, and onPostExecute updates the layouts and the
 * punchIn, punchOut and punchOutDone preference flags. On the next resume, updatePunchState reads
 * those flags to pick the visible layout.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.salestrack.R;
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
import com.koushikdutta.ion.Response;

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

/**
 * The fragment is its own LocationListener and the click handler for the punch-in, status,
 * punch-out and get-location views, while the camera image has its own listener; its fields carry
 * the form state from the UI thread to the background tasks.
 */
public class LandingFragment extends Fragment implements LocationListener, View.OnClickListener {
    View rootView;
    /**
     * imageSelected gates punch-in and imageReady gates status and punch-out; both become true
     * together only after the photo file exists on disk, and both are reset after any successful
     * request.
     */
    Boolean imageSelected = false;
    Boolean imageReady = false;
    EditText locationText;
    Button punchInButton, punchOutButton, statusButton;
    EditText commentText;
    EditText placeText;
    ImageView cameraImage, locationButton;
    public Bitmap photo;
    Geocoder geocoder;
    LinearLayout placeLayout;
    View placeView;
    LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Name of the last saved photo file, sent as the image field of every request; it stays null
     * until the first photo is taken.
     */
    String imageName = null;
    Boolean attendanceMarked = true;
    LinearLayout punchInLayout, punchOutLayout;
    String empId, empName, mobileNo, companyId;
    /**
     * latitude and longitude are filled only by getCurrentLocation, punchTime by updatePunchTime,
     * addressInput and comment by validateInput, and dateStamp by updateDateStrings; the tasks
     * read all of them in doInBackground.
     */
    String latitude, longitude, punchTime, punchDate, address, comment, addressInput, dateStamp;
    String month, dayOfMonth;
    /**
     * Last server reply, shared by all three tasks: doInBackground writes response and
     * onPostExecute reads it back from this field.
     */
    JSONObject result;
    JSONArray response;
    ProgressDialog progressDialog;
    FrameLayout creditLayout;
    Intent gpsIntent;
    String place;
    private GoogleApiClient apiClient;
    /**
     * Inflates the layout, checks GPS support and state, finds the views, hooks up the listeners
     * and loads the employee identity from preferences; fetching the location and choosing the
     * punch layout wait for onResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.punch_in_landing_activity, container, false);
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if(!hasGpsProvider(getActivity())){
            Toast.makeText(getActivity(), "Gps not Supported", Toast.LENGTH_SHORT).show();
        }
        // The location settings check runs only when a GPS provider exists but is switched off; a
        // device without GPS gets just the toast above.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGpsProvider(getActivity())) {
            Log.e("Sam", "Gps already enabled");
            Toast.makeText(getActivity(), "Gps not enabled", Toast.LENGTH_SHORT).show();
            requestLocationSettings();

        }
        progressDialog = new ProgressDialog(getActivity());
        placeText = (EditText) rootView.findViewById(R.id.et_Place);
        cameraImage = (ImageView) rootView.findViewById(R.id.cameraImage);
        locationText = (EditText) rootView.findViewById(R.id.et_location);
        commentText = (EditText) rootView.findViewById(R.id.et_comment);
        punchInButton = (Button) rootView.findViewById(R.id.punchin);
        punchOutButton = (Button) rootView.findViewById(R.id.punchout);
        statusButton = (Button) rootView.findViewById(R.id.status);
        placeLayout=(LinearLayout)rootView.findViewById(R.id.linearLayoutPlace);
        placeView=(View)rootView.findViewById(R.id.viewPlace);
        locationButton = (ImageView) rootView.findViewById(R.id.getlocation);
        punchInLayout = (LinearLayout) rootView.findViewById(R.id.linearpunchin);
        punchOutLayout = (LinearLayout) rootView.findViewById(R.id.linearpunchout);

        punchInButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        punchOutButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        // getCurrentLocation registers this instance for updates, and onPause removes the same
        // instance, so the two calls must use this one field.
        locationListener = this;

        // The result is ignored here; the call only starts the permission request or rationale on
        // first display, and later actions check again before using the camera or location.
        checkPermissions();

        empId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empId");
        empName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empName");
        mobileNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "mobileNo");
        geocoder = new Geocoder(getActivity(), Locale.getDefault());


        // Capture starts only when all four permissions are granted; the photo comes back to
        // onActivityResult under request code 101.
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermissions()) {
                    cameraImage.setScaleType(cameraImage.getScaleType().FIT_XY);
                    Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(in, 101);
                }
            }
        });
        creditLayout = (FrameLayout) rootView.findViewById(R.id.forCredit);
        // This must run after creditLayout and cameraImage are found, because it changes both.
        updateCreditVisibility();
        gpsIntent = new Intent(getActivity(), GpsTracker.class);
        return rootView;
    }

    /**
     * Reports whether the device has a GPS provider at all, enabled or not; a null manager or
     * provider list counts as no GPS.
     */
    private boolean hasGpsProvider(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        final List<String> providers = manager.getAllProviders();
        if (providers == null) return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }
    /**
     * The client is built once per fragment instance, so later calls do nothing while apiClient is
     * set and the settings check happens only once.
     */
    private void requestLocationSettings() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)

                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle connectionHint) {

                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // After a suspension, the client reconnects at once.
                            apiClient.connect();

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.d("Location error", "Location error " + result.getErrorCode());
                        }
                    }).build();
            // connect is asynchronous; the settings check below is queued on the same client and
            // runs once it connects.
            apiClient.connect();

            // High accuracy, with a 30,000 ms interval and a 5,000 ms fastest interval, states
            // what the device settings must allow; the request is used only for this check and
            // delivers no fixes.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000L);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final com.google.android.gms.common.api.Status status = result.getStatus();

                    // The settings can be fixed by showing the user a dialog
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {

                            // The activity is passed in, so the dialog's answer reaches the host
                            // activity's onActivityResult under code 199, not this fragment's
                            // handler, which only acts on 101; status codes other than
                            // RESOLUTION_REQUIRED are ignored.
                            status.startResolutionForResult(getActivity(), 199);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Sends the file as multipart part "file" of type image/jpeg to the stored base address plus
     * "uploadAttnImage". The call returns at once and the outcome is only logged, so a punch
     * request can be sent before or without a finished upload.
     */
    public void uploadImage(File f) {
        try {
            String url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + "uploadAttnImage";
            // The timeout is 60 * 60000 = 3,600,000 ms, one hour; Ion.with(this) ties the request
            // to this fragment.
            Ion.with(this)
                    .load(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + "uploadAttnImage").setTimeout(60 * 60000)
                    .setMultipartFile("file", "image/jpeg", f).asJsonObject()
                    .withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {
                    // Both branches only log; a failed request reaches this callback with e set,
                    // and nothing on screen changes.
                    if (result != null)
                        Log.e("Upload Success0", "" + result);
                    else
                        Log.e("Upload Success1", "" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * Shows a one-button dialog from the alertbox layout whose OK button dismisses it; it is used for
 * the validation and request result messages.
 */
public void showAlert(String message){
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.alertbox);
    TextView textdata=(TextView)dialog.findViewById(R.id.texdata);
    textdata.setText(message);
    Button popupbutton = (Button) dialog.findViewById(R.id.btn_ok);
    popupbutton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });
    dialog.show();
}


    /**
     * Quality 100 is the highest JPEG setting, and the whole encoded image is held in memory.
     */
    public byte[] toJpegBytes(final Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    // Form-encodes a request value; null is sent as "null"
    private static String formValue(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result with an intent is handled; a cancelled capture keeps the
        // previous photo, file name and flags.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                imageUri = data.getData();
                // When the camera gives no "data" thumbnail, String.valueOf(null) yields "null"
                // and the full image is read from the returned URI instead; a missing extras
                // bundle throws and is caught below.
                Object extra = data.getExtras().get("data");
                if (String.valueOf(extra).equals("null")) {
                    photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                } else {
                    photo = (Bitmap) data.getExtras().get("data");
                }
                cameraImage.setImageBitmap(photo);
                // The time and date stamps are refreshed here so that imageName starts with the
                // current date stamp.
                updatePunchTime();
                updateDateStrings();
                // punchOut set to true means the user is punched in, so the new photo belongs to a
                // punch-out. The name is the eight-digit yyyyMMdd stamp, then the mobile number,
                // the epoch milliseconds, "in" or "out" and ".jpg".
                if (AppSharedPrefs.getInstance(getActivity()).getBoolean("punchOut")) {
                    imageName = dateStamp + mobileNo + System.currentTimeMillis() + "out" + ".jpg";
                } else {
                    imageName = dateStamp + mobileNo + System.currentTimeMillis() + "in" + ".jpg";
                }
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Writing to a fixed folder on external storage needs the WRITE_EXTERNAL_STORAGE
                // permission from checkPermissions; mkdirs returns false when the folder already
                // exists, and that result is not checked.
                File dir = new File(path + "/TeamWin");
                dir.mkdirs();
                File f = new File(dir, imageName);
                FileOutputStream outPut = new FileOutputStream(f);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, outPut);
                outPut.flush();
                outPut.close();
                // The flags change only once the file exists, so any exception while decoding or
                // writing leaves them false and the punch buttons keep asking for an image.
                if (f.exists()) {
                    imageBytes = toJpegBytes(photo);
                    uploadImage(f);
                    imageSelected = true;
                    imageReady = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super runs for every request code, including ones this fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data);

    }
    public Uri imageUri = null;
    byte imageBytes[] = null;
    private LocationListener locationListener;
    /**
     * Shows a dialog that cannot be cancelled with back; Yes opens the system location settings,
     * and the new provider state is read only by a later call such as the one in onResume.
     */
    public void promptEnableGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The stored credit is parsed as an int and must be an integer string. A value of zero or
     * less, such as "0" or "-3", hides the credit layout and stops camera clicks; a positive value
     * such as "5" shows the layout and leaves clickability as it was.
     */
    public void updateCreditVisibility() {
        String credit = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "credit");
        if (Integer.parseInt(credit) == 0 || Integer.parseInt(credit) < 0) {
            creditLayout.setVisibility(View.INVISIBLE);
            cameraImage.setClickable(false);
        } else {
            creditLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the four checks is 0 only
     * when all four are granted; one missing gives -1. When any is missing, the method asks for
     * all four and returns false at once, before the user answers, so the action needs another
     * tap.
     */
    public boolean checkPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                +
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                +
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                +
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale check is true for a permission that was denied before without "don't
            // ask again"; the snackbar then stays until the user taps ENABLE to ask again.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    Manifest.permission.CAMERA)
                    ) {
                Snackbar.make(((Activity) getContext()).findViewById(android.R.id.content),
                        "To mark your attendance you need to provide Camera, Location and Storage " +
                                "permission",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String []perms={Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION};
                        // Request code 0 is sent through the activity, and this fragment has no
                        // handler for the result.
                        ActivityCompat.requestPermissions( ((Activity) getContext()) ,perms,  0);
                    }
                }).show();
            } else {
                String []perms={Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions( ((Activity) getContext()) ,perms,  0);
            }
            return false;
        }
        return true;
    }
    /**
     * Chooses the layout from the flags the tasks write: punch-in or status success sets punchIn
     * false, punchOut true and punchOutDone false, while punch-out success sets punchIn true,
     * punchOut false and punchOutDone true.
     */
    @SuppressLint("SetTextI18n")
    public void updatePunchState() {

        Boolean isPunchIn = AppSharedPrefs.getInstance(getActivity()).getBoolean("punchIn");
        Boolean isPunchout = AppSharedPrefs.getInstance(getActivity()).getBoolean("punchOut");
        Boolean isPunchOutDone = AppSharedPrefs.getInstance(getActivity()).getBoolean("punchOutDone");
        // saveLastPunchDate writes lastpunchindate with this same dd-MMM-yyyy pattern, so string
        // equality means the same calendar day.
        String lastDate = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "lastpunchindate");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        final String currentDateAndTime = sdf.format(new Date());
        // punchIn true means the user is ready to punch in, so the place fields are hidden.
        if (isPunchIn) {
            punchInLayout.setVisibility(View.VISIBLE);
            punchOutLayout.setVisibility(View.INVISIBLE);
            placeLayout.setVisibility(View.GONE);
            placeView.setVisibility(View.GONE);
            cameraImage.setClickable(true);
        } else if (isPunchout) {

            // If the user punched in or sent a status earlier today, the punch-out layout and
            // place fields are shown.
            if (lastDate.equals(currentDateAndTime)) {
                punchOutLayout.setVisibility(View.VISIBLE);
                punchInLayout.setVisibility(View.INVISIBLE);
                placeLayout.setVisibility(View.VISIBLE);
                placeView.setVisibility(View.VISIBLE);

            } else {
                // The punch-in is from an earlier day, so the punch-in layout returns and punchOut
                // is cleared, which also makes the next photo name end in "in".
                punchInLayout.setVisibility(View.VISIBLE);
                punchOutLayout.setVisibility(View.INVISIBLE);
                placeLayout.setVisibility(View.GONE);
                placeView.setVisibility(View.GONE);
                cameraImage.setClickable(true);
                AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOut",false);
                Log.e("show ","rr1");
            }

        } else {
            // Neither flag is set, as before any punch: only the punch-in layout is made visible
            // and the camera is enabled; other views keep their current visibility.
            punchInLayout.setVisibility(View.VISIBLE);
            cameraImage.setClickable(true);

        }

        // The date compared is the one saved by the last punch-in or status, because punch-out
        // does not save it. Punching in and out on the same day shows this dialog on every resume
        // that day; on the next day the dates differ and no dialog appears.
        if (isPunchOutDone && lastDate.equals(currentDateAndTime)) {
            // The dialog cannot be cancelled, so only OK closes it, after hiding both punch
            // layouts and turning off the camera.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alertbox);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView textdata=(TextView)dialog.findViewById(R.id.texdata);
            textdata.setText("Attendance already Marked for today.");
            Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    punchInLayout.setVisibility(View.INVISIBLE);
                    punchOutLayout.setVisibility(View.INVISIBLE);
                    cameraImage.setClickable(false);
                    attendanceMarked = false;
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


    }
    /**
     * Fixes from the registration are only logged; coordinates are taken from getLastKnownLocation
     * in getCurrentLocation, and the registration keeps the provider running so that the last
     * known fix stays current.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i("landingfragment", "location" + location);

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
     * Last fix read by getCurrentLocation; reverseGeocode reads it from here, and it keeps its
     * value between calls.
     */
    Location location;

    /**
     * Tries GPS first, then the network provider. Each one is registered for updates and its last
     * known fix is read; the first non-null fix sets latitude and longitude, is reverse-geocoded
     * and is returned. With no fix from either, the previous value of the location field is
     * returned, which may be null.
     */
    public Location getCurrentLocation() {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.e("gps " + gpsEnabled, "n/w" + networkEnabled);
            // With both providers off, the user is asked to enable location and nothing else
            // changes.
            if (!gpsEnabled && !networkEnabled) {
                promptEnableGps();

            } else {
                // As in checkPermissions, the sum of the two checks equals PERMISSION_GRANTED (0)
                // only when both location permissions are granted.
                if (gpsEnabled && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) +
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // GPS updates are requested at most every 2000 ms and every 10 m of movement;
                    // the fix read before this call is read again just after it.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            2000,
                            10, locationListener);
                    Log.e("show LocM 1", " " + locationManager);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        Log.e("show LocM 2", " " + location);
                        // This success branch, and the matching network branch below, are the only
                        // places latitude and longitude are set, and a null fix falls through to
                        // the network provider.
                        if (location != null) {
                            latitude = "" + location.getLatitude();
                            longitude = "" + location.getLongitude();
                            reverseGeocode();
                            return location;
                        }
                    }
                }
                // This also runs when GPS is on but had no last known fix.
                if (networkEnabled && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) +
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // A minimum time and distance of 0 ask for every network update.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, locationListener);
                    Log.e("show LocM 3", " " + locationManager);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        Log.e("show LocM 4", " " + locationManager);
                        if (location != null) {
                            latitude = "" + location.getLatitude();
                            longitude = "" + location.getLongitude();
                            reverseGeocode();
                            return location;
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Exceptions such as a missing permission are printed, and the method still returns
            // the location field.
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Looks up at most one address for the stored fix with a blocking Geocoder call; callers reach
     * it only after checking that location is not null.
     */
    public void reverseGeocode() {
        List<Address> addresses = null;
        try {
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            Log.e("show Geo", " " + geocoder);
            Log.e("show Geo1", " " + Locale.getDefault());
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(),
                    1);
            Log.e("show LocM 5", " " + addresses);
            // With no result, the field gets the placeholder text, but the location box and the
            // progress dialog are left unchanged.
            if (addresses != null && addresses.size() > 0) {
                Address usaddress = addresses.get(0);
                StringBuilder address = new StringBuilder("");
                if (usaddress.getAddressLine(0) != null) {
                    address.append("" + usaddress.getAddressLine(0));
                } else {
                    address.append("address not found");
                }
                this.address = address.toString();
                locationText.setText(this.address);
                // This closes the fragment's own progress dialog, the one the get-location button
                // made; the tasks' dialogs are separate fields closed in onPostExecute.
                progressDialog.dismiss();

            } else {
                this.address = "address not found";
            }
        } catch (IOException e) {
            // A Geocoder I/O failure is printed and leaves the address and the location box
            // unchanged.
            e.printStackTrace();
        }
    }


    /**
     * Saves today as a two-digit day, an abbreviated month in the default locale and a four-digit
     * year; only the punch-in and status tasks call it, and updatePunchState compares against it.
     */
    @SuppressLint("SimpleDateFormat")
    public void saveLastPunchDate() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        punchDate = sdf.format(new Date());
        AppSharedPrefs.getInstance(getActivity()).putString(getActivity(), "lastpunchindate", punchDate);
    }

    /**
     * A 12-hour clock with seconds and an AM/PM marker, sent as the time field of the punch
     * requests.
     */
    @SuppressLint("SimpleDateFormat")
    public void updatePunchTime() {
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
        punchTime = sdf.format(new Date());
    }

    /**
     * dateStamp is the eight-digit yyyyMMdd prefix of photo file names; the day and month are
     * formatted separately as "dd" and "MMM".
     */
    @SuppressLint("SimpleDateFormat")
    public void updateDateStrings() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        dateStamp = simpleDateFormat.format(new Date());
        final SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
        dayOfMonth = sdfDay.format(new Date());
        final SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM");
        month = sdfMonth.format(new Date());


    }

    /**
     * Copies the three text boxes into the fields the tasks send, so it must run before a task
     * starts. Location is checked first, and the comment only when the location is present, so at
     * most one error is shown; place is never required, and text made only of spaces counts as
     * filled.
     */
    public boolean validateInput() {
        boolean valid = true;
        addressInput = locationText.getText().toString();
        comment = commentText.getText().toString();
        place=placeText.getText().toString();
        if (addressInput.isEmpty() || addressInput.equals("")) {
            locationText.setError("Location is required");
            valid = false;
        } else if (comment.isEmpty() || comment.equals("")) {
            commentText.setError("Please Mention Comments");
            valid = false;
        }

        return valid;
    }

    @Override
    public void onPause() {
        // Each pause sets this back to true; only the OK button of the already-marked dialog sets
        // it to false.
        attendanceMarked = true;
        // onResume registers the listener again through getCurrentLocation.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    /**
     * The location box is cleared first, so it shows an address only if this resume's lookup
     * succeeds; the punch state is worked out again on every resume, so the already-marked dialog
     * can return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("show","call1");
        locationText.setText("");
        getCurrentLocation();
        updatePunchState();
        updateDateStrings();
    }

    /**
     * Each submit button runs the same chain: image flag, validateInput, GPS provider enabled,
     * permissions, network online, then its task. Network location alone does not allow a submit.
     */
    @Override
    public void onClick(View view) {
        AsyncTask asyncPageTask;
        switch (view.getId()) {
            case R.id.punchin:
                // Punch-in checks imageSelected while status and punch-out check imageReady;
                // onActivityResult sets both together.
                if (imageSelected) {
                    if (validateInput()) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        gpsEnabled = locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (checkPermissions() && gpsEnabled) {
                            if (Network.isOnline(getActivity())) {

                                asyncPageTask = new AsyncPageTaskpunchIn();
                                asyncPageTask.execute();
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            promptEnableGps();
                        }
                    }
                } else {
                    showAlert("Please Select Image");
                }
                break;
            case R.id.status:
                if (imageReady) {
                    if (validateInput()) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        gpsEnabled = locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (checkPermissions() && gpsEnabled) {
                            if (Network.isOnline(getActivity())) {

                                asyncPageTask = new AsyncPageTaskpunchstatus();
                                asyncPageTask.execute();
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            promptEnableGps();
                        }
                    }
                } else {
                    showAlert("Please select image");
                }
                break;
            case R.id.punchout:
                if (imageReady) {
                    if (validateInput()) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        gpsEnabled = locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (checkPermissions() && gpsEnabled) {
                            if (Network.isOnline(getActivity())) {

                                asyncPageTask = new AsyncPageTaskpunchout();
                                asyncPageTask.execute();
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            promptEnableGps();
                        }
                    }
                } else {
                    showAlert("Please select image");
                }
                break;
            // The lookup waits 1000 ms on the main thread's Handler and runs only if permissions
            // are granted; the dialog is then closed here or earlier by reverseGeocode.
            case R.id.getlocation:
                locationText.setText("");
                // A new dialog replaces the field, so reverseGeocode closes this one.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait....");
                progressDialog.show();
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkPermissions()) {
                                getCurrentLocation();
                            }
                            progressDialog.dismiss();
                        }
                    }, 1000);
                }
                break;

        }
    }

    // Sends the punch-in request
    private class AsyncPageTaskpunchIn extends AsyncTask<Object, Object, Object> {
        /**
         * Each task has its own dialog, which hides the fragment's field of the same name inside
         * the task.
         */
        ProgressDialog progressDialog;

        /**
         * Runs off the UI thread and builds the form from fields set by validateInput and
         * onPreExecute; each value goes through formValue, so a missing companyId is sent as the
         * text null.
         */
        @Override
        protected Object doInBackground(Object... params) {
            String jsonResponse = "";
            // Cleared first, so any failure below leaves null and onPostExecute shows the failure
            // alert.
            response = null;
            // The endpoint name is added straight onto the stored base address, so that address
            // must already end with its path separator.
            String url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + "punchIn".trim();
            try {
                URL mUrl = new URL(url.trim());
                String params1 = "empId=" + formValue(empId) +
                        "&mobileNo=" + formValue(mobileNo) +
                        "&inLatitude=" + formValue(latitude) +
                        "&inLongitude=" + formValue(longitude) +
                        "&inTime=" + formValue(punchTime) +
                        "&inImage=" + formValue(imageName) +
                        "&companyId=" + formValue(companyId) +
                        "&inAddress=" + formValue(addressInput) +
                        "&employeeName=" + formValue(empName) +
                        "&inComment=" + formValue(comment);
                HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // Sending Request
                httpURLConnection.setFixedLengthStreamingMode(params1.getBytes().length);
                PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                out.print(params1);
                out.close();
                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // Only the first line of the reply is read and parsed as a JSON array; a reply
                // split over several lines fails to parse and leaves response null.
                jsonResponse = mBufferedReader.readLine();
                JSONTokener tokener = new JSONTokener(jsonResponse);
                response = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            if (response != null) {
                try {
                    // An empty array throws here and is caught, so no alert is shown; a reply
                    // without a non-null "success" value also shows nothing.
                    result = response.getJSONObject(0);
                    if (result.has("success") && !result.isNull("success")) {
                        Boolean success = result.getBoolean("success");
                        if (success) {
                            showAlert("Punchin successful");
                            locationText.setText("");
                            commentText.setText("");
                            punchInLayout.setVisibility(View.INVISIBLE);
                            punchOutLayout.setVisibility(View.VISIBLE);
                            placeLayout.setVisibility(View.VISIBLE);
                            placeView.setVisibility(View.VISIBLE);
                            // These flags choose the layout at the next updatePunchState: the user
                            // now counts as punched in.
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchIn", false);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOut", true);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOutDone", false);
                            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.cameraframe));
                            imageSelected = false;
                            imageReady = false;
                            Log.d("Service", "Stop");
                            // The GpsTracker service is started with the intent built in
                            // onCreateView; the punch-out task stops it.
                            getActivity().startService(gpsIntent);
                        } else {
                            if (result.has("msg") && !result.isNull("msg")) {
                                String msg = result.getString("msg");
                                showAlert("PunchIn not successful\n" + msg);
                                // Only this exact server message also clears the location and
                                // comment boxes.
                                if (msg.equals("You have already punched in.")) {
                                    locationText.setText("");
                                    commentText.setText("");
                                }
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait....");
            progressDialog.show();
            getCurrentLocation();
            saveLastPunchDate();
            updatePunchTime();

            empId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empId");
            empName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empName");
            companyId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyId");
            mobileNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "mobileNo");
        }
    }

    // Sends the punch-out request
    private class AsyncPageTaskpunchout extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;


        @Override
        protected Object doInBackground(Object... params) {
            String jsonResponse = "";
            response = null;
            // Same request shape as punch-in, sent to the punchOut endpoint with out-prefixed
            // field names.
            String url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + "punchOut".trim();
            try {
                URL mUrl = new URL(url.trim());
                String params2 = "empId=" + formValue(empId) +
                        "&mobileNo=" + formValue(mobileNo) +
                        "&outLatitude=" + formValue(latitude) +
                        "&outLongitude=" + formValue(longitude) +
                        "&outTime=" + formValue(punchTime) +
                        "&outImage=" + formValue(imageName) +
                        "&companyId=" + formValue(companyId) +
                        "&outAddress=" + formValue(addressInput) +
                        "&employeeName=" + formValue(empName) +
                        "&outComment=" + formValue(comment);
                HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // Sending Request
                httpURLConnection.setFixedLengthStreamingMode(params2.getBytes().length);
                PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                out.print(params2);
                out.close();
                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                jsonResponse = mBufferedReader.readLine();
                JSONTokener tokener = new JSONTokener(jsonResponse);
                response = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            if (response != null) {
                try {
                    result = response.getJSONObject(0);
                    if (result.has("success") && !result.isNull("success")) {
                        Boolean status = result.getBoolean("success");
                        if (status) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.alertbox);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            TextView textdata=(TextView)dialog.findViewById(R.id.texdata);
                            textdata.setText("PunchOut Successful");
                            Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    punchOutLayout.setVisibility(View.INVISIBLE);
                                    punchInLayout.setVisibility(View.INVISIBLE);
                                    cameraImage.setClickable(false);
                                    locationText.setText("");
                                    commentText.setText("");
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();


                            // These run at once, before OK is pressed, so they also take effect if
                            // the dialog is never answered.
                            punchOutLayout.setVisibility(View.INVISIBLE);
                            placeLayout.setVisibility(View.GONE);
                            placeView.setVisibility(View.GONE);
                            punchInLayout.setVisibility(View.VISIBLE);
                            // lastpunchindate is not updated on punch-out, so updatePunchState
                            // compares against the date of the punch-in or status.
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchIn", true);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOut", false);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOutDone",true);
                            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.cameraframe));
                            imageSelected = false;
                            imageReady = false;
                            Log.e("Service", "Stop");
                            // Stops the service that the punch-in task started.
                            getActivity().stopService(gpsIntent);
                        } else {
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait....");
            getCurrentLocation();
            progressDialog.show();
            updatePunchTime();
            companyId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyId");
            empId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empId");
            empName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empName");
            mobileNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "mobileNo");
        }
    }

    // Sends the punch status request
    private class AsyncPageTaskpunchstatus extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... params) {
            String jsonResponse = "";
            response = null;
            // Posts to the setStatus endpoint with unprefixed field names; it is the only request
            // that sends the place field.
            String url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + "setStatus".trim();
            Log.e("show JsonPunchapi", " " + url);
            try {
                URL mUrl = new URL(url.trim());
                String params1 = "empId=" + formValue(empId) +
                        "&place=" + formValue(place) +
                        "&mobileNo=" + formValue(mobileNo) +
                        "&latitude=" + formValue(latitude) +
                        "&longitude=" + formValue(longitude) +
                        "&image=" + formValue(imageName) +
                        "&companyId=" + formValue(companyId) +
                        "&address=" + formValue(addressInput) +
                        "&employeeName=" + formValue(empName) +
                        "&comment=" + formValue(comment);


                // Logs the full encoded body before sending.
                Log.e("show JsonPunchPost", " " + params1);
                HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // Sending Request
                httpURLConnection.setFixedLengthStreamingMode(params1.getBytes().length);
                PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                out.print(params1);
                out.close();
                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                jsonResponse = mBufferedReader.readLine();
                JSONTokener tokener = new JSONTokener(jsonResponse);
                response = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            if (response != null) {
                try {
                    result = response.getJSONObject(0);
                    if (result.has("success") && !result.isNull("success")) {
                        Boolean success = result.getBoolean("success");
                        // Success clears the place box as well as the form, and keeps the user
                        // punched in with the same flags as punch-in, without starting the
                        // service.
                        if (success) {
                            showAlert("Punch status successful");
                            locationText.setText("");
                            commentText.setText("");
                            placeText.setText("");
                            punchInLayout.setVisibility(View.INVISIBLE);
                            punchOutLayout.setVisibility(View.VISIBLE);
                            placeLayout.setVisibility(View.VISIBLE);
                            placeView.setVisibility(View.VISIBLE);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchIn", false);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOut", true);
                            AppSharedPrefs.getInstance(getActivity()).putBoolean("punchOutDone",false);
                            cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.cameraframe));
                            imageSelected = false;
                            imageReady = false;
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait....");
            progressDialog.show();
            getCurrentLocation();
            saveLastPunchDate();
            updatePunchTime();
            companyId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyId");
            empId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empId");
        }
    }
}
