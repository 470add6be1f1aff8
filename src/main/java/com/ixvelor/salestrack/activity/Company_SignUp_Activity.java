/*
 * Gathers a company's sign-up details, checks them on the UI thread and, only when every check
 * passes, sends them in a background task and acts on the server's verdict. onCreate must bind the
 * views before any listener runs. validateInput copies the field text into member strings, and the
 * task later reads those strings rather than the fields. That makes validation a required step
 * before execute. The task and the activity share the progress dialog and the parsed response
 * through fields. onPreExecute creates the dialog, doInBackground fills the response and
 * onPostExecute consumes both.
 */
package com.ixvelor.salestrack.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Collects company details, checks them locally, then posts them form-encoded to the "accountIp"
 * preference plus "addCompany". The reply is read as a JSON array whose first object carries
 * "success" and "msg".
 */
public class Company_SignUp_Activity extends AppCompatActivity{

    private TextInputEditText addressEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText companyNameEdit;
    private TextInputEditText phoneEdit;
    private TextInputEditText fullNameEdit;
    private TextInputEditText passwordEdit;
    private Button registerButton;
    private ProgressDialog progressDialog;
    private String fullName,companyName,phone,email,address,password;
    private JSONArray responseArray;
    String message;
    private TextInputLayout passwordLayout;

