/*
 * Shows a splash screen while it prepares the app, then opens the first screen that fits the saved
 * state. onCreate starts three independent steps: registering the Firebase token when Play
 * services are available, fetching the server base URL, and asking for the call permission. Only
 * the URL fetch leads on: after it stores an address as accountIp it calls navigateToNextScreen,
 * which waits three seconds and picks the screen. The sign-in flag and server address live in
 * AppSharedPrefs, while the admin flag is read from a separate preferences file opened in
 * onCreate.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code sent with the permission request so its result can be told apart from other
     * requests.
     */
    static final Integer permissionRequestCode = 2;

    SharedPreferences prefs;
    AQuery aQuery;

    /**
     * Asks only when the permission is not yet granted; both branches make the same request, so no
     * rationale is shown either way.
     */
    private void requestPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                // no need to show alert.
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable error shows the system
     * dialog, any other error shows the update dialog and closes the splash, and both return false
     * so no token is requested.
     */
    private boolean checkGooglePlayServices() {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                String message = "This device is not supported.";
                showUpdateDialog(message);
                finish();
            }
            return false;
        }
        return true;
    }


    public void showUpdateDialog(String message) {
        // custom dialog
        final Dialog dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertupdateapp);
        TextView txt = (TextView) dialog.findViewById(R.id.texdata);
        txt.setText(message);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancle);
        // open the store listing, then close the dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvelor.salestrack")));
                finish();
                dialog.dismiss();
            }

        });

        // Cancel closes every activity in this task and then ends the process.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
                System.exit(0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the config server for the base URL; each path that navigates stores accountIp first, so
     * later screens can build their API URLs from it.
     */
    public void fetchServerUrl() {

        aQuery = new AQuery(getApplicationContext());
        aQuery.ajax("https://appconfig.example/mobapp.php?mobapp=salesapp",
                JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject jResponse, AjaxStatus status) {
                        Log.e("show ip 1", " " + jResponse);
                        if (jResponse != null) {
                            try {
                                // A reply without a usable serverUrl shows a toast and then falls
                                // back to the bundled address, the same as no reply at all.
                                if (jResponse.has("serverUrl") && !jResponse.isNull("serverUrl")) {
                                    String serverUrl = "" + jResponse.getString("serverUrl");
                                    AppSharedPrefs.getInstance(SplashActivity.this).putString(SplashActivity.this, "accountIp", "" + serverUrl);
                                    navigateToNextScreen();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                                    AppSharedPrefs.getInstance(SplashActivity.this).putString(SplashActivity.this, "accountIp", getString(R.string.accountIp_url));
                                    navigateToNextScreen();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // no answer from the config server: fall back to the bundled server address
                            String serverUrl = getString(R.string.accountIp_url);
                            AppSharedPrefs.getInstance(SplashActivity.this).putString(SplashActivity.this, "accountIp", "" + serverUrl);
                            navigateToNextScreen();
                        }
                    }
                });
    }


    /**
     * The token is saved under tokenId only on success and only when it is not null, so a failure
     * leaves any earlier stored token in place.
     */
    public void registerFirebaseToken() {
        boolean isGoogleServicesAvailable = checkGooglePlayServices();
        if (isGoogleServicesAvailable) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String mToken = instanceIdResult.getToken();
                    // Only whether a token arrived is logged, not the token itself.
                    Log.e("newToken", mToken != null ? "token received" : "no token");
                    if (mToken != null) {
                        AppSharedPrefs.getInstance(SplashActivity.this).putString(SplashActivity.this, "tokenId", mToken);
                    }
                }
            });
        }
    }

    /**
     * Waits 3000 ms on the main thread, then starts exactly one screen and finishes the splash so
     * Back does not return to it.
     */
    public void navigateToNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent in;
                // A signed-in employee takes priority over the admin flag; the admin dashboard
                // opens only when the stored string is exactly "true", and any other value or a
                // missing key leads to the welcome screen.
                if (AppSharedPrefs.getInstance(SplashActivity.this).getBoolean("empSignedIn")) {
                    in = new Intent(SplashActivity.this, Employee_TabActivity.class);
                } else if (prefs.contains("registerAsAdmin")) {
                    // The "nil" default cannot be returned here, because the key was checked with
                    // contains just before.
                    String userCategory = prefs.getString("registerAsAdmin", "nil");
                    if (userCategory.equals("true")) {
                        in = new Intent(SplashActivity.this, Dashboard_Tab_Activity.class);
                    } else {
                        Log.e("", "" + AppSharedPrefs.getInstance(SplashActivity.this).getString(SplashActivity.this, "accountIp"));
                        in = new Intent(SplashActivity.this, WelcomeActivity.class);
                    }
                } else {
                    in = new Intent(SplashActivity.this, WelcomeActivity.class);
                }
                startActivity(in);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        // Private preferences file holding the registerAsAdmin flag that navigateToNextScreen
        // reads, so it is opened before the delayed navigation can run.
        prefs = getSharedPreferences("testapp", Context.MODE_PRIVATE);
        registerFirebaseToken();
        fetchServerUrl();
        // The permission prompt is requested right away and does not hold up navigation, which
        // depends only on the URL reply.
        requestPermission(Manifest.permission.CALL_PHONE, permissionRequestCode);

    }
}
