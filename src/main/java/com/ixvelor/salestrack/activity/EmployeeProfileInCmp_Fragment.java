/*
 * Shows and edits one employee's profile inside a tabbed screen. onCreateView prefills the fields
 * from shared preferences, then fetchEmployeeDetails replaces them with the server's copy and
 * fills the inputs. The string fields are the shared state: the fetch, validateForm, the image
 * upload and the background update task all read or write them. Tapping the photo runs a network
 * check, a permission check and a source dialog; onActivityResult then saves the chosen bitmap to
 * external storage and uploadImage posts it. Tapping update runs validateForm and, only if it
 * passes, AsyncPageTask posts the form and reports the server's message.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Casts getContext() to Activity in several places, so it expects to be hosted directly by an
 * Activity and to be attached while its handlers run.
 */
public class EmployeeProfileInCmp_Fragment extends Fragment {

    View rootView;
    AQuery query;

    /**
     * Working copy of the employee record: seeded from preferences in onCreateView, overwritten by
     * each server reply in fetchEmployeeDetails, refreshed from the inputs by validateForm, and
     * read by the update task and the share text. accountPath comes from the tab activity and
     * forms part of the fetch and update URLs.
     */
    String accountPath, employeeName, department, designation, mobileNo,
            deviceInfo, createdDate, email, address, empId, empImage, password, imeiNo, empStatus,
            dayTab, monthTab, employeeDisplayName;
    ToggleButton statusToggle;
    TextView dayOfMonthView;

    TextView monthNameView;

    TextInputEditText empIdInput, nameInput, phoneInput, emailInput, departmentInput, designationInput, addressInput
            , deviceInfoInput, createdDateInput, imeiInput, passwordInput;

    Button updateButton, attendanceButton;
    /**
     * Static so other code paths can reach it; onPostExecute rewrites it with the current name
     * after each update.
     */
    static TextView headerTitle;
    ImageView profileImage;
    ProgressDialog progressDialog;
    /**
     * Written on the background thread by doInBackground and read on the UI thread in
     * onPostExecute; it is reset to null at the start of each run, so a failed request reports the
     * generic error instead of an older reply.
     */
    JSONArray responseArray;
    JSONObject resultObject;
    String message;

    /**
     * Request codes that onActivityResult uses to tell a camera capture (1) from a gallery pick
     * (2).
     */
    private final int cameraRequestCode = 1;
    private final int galleryRequestCode = 2;
    /**
     * Content URI that the camera branch of onActivityResult reads when the capture intent returns
     * no thumbnail extra.
     */
    public Uri photoUri = null;
    /**
     * Name of the last saved image file, set to the employee id plus .jpg, so each new photo
     * overwrites the previous file for the same employee.
     */
    String photoFileName = null;
    EmployeeDetail_Tab_Activity tabActivity = new EmployeeDetail_Tab_Activity();