    /**
     * Shows a title-less dialog with the given text. Pressing OK dismisses it, and only for the
     * exact text "Sign up successful." it then opens the admin login screen. The comparison is
     * exact and case-sensitive, so any other wording just closes the dialog.
     */
    public void showAlert( final String message) {
        final Dialog dialog = new Dialog (Company_SignUp_Activity .this);
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setContentView (R.layout.alertbox);
        //set Text data dynamically
        TextView data = (TextView) dialog.findViewById(R.id.texdata);
        data.setText(message);
        Button dialogButton = (Button)dialog.findViewById(R.id.btn_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (message.equals("Sign up successful.")){
                    {
                        Intent intent = new Intent(Company_SignUp_Activity.this, AdminLoginActivity.class);
                        startActivity(intent); }
                } else if (message.equals("This EmailID already exists.")){

                }
            }
        });

        dialog.show();
    }



    /**
     * Checks every rule rather than stopping at the first failure, so each bad field gets its own
     * error at once. Returns true only when no rule set valid to false. The member strings it
     * fills here are what the background task sends.
     */
    public boolean validateInput() {
        boolean valid = true;
        password = passwordEdit.getText().toString();
        fullName = fullNameEdit.getText().toString();
        companyName =companyNameEdit.getText().toString();
        phone =phoneEdit.getText().toString();
        email =emailEdit.getText().toString();
        address=addressEdit.getText().toString();
        Log.e("Full Name",fullName);

        if (!fullName.isEmpty() && !fullName.equals("")) {
        } else {
            valid = false;
            fullNameEdit.setError("Full name is required");
        }

        if (companyName.isEmpty() || companyName.equals("") ) {
            valid = false;
            companyNameEdit.setError("Company name is required");
        }

        if (phone.isEmpty()) {
            valid = false;
            phoneEdit.setError("Contact no is required");
        }

        // Only length is checked, and exactly 10 characters passes. For example, 11 characters
        // fails here and 9 fails the next check. An empty phone also has length 0, so its
        // "required" error is overwritten by the "Minimum 10 digit" error below, since the last
        // setError wins.
        if ( phone.length()>10){
            valid =false;
            phoneEdit.setError("Invalid number length");
        }
        if (phone.length()<10) {
            valid =false;
            phoneEdit.setError("Minimum 10 digit number required");
        }
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            emailEdit.setError("Enter valid email ID");
        }

        if (address.isEmpty() || address.equals("")) {
            valid =false;
            addressEdit.setError("Address is required");
        }


        // The accepted length is 8 to 16 inclusive. The visibility toggle is turned off while the
        // error is shown. The TextWatcher set up in onCreate turns it back on at the user's next
        // edit.
        if (password.length() == 0 || password.length() < 8 ||
                password.length() > 16)
        {
            valid =false;
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordEdit.setError("Between 8 and 16 alphanumeric characters");
        }
        return valid;
    }



    /**
     * Must run after setContentView, because findViewById searches the inflated layout. Every
     * other method relies on these fields being bound.
     */
    public void bindViews(){
        addressEdit=(TextInputEditText)findViewById(R.id.signup_edtaddress);
        emailEdit=(TextInputEditText)findViewById(R.id.signup_edtCmpEmail);
        companyNameEdit=(TextInputEditText)findViewById(R.id.signup_edtCmpName);
        phoneEdit=(TextInputEditText)findViewById(R.id.signup_edtCmpPhone_no);
        fullNameEdit = (TextInputEditText)findViewById(R.id.signup_edtFullName);
        passwordEdit = (TextInputEditText)findViewById(R.id.signup_edtCmpPassword);
        registerButton=(Button)findViewById(R.id.btn_register);
        passwordLayout =(TextInputLayout)findViewById(R.id.signup_TextInputCmpPassword);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_signup2);
        bindViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.signup_toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar just above makes the toolbar the action bar, which
        // getSupportActionBar returns here. The up arrow is routed to onBackPressed by the
        // navigation listener below.
        getSupportActionBar().setTitle("Company Sign up");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //functionality of back button here
                onBackPressed();
            }
        });

        // Re-enables the password visibility toggle as soon as the text starts changing, undoing
        // the hide done by validateInput on a length error.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordLayout.setPasswordVisibilityToggleEnabled(true);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The task reads the member strings captured during validation, not the edit
                // fields. The fields keep their text and the outcome is shown once the server
                // replies.
                if(validateInput()) {
                    SignUpAsyncPageTask signUp = new SignUpAsyncPageTask();
                    signUp.execute();
                }


            }
        });

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it. Results
     * are passed through the responseArray field, and onPostExecute reads that field rather than
     * its result parameter.
     */
    private class SignUpAsyncPageTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object[] params) {
            // Cleared first, so any failure below leaves it null. onPostExecute reports a null
            // array as "Something went wrong".
            responseArray = null;
            String addCompanyUrl = AppSharedPrefs
                    .getInstance(Company_SignUp_Activity.this)
                    .getString(Company_SignUp_Activity.this, "accountIp") + "addCompany";

            Log.e("Show Error",addCompanyUrl);

            try {

                URL url = new URL(addCompanyUrl.trim());
                // Each value is UTF-8 URL-encoded, and the pieces are joined with '&' into one
                // form body. Address is the only value sent untrimmed.
                String param1 = "companyName="+URLEncoder.encode(companyName.trim(), "UTF-8");
                String param2 = "&name="+URLEncoder.encode(fullName.trim(), "UTF-8");
                String param3 = "&email="+URLEncoder.encode(email.trim(), "UTF-8");
                String param4 = "&mobileNo="+URLEncoder.encode(phone.trim(), "UTF-8");
                String param5 = "&address="+URLEncoder.encode(address, "UTF-8");
                String param6 = "&password="+URLEncoder.encode(password.trim(), "UTF-8");


                String param = param1 + param2 + param3 + param4 + param5 + param6;

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "close");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // After URL-encoding the body is pure ASCII, so the default-charset byte count
                // equals the characters the PrintWriter writes. Fixed-length streaming needs that
                // exact count.
                conn.setFixedLengthStreamingMode(param.getBytes().length);
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(param);

                out.close();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line is read, so the whole JSON array must arrive on one line.
                // Any failure here, whether network, a non-array reply or a missing line, is
                // caught and leaves responseArray null.
                String result = rd.readLine();
                JSONTokener json = new JSONTokener(result);
                responseArray = new JSONArray(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Dismissed before any branch, so the spinner clears whatever the outcome.
            progressDialog.dismiss();
            if (responseArray != null)
                try {
                    JSONObject data = responseArray.getJSONObject(0);


                    // When "success" is absent or null, no branch runs and the screen stays as it
                    // is with no message.
                    if (data.has("success") && !data.isNull("success")) {

                        boolean flag = data.getBoolean("success");

                        // On success, "msg" is stored but not displayed. The email is stored, the
                        // user goes to the OTP screen and this screen is finished.
                        if (flag) {

                            try {
                                if (data.has("msg") && !data.isNull("msg")) {
                                    message = data.getString("msg");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // The trimmed email is saved under "email" before the OTP screen
                                // starts. finish() then removes this screen, so Back from the OTP
                                // screen does not return here.
                                AppSharedPrefs.getInstance(Company_SignUp_Activity.this).putString(Company_SignUp_Activity.this, "email", email.trim());
                                Intent intent = new Intent(Company_SignUp_Activity.this,OtpActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        else {

                            // A failure message is shown only when the reply carries a non-null
                            // "msg".
                            try {
                                if (data.has("msg") && !data.isNull("msg")) {
                                    message = data.getString("msg");
                                    showAlert(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                catch (JSONException e) {
                    e.printStackTrace();

                }
            else
                showAlert("Something went wrong");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created on each run and stored in the shared field that
            // onPostExecute dismisses.
            progressDialog = new ProgressDialog(Company_SignUp_Activity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

}
