/*
 * Handles employee sign-in. The submit button checks for a network, then for the phone-state
 * permission, then that both fields are filled, and only then runs AsyncPageTask. The task gathers
 * device details, posts them with the credentials, token and app version as a form to the server's
 * EmployeeLogin endpoint, and parses the reply as a JSON array. On success it copies profile
 * fields into AppSharedPrefs, starts the company-detail and profile-image fetches, marks the
 * employee signed in and opens Employee_TabActivity; otherwise it shows the server's message.
 * Steps hand data to each other through instance fields, so the task depends on validateInput and
 * collectDeviceDetails having run first.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends AppCompatActivity {
    /**
     * mobileNo and password are filled by validateInput; versionName and versionCode are filled in
     * onCreate and stay null if the package lookup fails; serverMessage keeps the last failure
     * text from the server.
     */
    String mobileNo, password,versionName,versionCode,serverMessage;
    EditText empIdField, passwordField;
    Button submitButton,adminSubmitButton;
    ProgressDialog progressDialog;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * null means the request or parse failed.
     */
    JSONArray response;
    JSONObject loginResponse;
    String imeiNo, deviceInfo;
    /**
     * Stays true for 2000 ms after the first back press, so a second press inside that window
     * really leaves.
     */
    boolean exitPending = false;
    AQuery aQuery;


    /**
     * The URL is built by joining the stored strings with no separator added, e.g. accountIp "A/"
     * and companyId "7" give "A/7/getCompanyDetail". The request is asynchronous and nothing waits
     * for it, so the company name may be stored after the login screen has moved on.
     */
    private void fetchCompanyDetails() {
        String companyId = AppSharedPrefs.getInstance(this).getString(LoginActivity.this,
                "companyId");
        String accountIp = AppSharedPrefs.getInstance(this).getString(LoginActivity.this,
                "accountIp");
        final String url = accountIp + companyId + "/getCompanyDetail";

        aQuery = new AQuery(getApplicationContext());
        aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                System.out.println(json);
                // A null array (request or parse failure) stores nothing and leaves any earlier
                // companyName in place.
                if (json != null) {
                    Log.e("JSon", "" + json);
                    String companyName;

                    // Each element with a non-null companyName overwrites the stored value, so the
                    // last such element wins.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject finalObject = null;
                        try {
                            finalObject = json.getJSONObject(i);

                            // The inner catch covers reading the name and the outer one covers an
                            // element that is not an object; either way the loop goes on to the
                            // next element.
                            try {
                                if (finalObject.has("companyName") && !finalObject.isNull("companyName")) {
                                    companyName = finalObject.getString("companyName");

                                    Log.e("companyName", "" + companyName);
                                    AppSharedPrefs.getInstance(LoginActivity.this).putString(LoginActivity.this,
                                            "companyName", companyName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps its output
     * with line breaks, and readers of profileStringImg must decode with flags that accept them.
     */
    public String encodeBitmapToBase64(Bitmap empBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        empBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Picasso loads and decodes off the UI thread and calls the Target on the main thread. Only a
     * successful load changes the stored profileStringImg.
     */
    public void loadProfileImage(String url) {
        Log.e("show empBitmap0", " " + url);
        Picasso.with(this)
                .load(url)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap empBitmap, Picasso.LoadedFrom from) {
                        Log.e("show empBitmap1", " " + empBitmap);
                        AppSharedPrefs.getInstance(LoginActivity.this).remove(LoginActivity.this, "profileStringImg");
                        AppSharedPrefs.getInstance(LoginActivity.this).putString(LoginActivity.this, "profileStringImg", encodeBitmapToBase64(empBitmap));

                        Log.e("show empBitmap2", " " + AppSharedPrefs.getInstance(LoginActivity.this).getString(LoginActivity.this,
                                "profileStringImg"));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    //Display Alert Dialog for errors
    public void showMessageDialog(String message) {
        // Uses the alertbox layout, which must contain the texdata text view and the btn_ok
        // button; OK only dismisses the dialog.
        final Dialog dialog = new Dialog(this);
        // The no-title window feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertbox);

        TextView data = (TextView) dialog.findViewById(R.id.texdata);
        data.setText(message);

        Button button = (Button) dialog.findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request,
     * directly or through a Snackbar action when a rationale should be shown, and returns false.
     * This class does not override onRequestPermissionsResult, so after granting, the user taps
     * submit again.
     */
    public boolean checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .READ_PHONE_STATE)) {
                // An indefinite Snackbar stays on screen until its action is tapped or it is
                // dismissed; both request paths use request code 0.
                Snackbar.make(findViewById(android.R.id.content), "To Login into the App you need to provide the Phone permission", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);

                            }
                        })
                        .show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            }
            return false;
        }
        return true;
    }

    /**
     * Sets imeiNo from the telephony device id, stores it as "imeiNo", and builds deviceInfo from
     * Build and system properties. Without the permission it returns early and leaves both fields
     * as they were, which is null before the first successful run.
     */
    @SuppressLint("HardwareIds")
    public void collectDeviceDetails() {
        // collecting Imei number and other data required by API.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }


        imeiNo = telephonyManager.getDeviceId();
        Log.e("imeiNo ", "" + imeiNo);

        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(), "imeiNo", imeiNo);

        // deviceInfo starts with one space and gains labelled parts, e.g. " Version:
        // <kernel>-<incremental> API: <release>-<sdk>  Device: <device> Model:  <maker>
        // <model>-<product> Brand <brand>".
        deviceInfo = " ";
        deviceInfo = deviceInfo + "Version: " + System.getProperty("os.version") + "-" + Build.VERSION.INCREMENTAL;
        deviceInfo = deviceInfo + " API: " + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
        deviceInfo = deviceInfo + "  Device: " + Build.DEVICE;
        deviceInfo = deviceInfo + " Model:  " + Build.MANUFACTURER + " " + Build.MODEL + "-" + Build.PRODUCT;
        deviceInfo = deviceInfo + " Brand " + Build.BRAND;

        Log.e("show details ", "devies" + deviceInfo);

    }

    /**
     * Trims both inputs into the fields that AsyncPageTask sends. Both checks always run, so an
     * empty mobile number and an empty password each get their own error at the same time.
     */
    public boolean validateInput() {
        boolean valid = true;
        mobileNo = empIdField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (mobileNo.isEmpty() || mobileNo.equals("")) {
            empIdField.setError(" mobile no is required");
            valid = false;
        }

        if (password.isEmpty() || password.equals("")) {
            passwordField.setError("password is required");
            valid = false;
        }
        return valid;
    }

    /**
     * Runs onPreExecute on the UI thread (dialog and device details), then doInBackground on a
     * worker thread, then onPostExecute on the UI thread. An AsyncTask runs only once, so each
     * click creates a new one.
     */
    private class AsyncPageTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object[] objects) {
            String urlParameters = "", accountIp="";
            // Cleared at the start of each run, so a failed attempt cannot reuse the array from an
            // earlier one.
            response = null;
            accountIp = AppSharedPrefs.getInstance(LoginActivity.this).getString(LoginActivity.this,
                    "accountIp");
            // The endpoint is accountIp followed directly by "EmployeeLogin", with no separator
            // added.
            String URL = accountIp + "EmployeeLogin";
            String tokenID = AppSharedPrefs.getInstance(LoginActivity.this).getString(LoginActivity.this,
                    "tokenId");
            try {
                Log.e("url",""+URL);
                URL url = new URL(URL.trim());
                // Only the mobile number and password are URL-encoded, e.g. "+91 98" becomes
                // "%2B91+98". A null imeiNo is sent as an empty value, and the other values are
                // appended as they are.
                String encodedPassword = URLEncoder.encode(password.trim(), "UTF-8");
                urlParameters = "mobileNo=" + URLEncoder.encode(mobileNo.trim(), "UTF-8") + "&password=" + encodedPassword + "&imeiNo=" + (imeiNo == null ? "" : imeiNo.trim())
                        + "&deviceInfo=" + deviceInfo + "&tokenid=" + tokenID + "&versionname="+versionName+"&versioncode="+versionCode;
                // the password is masked in the log
                Log.e("postParameters", urlParameters.replace("&password=" + encodedPassword, "&password=***"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The declared length must equal the bytes the PrintWriter writes. Both use the
                // platform default charset, so they agree.
                conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);

                //To pass the parameters
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParameters);
                out.close();

                // Only the first line of the body is read, so the server must return its JSON
                // array on one line. An HTTP error status makes getInputStream throw, which is
                // caught below and leaves response null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // An empty body gives null here, and the next line then throws inside the try, so
                // response stays null.
                String json = reader.readLine();
                // The regex replaces the value of any "password" string field with "***" before
                // logging, including values that contain escaped quotes.
                Log.e("json", json.replaceAll("\"password\"\\s*:\\s*\"(\\\\.|[^\"\\\\])*\"", "\"password\":\"***\""));

                JSONTokener tokener = new JSONTokener(json);
                // A body that is not a JSON array makes this throw, and response stays null.
                response = new JSONArray(tokener);

            } catch (Exception e) {
                // Every failure in this block surfaces only as a null response, which
                // onPostExecute reports as "Something went wrong".
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute reads the response field.
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed first so the dialog closes whatever the outcome below.
            progressDialog.dismiss();
            if (response != null) {
                try {
                    // Only the first element is used. An empty array throws here and is caught at
                    // the bottom with no dialog shown.
                    loginResponse = response.getJSONObject(0);
                    Log.e("show Success ", "jsonobject" + loginResponse.toString().replaceAll("\"password\"\\s*:\\s*\"(\\\\.|[^\"\\\\])*\"", "\"password\":\"***\""));
                    // If "success" is missing or null, nothing happens: no navigation and no
                    // message.
                    if (loginResponse.has("success") && !loginResponse.isNull("success")) {
                        // org.json getBoolean also accepts the strings "true" and "false".
                        if (loginResponse.getBoolean("success")) {
                            // get userID from the response Object
                            try {
                                // Each field has its own try so a bad value does not block the
                                // rest; empId is stored under both "empId" and "userId".
                                if (loginResponse.has("empId") && !loginResponse.isNull("empId")) {
                                    AppSharedPrefs.getInstance(LoginActivity.this).putString(LoginActivity.this, "empId",
                                            loginResponse.getString("empId"));
                                    AppSharedPrefs.getInstance(LoginActivity.this).putString(LoginActivity.this, "userId",
                                            loginResponse.getString("empId"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Employee mobile Number
                            try {
                                if (loginResponse.has("mobileNo") && !loginResponse.isNull("mobileNo")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "mobileNo",
                                                    loginResponse.getString("mobileNo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Employee name
                            try {
                                if (loginResponse.has("employeeName") && !loginResponse.isNull("employeeName")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empName",
                                                    loginResponse.getString("employeeName"));
                                    AppSharedPrefs.getInstance(LoginActivity.this).
                                            putString(LoginActivity.this, "userName",
                                                    loginResponse.getString("employeeName"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // get Company ID
                            try {
                                // companyId must be stored before fetchCompanyDetails is called,
                                // because that method reads it back from AppSharedPrefs to build
                                // its URL.
                                if (loginResponse.has("companyId") && !loginResponse.isNull("companyId")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "companyId",
                                                    loginResponse.getString("companyId"));
                                    fetchCompanyDetails();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Emp Email
                            try {
                                if (loginResponse.has("email") && !loginResponse.isNull("email")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empEmail",
                                                    loginResponse.getString("email"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Emp Address
                            try {
                                if (loginResponse.has("address") && !loginResponse.isNull("address")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empAddress",
                                                    loginResponse.getString("address"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Emp Designation
                            try {
                                if (loginResponse.has("designation") && !loginResponse.isNull("designation")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empDesignation",
                                                    loginResponse.getString("designation"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // get Emp Department
                            try {
                                if (loginResponse.has("department") && !loginResponse.isNull("department")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empDepartment",
                                                    loginResponse.getString("department"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // get Emp Imei No
                            try {
                                // Kept under the key "empImieNo", separate from the "imeiNo" that
                                // collectDeviceDetails stores from the device.
                                if (loginResponse.has("imeiNo") && !loginResponse.isNull("imeiNo")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empImieNo",
                                                    loginResponse.getString("imeiNo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // get Emp Device Info
                            try {
                                if (loginResponse.has("deviceInfo") && !loginResponse.isNull("deviceInfo")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "deviceInfo",
                                                    loginResponse.getString("deviceInfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Emp Password
                            try {
                                if (loginResponse.has("password") && !loginResponse.isNull("password")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "empPassword",
                                                    loginResponse.getString("password"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // get Emp Credit
                            try {
                                // getString turns a numeric credit into text, so "credit" is
                                // always stored as a string.
                                if (loginResponse.has("credit") && !loginResponse.isNull("credit")) {
                                    AppSharedPrefs.getInstance(getApplicationContext()).
                                            putString(getApplicationContext(), "credit",
                                                    "" + loginResponse.getString("credit"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            //  get Employee Image from the Response Object
                            try {
                                if (loginResponse.has("empImage") && !loginResponse.isNull("empImage")) {
                                    String ImageUrl = loginResponse.getString("empImage");
                                    Log.e("show ImageUrl", " " + ImageUrl);
                                    // Asynchronous; the image may be stored after this activity
                                    // has finished.
                                    loadProfileImage(ImageUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            //saving state of the Employee
                            AppSharedPrefs.getInstance(getApplicationContext()).putBoolean("empSignedIn", true);


                            // launch Employee DashBoard Activity;
                            startActivity(new Intent(LoginActivity.this, Employee_TabActivity.class));
                            // Finishing removes the login screen from the back stack, so pressing
                            // back on the dashboard does not return here.
                            finish();
                        } else {
                            try {

                                // A failure reply without "msg" shows nothing to the user.
                                if (loginResponse.has("msg") && !loginResponse.isNull("msg")) {
                                    serverMessage = loginResponse.getString("msg");
                                    Log.e("accountIp ", "show  " + serverMessage);
                                    showMessageDialog(serverMessage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Covers a network failure, an HTTP error, an empty body or a body that is not a
                // JSON array.
                showMessageDialog("Something went wrong");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is made on each run because the task object is new each time.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // Runs on the UI thread before doInBackground, so imeiNo and deviceInfo are set before
            // the request is built.
            collectDeviceDetails();
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press exit: the first press only sets the flag and shows a toast, and a second
        // press while the flag is set does the normal back action.
        if (exitPending) {
            super.onBackPressed();
            return;
        }
        this.exitPending = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the reset runs there 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);


        submitButton = (Button) findViewById(R.id.btn_submit);
        adminSubmitButton = (Button) findViewById(R.id.txtAdminsubmit);
        empIdField = (EditText) findViewById(R.id.emp_id);
        passwordField = (EditText) findViewById(R.id.password);

        // Asking at startup lets the permission be granted before the first submit; the result is
        // ignored here.
        checkPhonePermission();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, then permission, which asks again if it is still
                // missing, and then input.
                if (Network.isOnline(LoginActivity.this)) {
                    if (checkPhonePermission()) {
                        Log.e("click", "show1");
                        if (validateInput()) {
                             new AsyncPageTask().execute();
                        } else {
                            Log.e("click", "show2");
                        }
                    }
                } else {
                    showMessageDialog("No Internet Connection");
                }
            }
        });

        adminSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for admin login uses the slide animations and finishes this screen, so
                // back from there does not return here.
                Intent i = new Intent(LoginActivity.this, AdminLoginActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(LoginActivity.this,
                        R.anim.right_to_left, R.anim.center);
                startActivity(i, options.toBundle());
                finish();

            }
        });

        // The icon is set once the field has been laid out, and the listener removes itself so
        // this runs only once.
        empIdField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.emp);
                // setCompoundDrawables uses the drawable's own bounds, so they are set here to
                // 40x40 pixels.
                drawable.setBounds(0, 0, 40, 40);
                empIdField.setCompoundDrawables(drawable, null, null, null);
                empIdField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        passwordField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.pwd);
                drawable.setBounds(0, 0, 40, 40);
                passwordField.setCompoundDrawables(drawable, null, null, null);
                passwordField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // The version values are sent with the login. On NameNotFoundException they stay null and
        // go out as the text "null".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = "" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
