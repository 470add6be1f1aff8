/*
 * Edits the company profile. Fields are prefilled from shared preferences. Tapping update
 * validates the form, writes the values back to preferences, then posts them to the account's base
 * address plus "updateCompany". validateForm copies the widget text into fields that the
 * background task reads later, so it must run before the task starts. The task parses a
 * single-line JSON array reply, and onPostExecute shows a toast based on the first object's
 * "success" and "msg" keys.
 */
package com.ixvelor.salestrack.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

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

public class ProfileActivity extends AppCompatActivity {
    TextInputEditText companyNameEditText;
    TextInputEditText fullNameEditText;
    TextInputEditText passwordEditText;
    TextInputEditText emailEditText;
    TextInputEditText phoneEditText;
    /**
     * Holds the first object of the latest reply. It is set only in onPostExecute.
     */
    JSONObject response;
    Button updateButton;
    ProgressDialog progressDialog;
    String companyId;
    String companyName;
    String companyEmail;
    String mobileNo;
    String fullName;
    String address;
    String message;
    /**
     * Set from the switch in validateForm and read again from preferences inside the task.
     */
    Boolean notificationFlag;
    String password;
    JSONArray responseArray;
    Switch notificationSwitch;

    /**
     * Reads every input into the fields before checking any, so the fields hold the latest text
     * even when validation fails. Checks stop at the first failing field, in the order company
     * name, full name, phone, email, and only that field gets an error. The password is not
     * checked.
     */
    public boolean validateForm(){
        boolean valid=false;
        companyEmail=emailEditText.getText().toString();
        mobileNo=phoneEditText.getText().toString();
        fullName=fullNameEditText.getText().toString();
        password=passwordEditText.getText().toString();
        companyName=companyNameEditText.getText().toString();
        // The address has no input on this screen. It is carried over from preferences, so an
        // update sends back the stored value.
        address=AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"companyAddress");
        notificationFlag=notificationSwitch.isChecked();
        if (companyName.isEmpty()){
            companyNameEditText.setError("please enter company name");
        }else if (fullName.isEmpty()) {
            fullNameEditText.setError("please enter name");
        }else if (mobileNo.length()==0 || mobileNo.length()<10 || mobileNo.length()>10){
            phoneEditText.setError("Please enter valid 10 digit phone number");
        }else if (companyEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(companyEmail).matches()){
            emailEditText.setError("enter a valid email address");
        }else{
            valid=true;
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("COMPANY PROFILE");

        // The company id identifies the record on the server. It is loaded once here and sent
        // unchanged with each update.
        companyId= AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"companyId");
        companyNameEditText=(TextInputEditText)findViewById(R.id.edtCmpName);
        fullNameEditText=(TextInputEditText)findViewById(R.id.edtFullName);
        phoneEditText=(TextInputEditText)findViewById(R.id.edtCmpPhone_no);
        emailEditText=(TextInputEditText)findViewById(R.id.edtCmpEmail);
        passwordEditText=(TextInputEditText)findViewById(R.id.edtCmpPassword);
        notificationSwitch=(Switch)findViewById(R.id.switchNotification);
        // Prefill restores the values last saved by the update button, not a fresh read from the
        // server.
        notificationSwitch.setChecked(AppSharedPrefs.getInstance(ProfileActivity.this).getBoolean("switchNotification"));
        fullNameEditText.setText(AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"fullName"));
        companyNameEditText.setText(AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"companyName"));
        phoneEditText.setText(AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"companyMobileNo"));
        emailEditText.setText(AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"companyEmail"));
        passwordEditText.setText(AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"companyPassword"));



        updateButton=(Button)findViewById(R.id.update_Profile);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Preferences are written before the request, so the local copy changes even if
                // the server update later fails.
                if (validateForm()){
                    AppSharedPrefs.getInstance(ProfileActivity.this).putBoolean("switchNotification",notificationFlag);
                    AppSharedPrefs.getInstance(ProfileActivity.this).putString(ProfileActivity.this,"fullName",fullName);
                    AppSharedPrefs.getInstance(ProfileActivity.this).putString(ProfileActivity.this,"companyName",companyName);
                    AppSharedPrefs.getInstance(ProfileActivity.this).putString(ProfileActivity.this,"companyEmail",companyEmail);
                    AppSharedPrefs.getInstance(ProfileActivity.this).putString(ProfileActivity.this,"companyMobileNo",mobileNo);
                    AppSharedPrefs.getInstance(ProfileActivity.this).putString(ProfileActivity.this,"companyAddress",address);
                    AppSharedPrefs.getInstance(ProfileActivity.this).putString(ProfileActivity.this,"companyPassword",password);
                    new AsyncPageTask().execute();
                }

            }
        });




    }


    /**
     * Shares the activity's fields with the form. onPreExecute creates the progress dialog on the
     * UI thread, and onPostExecute dismisses it.
     */
    private class AsyncPageTask extends AsyncTask<Object,Object,Object> {


        @Override
        protected Object doInBackground(Object[] objects) {
            // Cleared on each run so a failed request shows the generic error rather than an older
            // reply.
            responseArray=null;
            String REQUEST_URL=AppSharedPrefs.getInstance(ProfileActivity.this).getString(ProfileActivity.this,"accountIp")+"updateCompany";
            // Reads back the flag just saved from the switch, so the posted value matches the
            // stored one.
            notificationFlag=AppSharedPrefs.getInstance(ProfileActivity.this).getBoolean("switchNotification");
            try {
                URL url=new URL(REQUEST_URL.trim());
                // Every text value is URL-encoded as UTF-8, so characters such as & or = in a name
                // cannot split the form. The boolean is appended as "true" or "false".
                String postParameters="companyId="+URLEncoder.encode(companyId,"UTF-8")+
                        "&password="+URLEncoder.encode(password,"UTF-8")+
                        "&name="+URLEncoder.encode(fullName,"UTF-8")+
                        "&email="+URLEncoder.encode(companyEmail,"UTF-8")+
                        "&companyName="+URLEncoder.encode(companyName,"UTF-8")+
                        "&mobileNo="+URLEncoder.encode(mobileNo,"UTF-8")+
                        "&address="+URLEncoder.encode(address,"UTF-8")+
                        "&notificationFlag="+notificationFlag;

                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                httpConn.setUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                // The declared length is the default-charset byte count of the encoded body, which
                // is what PrintWriter writes.
                httpConn.setFixedLengthStreamingMode(postParameters.getBytes().length);
                PrintWriter pw=new PrintWriter(httpConn.getOutputStream());
                pw.print(postParameters);
                pw.close();
                BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                // Only the first reply line is parsed. A failure there lands in the catch and
                // leaves responseArray null.
                String json=bufferedReader.readLine();
                Log.e("json",json);
                JSONTokener tokener = new JSONTokener(json);
                responseArray =new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // A null array means the request or the parsing failed. For example,
            // [{"success":true}] toasts "Data Updated" and [{"success":false,"msg":"Email taken"}]
            // toasts that message. A false result without "msg", or an object lacking "success",
            // shows nothing.
            if(responseArray!=null){
                try {
                    // Throws JSONException for an empty array or a first element that is not an
                    // object; the catch below handles it without any toast.
                    response=responseArray.getJSONObject(0);
                    try {
                        if (response.has("success") && !response.isNull("success")){
                            boolean check=response.getBoolean("success");
                            if (check) {
                                Toast.makeText(ProfileActivity.this,"Data Updated",Toast.LENGTH_SHORT).show();
                            }else{
                                try {
                                    if (response.has("msg") && !response.isNull("msg")){
                                        message = response.getString("msg");
                                        Toast.makeText(ProfileActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else Toast.makeText(ProfileActivity.this,"Something went wrong",Toast.LENGTH_LONG).show();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(ProfileActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }
}
