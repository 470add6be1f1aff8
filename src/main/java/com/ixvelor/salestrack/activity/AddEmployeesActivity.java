/*
 * Collects a new employee's details, checks them on the main thread, then posts them as a form to
 * the server and closes the screen when the reply reports success. validateForm copies the trimmed
 * field text into the String fields, and AsyncPageTask reads those fields from its background
 * thread, so validation must run before each execute. The progress dialog sits in a field that
 * onPreExecute fills and onPostExecute dismisses. Any network or parse failure ends as a null
 * result, which keeps the form open with a Retry toast.
 */
package com.ixvelor.salestrack.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form that adds an employee to the company: the fields getEmployeeList returns for an employee,
 * posted to companyId/addEmployee. Employee_List_Fragment opens it once the plan and credit allow.
 */
public class AddEmployeesActivity extends AppCompatActivity {
    EditText nameInput, phoneInput, emailInput, addressInput, departmentInput, designationInput, passwordInput;
    /**
     * Snapshots of the inputs taken by validateForm; the background post reads these rather than
     * the EditTexts, because views must only be touched on the main thread.
     */
    String employeeName, mobileNo, email, address, department, designation, password;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_employee_activity);
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_mobile);
        emailInput = (EditText) findViewById(R.id.et_email);
        addressInput = (EditText) findViewById(R.id.et_address);
        departmentInput = (EditText) findViewById(R.id.et_department);
        designationInput = (EditText) findViewById(R.id.et_designation);
        passwordInput = (EditText) findViewById(R.id.et_password);
        Button addButton = (Button) findViewById(R.id.btn_add_employee);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so a tap while offline shows only the
                // toast and sets no field errors.
                if (!Network.isOnline(AddEmployeesActivity.this)) {
                    Toast.makeText(AddEmployeesActivity.this, "no internet connection", Toast.LENGTH_LONG).show();
                } else if (validateForm()) {
                    new AsyncPageTask().execute();
                }
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one error shows per tap;
     * it returns true only when every rule passes. Address, department and designation may be
     * empty.
     */
    public boolean validateForm() {
        employeeName = nameInput.getText().toString().trim();
        mobileNo = phoneInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        address = addressInput.getText().toString().trim();
        department = departmentInput.getText().toString().trim();
        designation = designationInput.getText().toString().trim();
        // Only the password is left untrimmed, so spaces count toward its length.
        password = passwordInput.getText().toString();
        if (employeeName.isEmpty()) {
            nameInput.setError("please enter name");
            return false;
        } else if (mobileNo.length() != 10) {
            phoneInput.setError("Minimum 10 digit number required");
            return false;
        } else if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            return false;
        } else if (password.length() < 4 || password.length() > 10) {
            passwordInput.setError("between 4 and 10 alphanumeric characters");
            return false;
        }
        return true;
    }

    // posts the new employee to the server; the list shows it on its next refresh
    private class AsyncPageTask extends AsyncTask<Object, Object, JSONArray> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddEmployeesActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected JSONArray doInBackground(Object... params) {
            AppSharedPrefs prefs = AppSharedPrefs.getInstance(AddEmployeesActivity.this);
            // The parts are joined with no separator, so the stored accountIp has to end in a
            // slash and companyId becomes the next path segment, giving
            // base/companyId/addEmployee.
            String url = prefs.getString(AddEmployeesActivity.this, "accountIp")
                    + prefs.getString(AddEmployeesActivity.this, "companyId") + "/addEmployee";
            try {
                // Each value is URL-encoded as UTF-8 to match the charset in the Content-Type
                // header; every new employee is sent with status Enabled.
                String parameter = "employeeName=" + URLEncoder.encode(employeeName, "UTF-8")
                        + "&mobileNo=" + URLEncoder.encode(mobileNo, "UTF-8")
                        + "&email=" + URLEncoder.encode(email, "UTF-8")
                        + "&address=" + URLEncoder.encode(address, "UTF-8")
                        + "&department=" + URLEncoder.encode(department, "UTF-8")
                        + "&designation=" + URLEncoder.encode(designation, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8")
                        + "&empStatus=Enabled";
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                urlConnection.setDoOutput(true);
                PrintWriter printout = new PrintWriter(urlConnection.getOutputStream());
                printout.print(parameter);
                // Closing the writer flushes and ends the request body before the reply is read.
                printout.close();
                // Only the first line of the reply is parsed, and it must be a JSON array. A
                // non-2xx status makes getInputStream throw, which also ends in the catch below.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                return new JSONArray(new JSONTokener(in.readLine()));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray responseArray) {
            // The dialog is dismissed first, so the early return on failure leaves none showing.
            progressDialog.dismiss();
            if (responseArray == null) {
                Toast.makeText(AddEmployeesActivity.this, "Retry", Toast.LENGTH_SHORT).show();
                return;
            }
            // The first element carries the server's msg, shown whatever the outcome, and the
            // success flag; the screen closes only when success is true.
            JSONObject resultObject = responseArray.optJSONObject(0);
            Toast.makeText(AddEmployeesActivity.this, resultObject.optString("msg"), Toast.LENGTH_SHORT).show();
            if (resultObject.optBoolean("success")) {
                finish();
            }
        }
    }
}
