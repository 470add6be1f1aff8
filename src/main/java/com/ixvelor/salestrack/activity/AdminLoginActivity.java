/*
 * Signs a company account in: after the email format is checked and a network check passes, it
 * posts the credentials, a stored token and the app version to a login endpoint, then acts on the
 * first JSON object of the reply. The submit click copies the typed values into fields, and the
 * background task reads them there. The task sets the shared responseArray, and onPostExecute
 * reads that field rather than its own argument. On success the profile values are copied into
 * AppSharedPrefs, an admin flag is written to the "testapp" preferences and the dashboard opens;
 * otherwise the server's message or a generic alert is shown.
 */
package com.ixvelor.salestrack.activity;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity holds the state shared between the click handlers and the login task, so a new task
 * always sees the latest email, password and version values.
 */
public class AdminLoginActivity extends AppCompatActivity {

    Button submitButton,signUpButton;
    /**
     * Set from the text fields on each submit click, just before the task starts, and read later
     * on the background thread.
     */
    String password, email;
    ProgressDialog progressDialog;
    EditText passwordField,emailField;
    /**
     * Reset to null at the start of every run and left null on any failure, which is how
     * onPostExecute tells a failed request from a reply.
     */
    JSONArray responseArray;
    SharedPreferences preferences;
    JSONObject loginObject;
    String message;
    /**
     * Filled in onCreate; if the package lookup fails they stay null, and formValue then sends the
     * text "null" for them.
     */
    String versionName, versionCode;
    SharedPreferences.Editor editor;

