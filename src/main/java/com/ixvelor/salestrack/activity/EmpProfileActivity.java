/*
 * Shows and edits the signed-in employee's profile, filling the form from shared preferences and
 * sending edits to the server as a form-encoded POST run by AsyncPageTask. The update button
 * validates the form, writes the values back to preferences and starts that task. Picking a photo
 * by camera or gallery stores it as Base64 in preferences, writes a JPEG to external storage and
 * uploads it as multipart; on success the form is read again and the same task runs with
 * imageFileName set, so the update names the image. The activity's string fields are shared state:
 * validateInputs and the upload callback fill them, and doInBackground reads them to build the
 * request body.
 */
package com.ixvelor.salestrack.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.Network;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EmpProfileActivity extends AppCompatActivity
{
    Button updateButton;
    ImageView profileImageView;
    TextInputEditText empIdInput,nameInput,phoneInput,designationInput,departmentInput;
    TextInputEditText emailInput,addressInput,createdDateInput,imeiInput,deviceInfoInput;
    TextInputEditText passwordInput;
    /**
     * Filled from preferences in onCreate and overwritten from the form by validateInputs or the
     * upload callback; mobileNo is only ever taken from preferences, because the phone field is
     * never read back.
     */
    String empId,empName,mobileNo,address,designation,department;
    String email,imeiNo,deviceInfo;
    /**
     * empStatus is sent only when it is non-null; while null the parameter is left out of the
     * request entirely.
     */
    String password,empStatus;
    ProgressDialog progressDialog;
    /**
     * Holds the parsed reply of the last update; doInBackground resets it to null first, so a
     * failed request shows up as null in onPostExecute.
     */
    JSONArray responseArray;
    JSONObject responseObject;
    /**
     * These codes let onActivityResult tell which picker returned; each must match the code passed
     * to startActivityForResult in showImageOptions.
     */
    private final int cameraRequestCode=1, galleryRequestCode=2;
    public Uri imageUri=null;
    /**
     * Set after a photo is picked, to the stored empId plus .jpg; while null, the update request
     * carries no empImage parameter.
     */
    String imageFileName=null;
    byte[] imageBytes;
    /**
     * The dialog is offered only when the app already holds the CAMERA permission; checkPermission
     * just reports the grant state and never prompts, so without the grant only a toast appears.
     */
    private void showImageOptions(){
        try {

            PackageManager pm = getPackageManager();
            int hasPerm = pm.checkPermission(
                    Manifest.permission.CAMERA,
                    getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                final CharSequence[] options = { "Take Photo", "Choose From Gallery","Cancel" };
                android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(EmpProfileActivity.this);
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // Items are matched by their label text, so renaming an entry in options
                        // must be mirrored in these comparisons.
                        if (options[item].equals("Take Photo"))
                        {
                            dialog.dismiss();
                            Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The result comes back to onActivityResult under cameraRequestCode.
                            startActivityForResult(i, cameraRequestCode);
                        }
                        else if (options[item].equals("Choose From Gallery"))
                        {
                            dialog.dismiss();
                            Intent i = new Intent();
                            i.setType("image/*");
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            // The chooser wraps an ACTION_GET_CONTENT request limited to image
                            // types; its result arrives under galleryRequestCode.
                            startActivityForResult(Intent.createChooser(i, "Select Picture"), galleryRequestCode);
                        }
                        else if (options[item].equals("Cancel"))
                        {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
            else
                Toast.makeText(EmpProfileActivity.this, "Camera Permission error", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(EmpProfileActivity.this, "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Reverses encodeBitmapToBase64 for the stored profile picture; returns null when the text is
     * not valid Base64, and BitmapFactory also yields null when the decoded bytes are not an
     * image.
     */
    public  Bitmap decodeBase64Image(String base64Img){
        try {
            byte[] decodedByte = Base64.decode(base64Img, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
    /**
     * PNG is lossless, so the quality value 100 has no effect; the DEFAULT flag breaks the output
     * into lines, which Base64.decode with DEFAULT reads back.
     */
    public String encodeBitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
        byte[] byteArray=stream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
    /**
     * Posts the file as the multipart part named file to the stored account base URL followed by
     * uploadAttnImage; the timeout 1000 * 60 * 60 milliseconds is one hour. When the request
     * fails, result is null and the callback does nothing.
     */
    public void uploadImage(File file){

        Ion.with(this)
                .load(AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"accountIp")+"uploadAttnImage")
                .setTimeout(1000 * 60 * 60)
                .setMultipartFile("file", "image/jpeg", file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null && !result.isJsonNull()){
                            // The boolean is turned into text and compared with "true", so only a
                            // success value of true takes the update path.
                            String status =result.get("success").getAsBoolean()+"";

                            if (status.equals("true")){

                                Toast.makeText(getApplicationContext(), result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();

                                //update the profile on the server, including the image name
                                empId =  AppSharedPrefs.getInstance(EmpProfileActivity.this).getString(EmpProfileActivity.this,"empId");
                                // The form is read again here without calling validateInputs, so
                                // the update that follows an upload sends whatever the fields hold
                                // at that moment.
                                address =addressInput.getText().toString();
                                empName =nameInput.getText().toString();
                                department =departmentInput.getText().toString();
                                designation =designationInput.getText().toString();
                                email =emailInput.getText().toString();
                                imeiNo =imeiInput.getText().toString();
                                deviceInfo =deviceInfoInput.getText().toString();
                                password =passwordInput.getText().toString();

                                // imageFileName was already set by onActivityResult, so this
                                // request includes the empImage parameter.
                                new AsyncPageTask().execute();


                            }
                            else{
                                Toast.makeText(getApplicationContext(), result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                });

    }
    /**
     * Compresses the bitmap in memory as a full-quality JPEG and returns the bytes;
     * onActivityResult stores them in imageBytes.
     */
    public byte[] bitmapToJpegBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Copies each editable field into its activity field, then checks them in a fixed order, marks
     * only the first failure and returns true only when every check passes. The values copied here
     * are the ones the update click handler saves and sends.
     */
    @SuppressLint("SetTextI18n")
    public boolean validateInputs()
    {
        boolean result=false;
         address=addressInput.getText().toString();
         empName =nameInput.getText().toString();
         department =departmentInput.getText().toString();
         designation =designationInput.getText().toString();
         email =emailInput.getText().toString();
         imeiNo =imeiInput.getText().toString();
         deviceInfo  =deviceInfoInput.getText().toString();
         password  =passwordInput.getText().toString();

        // The chain stops at the first failure: an empty name together with a bad email marks only
        // the name field, and the email error appears on the next tap.
        if (empName.isEmpty())
            nameInput.setError("please enter name");
        else if (address.isEmpty())
            addressInput.setError("please enter address");
        else if (department.isEmpty())
            departmentInput.setError("please enter department name");
        else if (designation.isEmpty())
            designationInput.setError("please enter designation");
        else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            emailInput.setError("enter a valid email address");
        else if (imeiNo.length()==0 || imeiNo.isEmpty())
            imeiInput.setError("please enter imei no");
        else if (deviceInfo.isEmpty())
            deviceInfoInput.setError("please enter device information");
        else if (password.length()==0 || password.length()<4 || password.length()>10)
            passwordInput.setError("between 4 and 10 alphanumeric characters");

        else
            result=true;

        return result;
    }
   /*sub class to store employee details */
    private class AsyncPageTask extends AsyncTask<Object,Object,Object> {
        /**
         * Builds a dialog with no title from the alertbox layout, with one OK button that only
         * dismisses it; the dialog's context comes from AQUtility.getContext.
         */
        public void showAlertDialog(String msg)
        {
            final Dialog dialog=new Dialog(AQUtility.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            TextView texdata=(TextView) dialog.findViewById(R.id.texdata);
            texdata.setText(msg);
            Button yes=(Button) dialog.findViewById(R.id.btn_ok);
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // form-encodes a value; null is sent as "null"
        private String encode(String value) throws UnsupportedEncodingException {
            // URLEncoder produces form encoding, so a value like "a b&c" becomes "a+b%26c" and
            // cannot split into extra parameters.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the dialog is kept in an activity field
            // so onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(EmpProfileActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Reset first so that an exception anywhere below leaves null, which onPostExecute
            // reports as a failure.
            responseArray = null;
            // The endpoint is the stored account base URL, then the mobile number as a path
            // segment, then updateEmpById; the base value is expected to end with a slash.
            String strUrl= AppSharedPrefs.getInstance(EmpProfileActivity.this).getString(EmpProfileActivity.this, "accountIp") + mobileNo + "/updateEmpById";
            HttpURLConnection urlConnection=null;
            try{

                URL url = new URL(strUrl.trim());

                // With imageFileName and empStatus both null, nine pairs are sent; after a photo
                // upload empImage makes ten.
                String query = "empId="+encode(empId)+"&employeeName="+encode(empName)+"&email="+encode(email)+(imageFileName==null?"":"&empImage="+encode(imageFileName))
                        +"&department="+encode(department)+"&designation="+encode(designation)+"&mobileNo="+encode(mobileNo)
                        +"&password="+encode(password)+(empStatus==null?"":"&empStatus="+encode(empStatus))+"&imeiNo="+encode(imeiNo)+"&address="+encode(address);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Fixed-length streaming needs the exact byte count up front; the encoded query is
                // ASCII only, so its byte length equals its character count in any common charset.
                urlConnection.setFixedLengthStreamingMode(query.getBytes().length);
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.print(query);
                // Closing the writer completes the request body; reading the response before this
                // would not see the full upload.
                out.close();

                BufferedReader  br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream()));

                // Only the first line of the reply is parsed, so the server's JSON array has to
                // arrive on a single line; a parse error leaves responseArray null.
                String l = br.readLine();

                JSONTokener tokener = new JSONTokener(l);
                responseArray = new JSONArray(tokener);
            }
            catch (Exception e ){
                e.printStackTrace();
            }
            // onPostExecute reads responseArray directly rather than this return value; both refer
            // to the same array.
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any result is shown, on both the success and the
            // failure paths.
            progressDialog.dismiss();

            // null here covers a connection failure, an HTTP error that makes getInputStream
            // throw, and a reply that is not a JSON array.
            if (responseArray != null) {
                try {
                    // Only the first element of the array is used; a reply with success but no msg
                    // shows nothing at all.
                    responseObject=responseArray.getJSONObject(0);
                    if (responseObject.has("success") && !responseObject.isNull("success")) {
                        boolean status = responseObject.getBoolean("success");
                        if (status) {
                            if (responseObject.has("msg") && !responseObject.isNull("msg")) {
                                String msg=responseObject.getString("msg");

                                Toast.makeText(EmpProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // A successful update shows the server's msg as a toast and also
                                // the fixed updated-details message in the dialog.
                                showAlertDialog(EmpProfileActivity.this.getString(R.string.Details_successfully_updated));
                            }

                        }
                        else {
                            // When success is false, the server's msg is the only feedback shown.
                            if (responseObject.has("msg") && !responseObject.isNull("msg")) {
                                String msg=responseObject.getString("msg");
                                Toast.makeText(EmpProfileActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }

                        }
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(EmpProfileActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }

        }
        }
    /**
     * Handles both pickers the same way: the image is shown, saved as Base64 under
     * profileStringImg so onCreate can show it later, written as a full-quality JPEG named after
     * the empId on external storage, and then uploaded. Every catch prints the exception and drops
     * it, so a failure at any step simply ends the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {

            if (requestCode == cameraRequestCode) {
                {

                    try {

                        // This branch runs only on RESULT_OK with non-null data; a cancelled
                        // capture changes nothing.
                        if (resultCode == RESULT_OK && data != null) {
                            imageUri = data.getData();
                            Bitmap imageBitmap = null;
                            // A capture started without an output URI returns a thumbnail in the
                            // data extra; String.valueOf turns a missing extra into the text null,
                            // and then the image is loaded from the returned URI instead.
                            if (String.valueOf(data.getExtras().get("data")).equals("null")) {
                                imageBitmap = MediaStore.Images.Media.getBitmap(
                                        this.getContentResolver(), imageUri);
                            } else {
                                imageBitmap = (Bitmap) data.getExtras().get("data");
                            }

                            String base64bitmap = encodeBitmapToBase64(imageBitmap);

                            AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(), "profileStringImg", base64bitmap);

                            profileImageView.setImageBitmap(imageBitmap);

                            // For an empId of 42 the name is 42.jpg; because the name is always
                            // the same, each new photo overwrites the previous file.
                            imageFileName = AppSharedPrefs.getInstance(EmpProfileActivity.this).getString(EmpProfileActivity.this,"empId") + ".jpg";

                              /*saving the picture under TeamWin on external storage*/
                            File sd = Environment.getExternalStorageDirectory();
                            File _targetDir = new File(sd.getAbsolutePath() + "/" + "TeamWin");
                            // mkdirs returns false when the folder already exists, and that result
                            // is ignored; if the folder cannot be created, the FileOutputStream
                            // below throws instead.
                            _targetDir.mkdirs();
                            File _compressedImgFile = new File(_targetDir, imageFileName);
                            FileOutputStream out = new FileOutputStream(_compressedImgFile);
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            // The upload starts only after the JPEG has been written and closed,
                            // so the multipart body reads a complete file.
                            if (_compressedImgFile.exists()){

                                imageBytes =bitmapToJpegBytes(imageBitmap);

                                uploadImage(_compressedImgFile);
                            }
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

        }else
            if (requestCode == galleryRequestCode) {
                {
                    try {

                        // A cancelled pick returns no data, so the exception thrown here is caught
                        // below and nothing changes.
                        Uri imageuri = data.getData();
                        Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageuri);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        profileImageView.setImageBitmap(imageBitmap);

                        if (imageBitmap != null) {

                            String base64bitmap = encodeBitmapToBase64(imageBitmap);

                            AppSharedPrefs.getInstance(getApplicationContext()).putString(getApplicationContext(), "profileStringImg", base64bitmap);

                            profileImageView.setImageBitmap(imageBitmap);

                            // Same naming as in the camera branch, so a gallery image and a camera
                            // photo both replace the same file.
                            imageFileName = AppSharedPrefs.getInstance(this).getString(this,"empId") + ".jpg";

                            /*saving the picture under TeamWin on external storage*/
                            File sd = Environment.getExternalStorageDirectory();
                            File _targetDir = new File(sd.getAbsolutePath() + "/" + "TeamWin");
                            _targetDir.mkdirs();
                            File _compressedImgFile = new File(_targetDir, imageFileName);
                            FileOutputStream out = new FileOutputStream(_compressedImgFile);
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();

                            if (_compressedImgFile.exists()){
                                imageBytes =bitmapToJpegBytes(imageBitmap);
                                // Upload success leads to the profile update through the callback
                                // in uploadImage.
                                uploadImage(_compressedImgFile);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass is called last, for both request codes and for any other request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Binds the views, fills them from preferences and wires the update button and the image tap;
     * the picture saved by onActivityResult is restored at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        updateButton = (Button) findViewById(R.id.btnEmp_update);
        empIdInput=(TextInputEditText) findViewById(R.id.txtEmp_id);
        nameInput=(TextInputEditText) findViewById(R.id.txtName);
        phoneInput=(TextInputEditText) findViewById(R.id.txtPhone_no);
        designationInput=(TextInputEditText) findViewById(R.id.txtDesig);
        departmentInput=(TextInputEditText) findViewById(R.id.txtEmp_dept);
        emailInput=(TextInputEditText) findViewById(R.id.txtEmp_email);
        addressInput=(TextInputEditText) findViewById(R.id.txtAddress);
        createdDateInput=(TextInputEditText) findViewById(R.id.txtCreatedDate);
        deviceInfoInput=(TextInputEditText) findViewById(R.id.txtDeviceInfo);
        imeiInput=(TextInputEditText) findViewById(R.id.txtImei);
        passwordInput=(TextInputEditText) findViewById(R.id.txtPass);

        // These keys must match the ones written in the update click handler, including empImieNo
        // as spelled, or edits will not appear on the next visit.
        empId =  AppSharedPrefs.getInstance(this).getString(this,"empId");
        empName =  AppSharedPrefs.getInstance(this).getString(this,"empName");
        mobileNo =  AppSharedPrefs.getInstance(this).getString(this,"mobileNo");
        address =  AppSharedPrefs.getInstance(this).getString(this,"empAddress");
        designation =  AppSharedPrefs.getInstance(this).getString(this,"empDesignation");
        department =  AppSharedPrefs.getInstance(this).getString(this,"empDepartment");
        imeiNo =  AppSharedPrefs.getInstance(this).getString(this,"empImieNo");
        deviceInfo  =  AppSharedPrefs.getInstance(this).getString(this,"deviceInfo");
        password  =  AppSharedPrefs.getInstance(this).getString(this,"empPassword");
        email  =  AppSharedPrefs.getInstance(this).getString(this,"empEmail");

        empIdInput.setText(empId);
        nameInput.setText(empName);
        emailInput.setText(email);
        phoneInput.setText(mobileNo);
        addressInput.setText(address);
        designationInput.setText(designation);
        departmentInput.setText(department);
        imeiInput.setText(imeiNo);
        deviceInfoInput.setText(deviceInfo);
        passwordInput.setText(password);

    updateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(Network.isOnline(EmpProfileActivity.this)){
                // validateInputs both marks errors and loads the form into the fields saved below.
                // Preferences are written before the request, so they keep the edits even when the
                // server rejects them.
                if (validateInputs()){

                    if(Network.isOnline(getApplicationContext())){
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empId",empId);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empName",empName);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"mobileNo",mobileNo);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empAddress",address);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empDesignation",designation);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empDepartment",department);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empImieNo",imeiNo);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"deviceInfo",deviceInfo);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empPassword",password);
                        AppSharedPrefs.getInstance(EmpProfileActivity.this).putString(EmpProfileActivity.this,"empEmail",email);

                        // Runs the same update task as the upload callback, but without
                        // imageFileName unless a photo was picked earlier in this session.
                        new AsyncPageTask().execute();
                    }else{
                        Toast.makeText(getApplicationContext(), "No Internet connection available", Toast.LENGTH_LONG).show();

                    }
                }
            }
            }
        });
        profileImageView=(ImageView) findViewById(R.id.empCameraButton);

        profileImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Image picking is offered only when online, because a chosen image is uploaded at
                // once.
                if(Network.isOnline(getApplicationContext())){

                showImageOptions();
                }
                else{
                    Toast.makeText(getApplicationContext(), "no internet connection ", Toast.LENGTH_SHORT).show();

                }

            }
        });
        String profilePic = AppSharedPrefs.getInstance(getApplicationContext()).getString(getApplicationContext(),"profileStringImg");
        Log.e("show ","profilePic" + profilePic);
        // A Base64 picture stored by an earlier pick is shown; an empty value falls back to the
        // default drawable.
        if (!profilePic.isEmpty()) {
            // decodeBase64Image returns null for bad data, and setImageBitmap with null leaves the
            // view without an image.
            Bitmap decodedByte = decodeBase64Image(profilePic);

            profileImageView.setImageBitmap(decodedByte);

        }
        else{
            profileImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.defaultprofile));

        }

    }
}