    /**
     * Offers camera, gallery or cancel. The clicked option is matched by its label text, so
     * changing a label in options also changes which branch runs. Results come back through
     * onActivityResult under the matching request code. If the package does not hold camera
     * permission, or building the dialog throws, the user sees only a toast.
     */
    private void showImageSourceDialog() {
        try {
            int permissionCheck = this.getActivity().getPackageManager().checkPermission(Manifest.permission.CAMERA, this.getActivity().getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            dialog.dismiss();
                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Started from the fragment rather than the activity, so the result is
                            // delivered to this fragment's onActivityResult.
                            startActivityForResult(takePicture, cameraRequestCode);
                        } else if (options[item].equals("Choose From Gallery")) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The chooser wraps a GET_CONTENT intent for any image type; the
                            // picked item's URI arrives as the result intent's data.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode);
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            } else {
                Toast.makeText(this.getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this.getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Sends the saved JPEG as a multipart field named file to accountIp + empId +
     * /uploadUserImage. The timeout is 60 * 60 * 1000 = 3,600,000 ms, one hour. The call is
     * asynchronous: the method returns at once, and the callback later shows the server's msg as a
     * toast. When the request fails and result is null, nothing is shown.
     */
    public void uploadImage(File file) {

        try {
            String Url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + empId + "/uploadUserImage";
            Ion.with(this)
                    .load(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + empId + "/uploadUserImage")
                    .setTimeout(60 * 60 * 1000)
                    .setMultipartFile("file", "image/jpeg", file)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (result != null) {
                                result.get("success").getAsBoolean();
                                Toast.makeText(getActivity(), result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows value in the custom alertbox layout with the window title removed; the OK button only
     * dismisses it. onPostExecute uses it after a successful update.
     */
    public void showAlert(String value) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertbox);
        TextView textbox_title = (TextView) dialog.findViewById(R.id.texdata);
        textbox_title.setText(value);
        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only if both storage write and camera are already granted. Otherwise it asks
     * for them and returns false, so the user has to tap again after granting. The check adds the
     * two results: granted is 0 and denied is -1, so the sum equals PERMISSION_GRANTED only when
     * both are granted. For example 0 + -1 = -1 fails.
     */
    public boolean checkCameraPermissions() {
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
            // When Android says a rationale should be shown, the request waits behind an
            // indefinite snackbar whose ENABLE action asks for the permissions. Otherwise the
            // system dialog is requested directly. Both paths use request code 0.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat
                    .shouldShowRequestPermissionRationale((Activity) getContext(),
                            Manifest.permission.CAMERA)) {
                Snackbar snackbar = Snackbar
                        .make(((Activity) getContext()).findViewById(android.R.id.content),
                                "you need to provide Camera, Location and Storage permission",
                                Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions((Activity) getContext(),
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                            }
                        });
                snackbar.show();
            } else {
                ActivityCompat
                        .requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the employee record asynchronously through AQuery from accountIp + accountPath +
     * /getEmpDetail as a JSON array. Each present, non-null key is copied into the matching field,
     * and absent keys keep their previous value. The inputs are refilled after every array
     * element, so with several elements the last one decides what is shown. A key missing from
     * that element keeps the value from an earlier element or from preferences. An empty or null
     * reply changes nothing.
     */
    public void fetchEmployeeDetails() {
        String url = AppSharedPrefs.getInstance(getActivity().getApplicationContext()).getString(getActivity().getApplicationContext(), "accountIp")
                + accountPath + "/getEmpDetail";
        query = new AQuery(getActivity().getApplicationContext());

        query.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                if (json != null && json.length() > 0) {
                    // The Z is quoted as a literal, so no zone shift is applied: parsing and
                    // formatting both use the device's default zone, and the calendar day in the
                    // string is the day shown. A value of the form yyyy-MM-ddTHH:mm:ss.SSSZ
                    // becomes day, short month name and year, such as 5 Mar followed by the year.
                    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    DateFormat outputFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
                    JSONObject eachJson = null;
                    for (int i = 0; i < json.length(); i++) {
                        try {
                            eachJson = json.getJSONObject(i);
                            if (eachJson.has("empId") && !eachJson.isNull("empId")) {
                                empId = eachJson.getString("empId");
                            }
                            if (eachJson.has("employeeName") && !eachJson.isNull("employeeName")) {
                                employeeName = eachJson.getString("employeeName");
                                // The name is written back to preferences, so the header built in
                                // the next onCreateView uses the server's value.
                                AppSharedPrefs.getInstance(getActivity()).putString(getActivity(), "Emp_name",employeeName);
                            }
                            if (eachJson.has("password") && !eachJson.isNull("password")) {
                                password = eachJson.getString("password");
                            }
                            if (eachJson.has("email") && !eachJson.isNull("email")) {
                                email = eachJson.getString("email");
                            }
                            if (eachJson.has("mobileNo") && !eachJson.isNull("mobileNo")) {
                                mobileNo = eachJson.getString("mobileNo");
                                Log.e("mobileNo" , mobileNo);
                            }
                            if (eachJson.has("address") && !eachJson.isNull("address")) {
                                address = eachJson.getString("address");
                            }
                            if (eachJson.has("designation") && !eachJson.isNull("designation")) {
                                designation = eachJson.getString("designation");
                            }
                            if (eachJson.has("department") && !eachJson.isNull("department")) {
                                department = eachJson.getString("department");
                            }
                            if (eachJson.has("imeiNo") && !eachJson.isNull("imeiNo")) {
                                imeiNo = eachJson.getString("imeiNo");
                            }
                            if (eachJson.has("deviceInfo") && !eachJson.isNull("deviceInfo")) {
                                deviceInfo = eachJson.getString("deviceInfo");
                            }
                            if (eachJson.has("createdDate") && !eachJson.isNull("createdDate")) {
                                String cDate = eachJson.getString("createdDate");
                                // If the date does not parse, the ParseException skips the
                                // remaining keys of this element (status and image), but the
                                // inputs below are still refilled.
                                Date date = inputFormat.parse(cDate);
                                createdDate = outputFormat.format(date);
                            }
                            if (eachJson.has("empStatus") && !eachJson.isNull("empStatus")) {
                                empStatus = eachJson.getString("empStatus");
                            }
                            if (eachJson.has("empImage") && !eachJson.isNull("empImage")) {
                                empImage = eachJson.getString("empImage");
                                // Picasso loads the URL into the profile image without reading the
                                // memory cache, so a newly uploaded image at the same URL is
                                // fetched again; the placeholder shows while it loads.
                                if (!empImage.isEmpty()) {
                                    Picasso.with(getContext())
                                            .load(empImage)
                                            .placeholder(R.drawable.defaultprofile)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .into(profileImage);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Runs once per element, after the try, so a JSON or parse error partway
                        // through still shows whatever was read up to that point.
                        empIdInput.setText(empId);
                        phoneInput.setText(mobileNo);
                        nameInput.setText(employeeName);
                        addressInput.setText(address);
                        designationInput.setText(designation);
                        emailInput.setText(email);
                        departmentInput.setText(department);
                        createdDateInput.setText(createdDate);
                        imeiInput.setText(imeiNo);
                        deviceInfoInput.setText(deviceInfo);
                        passwordInput.setText(password);
                    }
                }
            }
        });
    }

    /**
     * Copies every input into the fields first, so the fields hold the typed values even when a
     * check fails. Checks run in order and stop at the first hard failure, setting the error on
     * that input: name, address, department, designation, email format, then password length 4 to
     * 10, then a mobile number of exactly 10 characters. For example, a 9-character number fails
     * with the minimum message and an 11-character one with the invalid-length message. Values are
     * not trimmed here, so input made only of spaces counts as filled.
     */
    @SuppressLint("SetTextI18n")
    public boolean validateForm() {
        empId = empIdInput.getText().toString();
        address = addressInput.getText().toString();
        employeeName = nameInput.getText().toString();
        department = departmentInput.getText().toString();
        designation = designationInput.getText().toString();
        email = emailInput.getText().toString();
        imeiNo = imeiInput.getText().toString();
        deviceInfo = deviceInfoInput.getText().toString();
        password = passwordInput.getText().toString();
        mobileNo = phoneInput.getText().toString();

        if (employeeName.isEmpty()) {
            nameInput.setError("please enter name");
            return false;
        } else if (address.isEmpty()) {
            addressInput.setError("please enter address");
            return false;
        } else if (department.isEmpty()) {
            departmentInput.setError("please enter department name");
            return false;
        } else if (designation.isEmpty()) {
            designationInput.setError("please enter designation");
            return false;
        } else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            return false;
        }
        // An employee who has not logged in yet has no IMEI or device info: both are flagged but
        // do not stop the update, and the checks below still run.
        if ((imeiNo.length() == 0) || (imeiNo.isEmpty())) {
            imeiInput.setError("please enter imei no");
        } else if (deviceInfo.isEmpty()) {
            deviceInfoInput.setError("please enter device information");
        }
        // Counts characters only: lengths 4 and 10 pass, while 3 and 11 fail.
        if ((password.length() == 0) || (password.length() < 4) || (password.length() > 10)) {
            passwordInput.setError("between 4 and 10 alphanumeric characters");
            return false;
        } else if (mobileNo.isEmpty()) {
            phoneInput.setError("Contact no is required");
            return false;
        } else if (mobileNo.length() > 10) {
            phoneInput.setError("Invalid number length");
            return false;
        } else if (mobileNo.length() < 10) {
            phoneInput.setError("Minimum 10 digit number required");
            return false;
        }
        return true;
    }


    /**
     * Both branches turn the result into a bitmap and show it. Each then writes it as a
     * full-quality JPEG named after the employee id into a folder under external storage, creating
     * the folder when needed, and uploads that file. Any failure is caught and printed, so the
     * user sees no error message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == cameraRequestCode) {
            try {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bitmap bitmap;
                    // String.valueOf on a null extra yields the text null, so this branch takes
                    // the content-URI fallback when the camera returned no thumbnail. If
                    // getExtras() itself is null, the call throws and lands in the catch.
                    if (String.valueOf(data.getExtras().get("data")).equals("null")) {
                        bitmap = MediaStore.Images.Media.getBitmap((getActivity()).getContentResolver(), photoUri);
                    } else {
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }
                    profileImage.setImageBitmap(bitmap);

                    photoFileName = empId + ".jpg";
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + "/TeamWin");
                    dir.mkdirs();
                    File file = new File(dir, photoFileName);
                    // The stream is flushed and closed before uploading, so the whole JPEG is on
                    // disk when Ion reads the file.
                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    if (file.exists()) {
                        uploadImage(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == galleryRequestCode) {
            try {
                // On a cancelled pick data is null; the resulting exception is caught and printed,
                // and the screen stays unchanged.
                Uri selectedImage = data.getData();
                Bitmap bitmap;

                try {
                    bitmap = MediaStore.Images.Media.getBitmap((getActivity()).getContentResolver(), selectedImage);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                    if (bitmap != null) {
                        profileImage.setImageBitmap(bitmap);

                        photoFileName = empId + ".jpg";
                        File root = Environment.getExternalStorageDirectory();
                        File dir = new File(root.getAbsolutePath() + "/TeamWin");
                        dir.mkdirs();
                        File file = new File(dir, photoFileName);
                        FileOutputStream fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        if (file.exists()) {
                            uploadImage(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Passed on to the superclass after handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.employee_detail_activity2, container, false);

        // The tab activity's static mobileNo becomes the path segment for the fetch and update
        // URLs. employeeDisplayName is used only in the toggle prompt.
        accountPath = EmployeeDetail_Tab_Activity.mobileNo;
        employeeDisplayName = EmployeeDetail_Tab_Activity.employeeName;

        dayOfMonthView = (TextView) rootView.findViewById(R.id.dayofmonth1);
        monthNameView = (TextView) rootView.findViewById(R.id.monthname1);

        // These preference values are what an update would send if the fetch returned nothing. The
        // inputs themselves are filled only by the fetch callback.
        empId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_id");
        mobileNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_mobno");
        employeeName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_name");
        address = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_address");
        department = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_department");
        designation = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_designation");
        email = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_email");
        empStatus = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_status");
        imeiNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_imei");
        deviceInfo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_deviceInfo");
        createdDate = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_createdDate");
        password = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "Emp_password");
        monthTab = AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(), "month_tab");
        dayTab = AppSharedPrefs.getInstance(getActivity()).getString(getActivity().getApplicationContext(), "day_tab");

        dayOfMonthView.setText(monthTab);
        monthNameView.setText(dayTab);

        profileImage = (ImageView) rootView.findViewById(R.id.emp_img);
        headerTitle = (TextView) rootView.findViewById(R.id.tv);
        headerTitle.setText(employeeName + "'s profile");
        updateButton = (Button) rootView.findViewById(R.id.btnEmp_update);
        empIdInput = (TextInputEditText) rootView.findViewById(R.id.txtEmp_id);
        nameInput = (TextInputEditText) rootView.findViewById(R.id.txtName);
        statusToggle = (ToggleButton) rootView.findViewById(R.id.toggleStatus);
        phoneInput = (TextInputEditText) rootView.findViewById(R.id.txtPhone_no);
        designationInput = (TextInputEditText) rootView.findViewById(R.id.txtDesig);
        departmentInput = (TextInputEditText) rootView.findViewById(R.id.txtEmp_dept);
        emailInput = (TextInputEditText) rootView.findViewById(R.id.txtEmp_email);
        addressInput = (TextInputEditText) rootView.findViewById(R.id.txtAddress);
        createdDateInput = (TextInputEditText) rootView.findViewById(R.id.txtCreatedDate);
        deviceInfoInput = (TextInputEditText) rootView.findViewById(R.id.txtDeviceInfo);
        imeiInput = (TextInputEditText) rootView.findViewById(R.id.txtImei);
        passwordInput = (TextInputEditText) rootView.findViewById(R.id.txtPass);



        // Asynchronous: it returns before the reply, so the status check below still sees the
        // preference value.
        fetchEmployeeDetails();

        // Any value other than Enabled or Disabled leaves the toggle in its layout default.
        if (empStatus.equals("Enabled")) {
            statusToggle.setChecked(true);
            empStatus = "Enabled";
        } else if (empStatus.equals("Disabled")) {
            statusToggle.setChecked(false);
            empStatus = "Disabled";
        }

        statusToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusToggle = (ToggleButton) v;
                final boolean clickedButton = statusToggle.isChecked();
                // The tap has already flipped the toggle. It is put back at once, empStatus
                // follows the restored state, and the requested state waits in clickedButton for
                // confirmation. Example: toggle off, tap, isChecked is true, so clickedButton is
                // true, the toggle returns to off and the prompt reads Enable. YES applies
                // clickedButton; NO matches no case, so the old state stays. Only the update
                // button sends empStatus to the server.
                if (statusToggle.isChecked()) {
                    statusToggle.setChecked(false);
                    empStatus = "Disabled";
                } else {
                    statusToggle.setChecked(true);
                    empStatus = "Enabled";
                }

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (clickedButton) {
                                    statusToggle.setChecked(true);
                                    empStatus = "Enabled";
                                } else {
                                    statusToggle.setChecked(false);
                                    empStatus = "Disabled";
                                }
                                break;
                        }
                    }
                };
                String message = "Disable " + employeeDisplayName + "'s status?";
                // isChecked now shows the restored state, so a checked toggle asks to disable and
                // an unchecked one asks to enable.
                if (!statusToggle.isChecked()) {
                    message = "Enable " + employeeDisplayName + "'s status?";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message).setPositiveButton("YES", dialogClickListener)
                        .setNegativeButton("NO", dialogClickListener).show();
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a connection because the chosen image is uploaded straight away.
                // checkCameraPermissions may ask for permissions and return false, in which case
                // the dialog waits for another tap.
                if (Network.isOnline(getContext())) {
                    if (checkCameraPermissions()) {
                        showImageSourceDialog();
                    }
                } else {
                    Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Network.isOnline(getActivity())) {
                    // validateForm refreshes the fields from the inputs, and the task then sends
                    // those fields.
                    if (validateForm()) {
                        new AsyncPageTask().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "no internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        attendanceButton = (Button) rootView.findViewById(R.id.btnAttendance);
        attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares an invitation text that contains the employee's mobile number and
                // password through any app that accepts plain text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try Out Team Win App");
                String invitationTxt = "\nHey, have you tried TeamWin new mobile app yet? your Phone No " + mobileNo + ".";
                invitationTxt += "\nPassword-" + password + "\n\n";
                invitationTxt += "https://play.google.com/store/apps/details?id=com.ixvelor.salestrack\n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, invitationTxt);
                startActivity(Intent.createChooser(shareIntent, "choose one"));

            }
        });

        return rootView;
    }

    // posts the edited employee details to the server
    private class AsyncPageTask extends AsyncTask<Object, Object, Object> {

        /**
         * Runs off the UI thread. It form-encodes the fields, POSTs them to accountIp +
         * accountPath + /updateEmpById and parses the reply as a JSON array. Every field except
         * password and imeiNo is trimmed before encoding. Any failure, from a bad URL to a reply
         * that is not an array, leaves responseArray null, which onPostExecute reports as a
         * generic error.
         */
        @Override
        protected Object doInBackground(Object... params) {

            responseArray = null;
            String url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + accountPath + "/updateEmpById";

            try {
                URL urlEntry = new URL(url.trim());
                String parameter = "empId=" + URLEncoder.encode(empId.trim(), "UTF-8")
                        + "&employeeName=" + URLEncoder.encode(employeeName.trim(), "UTF-8")
                        + "&email=" + URLEncoder.encode(email.trim(), "UTF-8")
                        + "&department=" + URLEncoder.encode(department.trim(), "UTF-8")
                        + "&designation=" + URLEncoder.encode(designation.trim(), "UTF-8")
                        + "&mobileNo=" + URLEncoder.encode(mobileNo.trim(), "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8")
                        + "&empStatus=" + URLEncoder.encode(empStatus.trim(), "UTF-8")
                        + "&imeiNo=" + URLEncoder.encode(imeiNo, "UTF-8")
                        + "&address=" + URLEncoder.encode(address.trim(), "UTF-8");

                // the password is masked so it never reaches the log
                Log.e("show Post"," "+parameter.replaceAll("&password=[^&]*", "&password=***"));

                HttpURLConnection urlConnection = (HttpURLConnection) urlEntry.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Each value is URL-encoded, so the body is plain ASCII and its byte length equals
                // its character count whatever the default charset. The fixed length must match
                // exactly what the writer sends.
                urlConnection.setFixedLengthStreamingMode(parameter.getBytes().length);

                PrintWriter printout = new PrintWriter(urlConnection.getOutputStream());
                printout.print(parameter);
                printout.close();

                // Only the first line is read, so the reply is expected as a single-line JSON
                // array.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String data = in.readLine();

                JSONTokener tokener = new JSONTokener(data);
                responseArray = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            progressDialog.dismiss();

            headerTitle.setText(employeeName+"'s Profile");
            EmployeeVisits_Fragment.titleView.setText(employeeName+"'s Visits");
            EmployeeStatus_Fragment.titleView.setText(employeeName+"'s Current Location");

            if (responseArray != null) {
                try {
                    resultObject = responseArray.getJSONObject(0);
                    if (resultObject.has("success") && !resultObject.isNull("success")) {
                        boolean isSuccess = resultObject.getBoolean("success");
                        if (isSuccess) {
                            try {
                                if (resultObject.has("msg") && !resultObject.isNull("msg")) {
                                    message = resultObject.getString("msg");
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        showAlert(getString(R.string.Details_successfully_updated));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (resultObject.has("msg") && !resultObject.isNull("msg")) {
                                    message = resultObject.getString("msg");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

        }
    }
}