    /**
     * Shows a title-less dialog built from the alertbox layout with the given text; its OK button
     * only dismisses it. Validation, network and server messages all use it.
     */
    public void showAlert(String str) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertbox);
        ((TextView) dialog.findViewById(R.id.texdata)).setText(str);
        ((Button) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static String formValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Created in onCreate; onBackPressed needs it to schedule the flag reset.
     */
    Handler handler ;
    boolean doubleBackToExitPressedOnce = false;


    /**
     * Exits only on a second back press within 3000 ms. For example, presses at 0 s and 2 s leave
     * the screen. A press at 4 s instead finds the flag already cleared, so it shows the toast
     * again and starts a new window.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // Each first press posts its own reset, so the window always counts from the most recent
        // first press.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 3000);
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(getApplicationContext(), "Please press again to exit", Toast.LENGTH_LONG).show();
    }

    private AwesomeValidation validation;// for validations of the input fields
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.admin_login_activity);
        submitButton=findViewById(R.id.btn_submit);
        // This private store is only written after a successful login, to hold the registerAsAdmin
        // flag. It is separate from the store behind AppSharedPrefs.
        preferences=getSharedPreferences("testapp", Context.MODE_PRIVATE);
        signUpButton=findViewById(R.id.btn_signup);
        passwordField=findViewById(R.id.pwd);
        emailField=findViewById(R.id.email_id);
        Button goBack=findViewById(R.id.goback);
        validation = new AwesomeValidation(ValidationStyle.BASIC);
        // Only the email field has a rule; the password is not checked locally and is sent to the
        // server even when empty.
        validation.addValidation(this,R.id.email_id,Patterns.EMAIL_ADDRESS, R.string.emailerror);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AdminLoginActivity.this,Company_SignUp_Activity.class);
                startActivity(intent);

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before the input is read, so the offline alert wins over
                // a validation failure.
                if (Network.isOnline(AdminLoginActivity.this))
                {
                    email=emailField.getText().toString();
                    password=passwordField.getText().toString();

                    if(validation.validate()){

                        // A fresh task is created on every click because an AsyncTask instance can
                        // be executed only once.
                        new AsyncPageTask().execute();

                    }else{
                        showAlert("Invalid Credentials");
                    }

                }else {
                    showAlert("No Internet Connection");
                }

            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the custom transition this screen finishes, so back from LoginActivity
                // does not return here.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(AdminLoginActivity.this,
                        R.anim.left_to_right, R.anim.center);
                Intent i = new Intent(AdminLoginActivity.this, LoginActivity.class);
                startActivity(i, options.toBundle());
                finish();
            }
        });


        // Runs once after the first layout and then removes itself. setCompoundDrawables uses the
        // bounds exactly as set, so the icon is drawn at 40 by 40 pixels rather than at its own
        // size.
        emailField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.email);
                image.setBounds(0, 0, 40, 40);
                emailField.setCompoundDrawables(image, null, null, null);
                emailField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        passwordField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.pwd);
                image.setBounds(0, 0, 40, 40);
                passwordField.setCompoundDrawables(image, null, null, null);
                passwordField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            // The integer version code is turned into text by concatenating it with an empty
            // string, e.g. 12 becomes "12".
            versionCode = packageInfo.versionCode+"";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * doInBackground makes the network call off the main thread; onPreExecute and onPostExecute
     * run on the main thread around it.
     */
    private class AsyncPageTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            responseArray = null;
            // The endpoint name is appended directly to the stored base address, so that value
            // must already end with its path separator.
            String url = AppSharedPrefs.getInstance(AdminLoginActivity.this).getString(AdminLoginActivity.this, "accountIp");
            url = url +"companyLogin";// login url
            String tokenId = AppSharedPrefs.getInstance(AdminLoginActivity.this).getString(AdminLoginActivity.this, "tokenId");
            try {
                URL u = new URL(url.trim());
                // Every value passes through formValue, so the body is URL-encoded text whose
                // characters are all ASCII.
                String data  = "email=" + formValue(email) +"&password="+ formValue(password) +"&tokenid="+ formValue(tokenId) + "&versionname=" + formValue(versionName) + "&versioncode="+ formValue(versionCode);
                // password and token are kept out of the log
                Log.e("parameters", "email=" + email + "&versionname=" + versionName + "&versioncode=" + versionCode);
                HttpURLConnection request  = (HttpURLConnection) u.openConnection();
                request.setRequestMethod("POST");
                request.setRequestProperty("Connection", "close");
                request.setUseCaches(false);
                request.setDoInput(true);
                request.setDoOutput(true);
                // The fixed length is the byte count of the body; since the encoded body is ASCII,
                // the bytes match the characters the PrintWriter writes.
                request.setFixedLengthStreamingMode(data.getBytes().length);
                PrintWriter out = new PrintWriter( request.getOutputStream() );
                out.print(data);
                out.close();
                BufferedReader in = new BufferedReader( new InputStreamReader(request.getInputStream()) );
                // Only the first line is read, so the reply must be a JSON array on a single line.
                // Any exception here or in parsing is caught below and leaves responseArray null.
                String output = in.readLine();
                in.close();
                JSONTokener tokener = new JSONTokener(output);
                responseArray = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress dialog is closed before any alert is shown, so alerts never appear
            // behind it.
            progressDialog.cancel();

            // A null array means the request or parsing failed, and the only feedback is the
            // generic alert.
            if (responseArray != null) {
                try {
                    // Only element 0 is used. An empty array or a non-object there throws
                    // JSONException, which is caught at the outer level and shows no alert.
                    loginObject = responseArray.getJSONObject(0);
                  // The regex replaces any quoted password value with asterisks before the object
                  // is logged.
                  Log.e("login Obj "," "+ loginObject.toString().replaceAll("\"password\"\\s*:\\s*\"(\\\\.|[^\"\\\\])*\"", "\"password\":\"***\""));

                    try {
                        // A missing or null "success" key takes the message branch. getBoolean
                        // also accepts the strings "true" and "false".
                        if (loginObject.has("success") && !loginObject.isNull("success")) {
                            if (loginObject.getBoolean("success")) {

                                // Each field is stored in its own try block, so one bad value does
                                // not stop the rest. Keys absent from the reply leave any earlier
                                // stored value in place.
                                try {
                                    if (loginObject.has("name") && !loginObject.isNull("name")) {
                                        AppSharedPrefs.getInstance(AdminLoginActivity.this).putString(AdminLoginActivity.this, "fullName", loginObject.getString("name"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (loginObject.has("companyName") && !loginObject.isNull("companyName")) {
                                        // The company name is stored under both companyName and
                                        // userName.
                                        AppSharedPrefs.getInstance(AdminLoginActivity.this).putString(AdminLoginActivity.this, "companyName", loginObject.getString("companyName"));
                                        AppSharedPrefs.getInstance(AdminLoginActivity.this).putString(AdminLoginActivity.this, "userName", loginObject.getString("companyName"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (loginObject.has("email") && !loginObject.isNull("email")) {
                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(), "companyEmail", loginObject.getString("email"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (loginObject.has("password") && !loginObject.isNull("password")) {
                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(), "companyPassword", loginObject.getString("password"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // getString turns a numeric credit into text, e.g. 50 is
                                    // stored as "50".
                                    if (loginObject.has("credit") && !loginObject.isNull("credit")) {
                                        loginObject.getString("credit");
                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(),"cmpCredit" , ""+ loginObject.getString("credit"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (loginObject.has("type") && !loginObject.isNull("type")) {

                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(),"cmpType" , ""+ loginObject.getString("type"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (loginObject.has("mobileNo") && !loginObject.isNull("mobileNo")) {

                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(),"companyMobileNo" , loginObject.getString("mobileNo"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (loginObject.has("address") && !loginObject.isNull("address")) {

                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(),"companyAddress" , loginObject.getString("address"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The same id is stored as both companyId and userId.
                                    if (loginObject.has("companyId") && !loginObject.isNull("companyId")) {
                                        AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(), "companyId", loginObject.getString("companyId"));
                                        AppSharedPrefs.getInstance(AdminLoginActivity.this).putString(AdminLoginActivity.this, "userId", loginObject.getString("companyId"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // apply writes the flag to disk asynchronously, so the dashboard
                                // can start at once.
                                editor = preferences.edit();
                                editor.putString("registerAsAdmin","true");
                                editor.apply();

                                if (progressDialog!= null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                startActivity(new Intent(AdminLoginActivity.this, Dashboard_Tab_Activity.class));
                                // Finishing means back from the dashboard does not return to this
                                // login screen.
                                finish();
                               }
                             else {
                                // When success is false, an alert appears only if the reply
                                // carries a "msg"; otherwise nothing is shown.
                                try {
                                    if (loginObject.has("msg") && !loginObject.isNull("msg")) {
                                        message = loginObject.getString("msg");
                                        showAlert(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {

                            // Same handling when "success" is absent or null: the server's msg is
                            // shown if present, and nothing otherwise.
                            try {
                                if (loginObject.has("msg") && !loginObject.isNull("msg")) {
                                    message = loginObject.getString("msg");
                                    showAlert(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showAlert("Something went wrong");
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is built on every run, and onPostExecute cancels it.
            progressDialog = new ProgressDialog(AdminLoginActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }
}
