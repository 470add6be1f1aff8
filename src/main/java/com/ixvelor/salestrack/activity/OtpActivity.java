/*
 * Checks a one-time code typed by the user against the server and, on success, records the email
 * as verified and moves on to admin login. The email comes from shared preferences and is only
 * displayed. Submitting a non-empty code stores it in the otp field and starts a background task.
 * That task posts the code to the account's base address plus "validateOTP" and parses the reply
 * as a JSON array. On the UI thread, the first object's "success" and "msg" keys decide between
 * moving on and showing an error on the input.
 */
package com.ixvelor.salestrack.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OtpActivity extends AppCompatActivity {
    /**
     * Written by the background task and read in onPostExecute. It stays null when the request or
     * the parsing fails.
     */
    JSONArray responseArray;
    TextView emailTextView;
    EditText otpEditText;
    Button submitButton;
    TextView resendTextView;
    ImageView backButton;
    String email;
    String otp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_employees_activity);

        emailTextView=(TextView)findViewById(R.id.textView3);
        otpEditText=(EditText)findViewById(R.id.editOtp);
        submitButton=(Button)findViewById(R.id.btn_ok);
        resendTextView=(TextView)findViewById(R.id.textView4);
        backButton=(ImageView)findViewById(R.id.back_btn);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        email= AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"email");
        if (email!=null && !email.isEmpty()){
            emailTextView.setText("" + email);

        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otpString=""+otpEditText.getText();
                // Only emptiness is checked, so any non-empty text is sent as the code.
                if(otpString.length()>0){
                    otp=otpString;
                    new AsyncPageTask().execute();

                }else{
                    otpEditText.setError("Please enter the OTP");
                }
            }
        });

        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



    }




    /**
     * Runs one validation request per submit. The progress dialog created in onPreExecute is the
     * same one dismissed in onPostExecute.
     */
    private class AsyncPageTask extends AsyncTask<Object,Object,Object> {

        ProgressDialog progressDialog;
        OtpActivity activity = OtpActivity.this;


        @Override
        protected Object doInBackground(Object[] params) {
            // Reset first so a failed attempt never reuses the reply of an earlier one.
            activity.responseArray = null;
            String REQUEST_URL=AppSharedPrefs.getInstance(activity).getString(activity,"accountIp") + "validateOTP";
            try {
                Log.e("url",REQUEST_URL);
                URL url=new URL(REQUEST_URL.trim());
                String postParameters="OTP="+activity.otp;

                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpConn.setUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                // The fixed length is the byte count in the default charset, which matches what
                // PrintWriter writes, so the body is sent without chunking.
                httpConn.setFixedLengthStreamingMode(postParameters.getBytes().length);
                PrintWriter pw=new PrintWriter(httpConn.getOutputStream());
                pw.print(postParameters);
                pw.close();

                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                // Only the first line of the reply is read, so the server's JSON must arrive on a
                // single line. A missing or malformed line ends in the catch below and leaves
                // responseArray null.
                String json=bufferedReader.readLine();
                Log.e("json",json);
                JSONTokener tokener = new JSONTokener(json);
                activity.responseArray =new JSONArray(tokener);




            } catch (Exception e) {
                e.printStackTrace();
            }
            return activity.responseArray;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // For example, a reply of [{"success":true}] verifies the email. A reply of
            // [{"success":false,"msg":"Invalid OTP"}] shows "Invalid OTP" on the input. An empty
            // array or a failed request shows the generic message.
            JSONObject data = activity.responseArray == null ? null : activity.responseArray.optJSONObject(0);
            if (data != null && data.optBoolean("success")) {
                AppSharedPrefs.getInstance(getApplicationContext()).putBoolean("emailVerified",true);
                startActivity(new Intent(OtpActivity.this,AdminLoginActivity.class));
                // Finishing removes this screen, so Back from the login screen does not return to
                // code entry.
                finish();
            } else {
                otpEditText.setError(data != null && data.has("msg") ? data.optString("msg") : "Something went wrong");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }
}
