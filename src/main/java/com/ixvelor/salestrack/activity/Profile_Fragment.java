/*
 * A profile tab inside the dashboard's ViewPager that shows the company account from shared
 * preferences, lets the user edit and post it to the server, and offers share, rate, privacy,
 * logout, welcome and credit actions. onCreateView wires every control and starts a credit lookup.
 * On update, validateForm copies the inputs into fields, the click handler saves them to
 * preferences, and AsyncPageTask posts those same fields and reports the server reply. Logout
 * first deletes every local EmployeeBean row, then asks the server to remove the token, and only a
 * successful reply clears the login state and opens the admin login screen.
 */
package com.ixvelor.salestrack.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.EmployeeBean;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most fields are shared state between the listeners, validateForm and AsyncPageTask, so their
 * values depend on which of these ran last.
 */
public class Profile_Fragment extends Fragment {

    //Declaration
    private Realm realm;
    /**
     * Built once in onCreateView and reused by clearEmployees, so both open the same local
     * database.
     */
    RealmConfiguration realmConfig;
    FloatingActionsMenu actionMenu;
    FloatingActionButton rateButton, shareButton, privacyButton, logoutButton;
    Button updateButton, welcomeButton, creditButton;
    ProgressDialog progressDialog;
    Switch notificationSwitch;
    /**
     * Written by the switch click, by validateForm and again by doInBackground; the value sent to
     * the server is the one re-read from preferences there.
     */
    Boolean notificationEnabled;
    AQuery aQuery;
    /**
     * Filled by doInBackground and read by onPostExecute; null means the request or parsing
     * failed.
     */
    JSONArray profileArray;
    ViewPager viewPager;
    TextInputEditText companyNameInput, fullNameInput, phoneInput,
            emailInput, passwordInput, cmpTypeInput, creditsInput;
    /**
     * Set by validateForm and then read by the update handler and AsyncPageTask; companyId comes
     * from preferences in onCreateView.
     */
    String companyName, email, password, companyId;
    String msg, fullName, mobileNo, address;
    JSONObject responseObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment's container does not supply layout params
        // here.
        View rootView = inflater.inflate(R.layout.profile_activity2, null, false);
        // Reads a static field of the dashboard activity, so that activity must have created its
        // pager before this fragment builds its view.
        viewPager = Dashboard_Tab_Activity.viewPager;
        Realm.init(getContext());
        // If the stored schema no longer matches the model classes, the local database is deleted
        // and recreated instead of migrated.
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        realm = Realm.getInstance(realmConfig);

        //Floating action Button
        rateButton = (FloatingActionButton) rootView.findViewById(R.id.rate_action);
        logoutButton = (FloatingActionButton) rootView.findViewById(R.id.log_out_action);
        privacyButton = (FloatingActionButton) rootView.findViewById(R.id.privacy_policy_action);
        shareButton = (FloatingActionButton) rootView.findViewById(R.id.share_action);

        //Floating action menu, only shown on the profile page
        actionMenu = (FloatingActionsMenu) rootView.findViewById(R.id.floating_action_menu);
        // Starts hidden so the menu does not show on other tabs before any page change is
        // reported.
        actionMenu.setVisibility(View.GONE);
        // Added beside the dashboard's own page listener. The menu shows only
        // while page 4 is selected and is hidden on every other page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 4)
                    actionMenu.setVisibility(View.VISIBLE);
                else actionMenu.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //TextInputEditText
        companyId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyId");
        companyNameInput = (TextInputEditText) rootView.findViewById(R.id.edtCmpName);
        fullNameInput = (TextInputEditText) rootView.findViewById(R.id.edtFullName);
        phoneInput = (TextInputEditText) rootView.findViewById(R.id.edtCmpPhone_no);
        emailInput = (TextInputEditText) rootView.findViewById(R.id.edtCmpEmail);
        passwordInput = (TextInputEditText) rootView.findViewById(R.id.edtCmpPassword);
        notificationSwitch = (Switch) rootView.findViewById(R.id.switchNotification);
        creditsInput = (TextInputEditText) rootView.findViewById(R.id.tvCmpCredits);
        cmpTypeInput = (TextInputEditText) rootView.findViewById(R.id.tvType);

        // Must run after companyId is read and creditsInput is found, because the request URL uses
        // the id and the callback writes into that field.
        loadCredit();
        // Company type and credits are display only; they are filled from preferences and the
        // server, not edited by the user.
        cmpTypeInput.setEnabled(false);
        creditsInput.setEnabled(false);

        //Set data
        Boolean switchState = AppSharedPrefs.getInstance(getActivity()).getBoolean("switchNotification");
        // Shows the last saved notification choice, not a value from the server.
        notificationSwitch.setChecked(switchState);
        fullNameInput.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "fullName"));
        companyNameInput.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyName"));
        phoneInput.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyMobileNo"));
        emailInput.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyEmail"));
        passwordInput.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyPassword"));
        cmpTypeInput.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "cmpType"));

        //Enable Notification Dialog
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap has already toggled the switch, so its new state is kept as the wanted
                // value and the switch is put back until the user confirms. Example: the switch is
                // off, the tap turns it on, notificationEnabled becomes true, the switch is reset
                // to off, the message asks to enable, and YES sets it on.
                notificationEnabled = notificationSwitch.isChecked();
                if (notificationSwitch.isChecked())
                    notificationSwitch.setChecked(false);
                else notificationSwitch.setChecked(true);


                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // NO leaves the switch at its old state; validateForm later
                                // re-reads the switch, so only the visible state is saved on
                                // update.
                                if (notificationEnabled)
                                    notificationSwitch.setChecked(true);
                                else notificationSwitch.setChecked(false);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                String message;
                // Reads the reverted state, so an unchecked switch asks to enable and a checked
                // one asks to disable.
                if (notificationSwitch.isChecked())
                    message = "Disable Notification?";
                else message = "Enable Notification?";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setPositiveButton("YES",dialogClickListener)
                        .setNegativeButton("NO",dialogClickListener)
                        .show();
            }
        });

        //Privacy Policy
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            }
        });

        //Share Text
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "https://play.google.com/store/apps/details?id=com.ixvelor.salestrack";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Try Out TeamWin App");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "\nHey, have you tried TeamWin new mobile app yet? I think you will definately like it.\n\n"
                                + link +"\n\n");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        //Rate Us
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvelor.salestrack")));
            }
        });

        //Logout
        logoutButton.setOnClickListener(new View.OnClickListener() {
            // One builder is created with the listener and reused on each click; the title and
            // buttons set below overwrite earlier ones before show builds a new dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            @Override
            public void onClick(View v) {
               builder.setTitle("Do you want to logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Local employee rows are deleted before the server call, so they are gone
                        // even if the logout request then fails.
                        clearEmployees();
                        AppSharedPrefs.getInstance(getContext()).getString(getContext(), "companyId");
                        logout();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}});
                builder.show();
            }
        });

        //To update details
        updateButton = (Button) rootView.findViewById(R.id.update_Profile);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm must run first because it fills the fields that are saved here and
                // posted by AsyncPageTask.
                if (validateForm()) {
                    //Put values in Shared Prefs
                    AppSharedPrefs.getInstance(getContext()).putBoolean("switchNotification",
                            notificationEnabled);
                    AppSharedPrefs.getInstance(getContext().getApplicationContext()).putString(getContext(),
                            "fullName", fullName);
                    AppSharedPrefs.getInstance(getContext()).putString(getContext().getApplicationContext(),
                            "companyName", companyName);
                    AppSharedPrefs.getInstance(getContext()).putString(getContext().getApplicationContext(),
                            "companyEmail", email);
                    AppSharedPrefs.getInstance(getContext()).putString(getContext().getApplicationContext(),
                            "companyMobileNo", mobileNo);
                    AppSharedPrefs.getInstance(getContext()).putString(getContext().getApplicationContext(),
                            "companyAddress", address);
                    AppSharedPrefs.getInstance(getContext()).putString(getContext().getApplicationContext(),
                            "companyPassword", password);

                    // Runs the POST off the main thread; the progress dialog and result handling
                    // happen in the task's callbacks.
                    new AsyncPageTask().execute();
                }
            }
        });

        //Welcome screen Button
        welcomeButton = (Button) rootView.findViewById(R.id.b1);
        welcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Welcome_1.class);
                startActivity(intent);
            }
        });

        //Credit Button
        creditButton = (Button) rootView.findViewById(R.id.b_credit);
        creditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreditActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Requests accountIp followed by companyId and "/getCompanyDetail", expecting a JSON array.
     * Every element with a non-null credit overwrites the field, so the last such element wins; a
     * null reply leaves the field as it was.
     */
    private void loadCredit() {
        String ip = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "accountIp");
        String Api =ip+companyId+"/getCompanyDetail";
        Log.e("show ", "api" + Api);
        aQuery = new AQuery(getContext());

        aQuery.ajax(Api, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                System.out.println(object);
                if (object != null) {
                    Log.e("JSon", "" + object);
                    JSONObject jsonObject;
                    for (int i = 0; i < object.length(); i++) {
                        try {
                            jsonObject = object.getJSONObject(i);
                            try {
                                if (jsonObject.has("credit") && !jsonObject.isNull("credit")) {
                                    String credit = jsonObject.getString("credit");
                                    Log.e("Credit", "" + credit);
                                    creditsInput.setText(credit);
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

    //Delete all employee data from Realm Database
    public List<EmployeeBean> clearEmployees() {
        // Takes a fresh instance for the same configuration and removes all EmployeeBean objects
        // in one transaction.
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<EmployeeBean> employeeRealmResults = realm.where(EmployeeBean.class).findAll();
        employeeRealmResults.deleteAllFromRealm();
        realm.commitTransaction();
        // The returned results come from the same query whose objects were just deleted.
        return employeeRealmResults;
    }

    //Logout
    public void logout() {
        // The removal URL is accountIp followed by the stored tokenId and "/removetoken".
        String tokentId = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "tokenId");
        String ip = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "accountIp");
        String Api =ip+tokentId+"/removetoken";
        aQuery = new AQuery(getContext());
        aQuery.ajax(Api, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                JSONObject jsonObject;
                System.out.println(object);
                if (object != null) {
                    try {
                        for (int i = 0; i < object.length(); i++) {
                            jsonObject = object.getJSONObject(i);
                            try {
                                if (jsonObject.has("success") && !jsonObject.isNull("success")) {
                                    // getBoolean also accepts the strings "true" and "false"; any
                                    // other value throws and is caught below, leaving the user
                                    // logged in.
                                    if (jsonObject.getBoolean("success")) {

                                        //After logout clear the login state
                                        AppSharedPrefs.getInstance(getContext()).remove(getContext(), "isloggedIn");
                                        // The admin flag is stored as the string "false" in a
                                        // separate preferences file, not through AppSharedPrefs.
                                        SharedPreferences settings = getContext().getSharedPreferences("testapp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("registerAsAdmin", "false");
                                        editor.apply();
                                        Intent intent = new Intent(getContext(), AdminLoginActivity.class);
                                        getContext().startActivity(intent);
                                        // Finishing the host activity keeps Back from returning to
                                        // the dashboard after logout.
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //Validation before update data

    public boolean validateForm() {
        // Copies every input into the shared fields first, so they are set even when validation
        // fails; address is taken from preferences, not from the form.
        boolean valid = true;
        email = emailInput.getText().toString();
        mobileNo = phoneInput.getText().toString();
        fullName = fullNameInput.getText().toString();
        password = passwordInput.getText().toString();
        companyName = companyNameInput.getText().toString();
        address = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "companyAddress");
        notificationEnabled = notificationSwitch.isChecked();

        // Checks run in a fixed order and stop at the first failure, so at most one field gets an
        // error per call.
        if (companyName.isEmpty()) {
            companyNameInput.setError("please enter company name");
            valid = false;
        } else if (fullName.isEmpty()) {
            fullNameInput.setError("please enter name");
            valid = false;
        } else if (mobileNo.length() != 0 && mobileNo.length() >= 10 && mobileNo.length() <= 10) {
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailInput.setError("enter a valid email address");
                valid = false;
            } else if (password.length() == 0 || password.length() < 4 || password.length() > 10) {
                passwordInput.setError("between 4 and 10 alphanumeric characters");
                valid = false;
            }
        } else {
            phoneInput.setError("Please enter valid 10 digit phone number");
            valid = false;
        }
        return valid;

    }

    /**
     * Posts the validated form to accountIp followed by "updateCompany" and turns the first line
     * of the reply into a JSON array for onPostExecute.
     */
    private class AsyncPageTask extends AsyncTask<Object, Object, Object> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request and dismissed in onPostExecute whether
            // or not the request succeeded.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Reset first so a failure in this run is not hidden by an array left from an earlier
            // update.
            profileArray = null;
            String ip = AppSharedPrefs.getInstance(getContext()).getString(getContext(), "accountIp");
            String url = ip + "updateCompany";
            // Reads the value the update handler saved just before execute, so it matches what was
            // stored locally.
            notificationEnabled = AppSharedPrefs.getInstance(getContext()).getBoolean("switchNotification");
            try {
                URL object = new URL(url.trim());
                // Each form value is URL encoded; notificationFlag is appended as the plain text
                // true or false.
                String parameters = "companyId=" + encode(companyId) + "&password=" + encode(password) + "&name=" + encode(fullName) + "&email=" +
                        encode(email) + "&companyName=" + encode(companyName) + "&mobileNo=" + encode(mobileNo) + "&address=" + encode(address)
                        + "&notificationFlag=" + notificationEnabled;
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Every part of the body is ASCII after encoding, so its byte length equals its
                // character count and the fixed length matches what is written.
                connection.setFixedLengthStreamingMode(parameters.getBytes().length);

                PrintWriter writer = new PrintWriter(connection.getOutputStream());
                writer.print(parameters);
                writer.close();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line of the reply is read, so the server must return the JSON
                // array on one line.
                response = bufferedReader.readLine();
                Log.e("json", response);

                JSONTokener tokener = new JSONTokener(response);
                // The field is assigned only after parsing succeeds, so any exception above leaves
                // it null.
                profileArray = new JSONArray(tokener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profileArray;
        }

        //Form values are URL encoded so that characters like '&' or '=' in the input keep the request intact
        private String encode(String value) throws UnsupportedEncodingException {
            // String.valueOf turns a null field into the text "null". Example: "a&b=c" becomes "a%26b%3Dc", and a space becomes "+".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }


        @Override
        protected void onPostExecute(Object jsonArray) {
            super.onPostExecute(jsonArray);
            progressDialog.dismiss();
            // A null array means the request or parsing failed and leads to the generic error
            // toast.
            if (profileArray != null) {
                try {
                    // Only the first element of the reply is checked for success or msg.
                    responseObject = profileArray.getJSONObject(0);
                    if (responseObject.has("success") && !responseObject.isNull("success")) {
                        if (responseObject.getBoolean("success")) {

                            //Set new title text
                            if (companyName.length() > 12) {
                                Dashboard_Tab_Activity.titleText.setText(companyName.substring(0, 12) + "..'s Profile");
                            } else
                                Dashboard_Tab_Activity.titleText.setText(companyName + "'s Profile");

                            // Stores the new company name under userName as well, next to the
                            // companyName saved before the request.
                            AppSharedPrefs.getInstance(getContext()).putString(getContext(), "userName", companyName);
                            showMessageDialog(getString(R.string.Details_successfully_updated));
                        } else {
                            try {
                                // A failed reply without a msg key shows nothing to the user.
                                if (responseObject.has("msg") && !responseObject.isNull("msg")) {
                                    msg = responseObject.getString("msg");
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
        }

        //Show message dialog
        public void showMessageDialog(final String msg) {
            // Uses a custom untitled layout; the OK button only dismisses the dialog.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            TextView tx1 = (TextView) dialog.findViewById(R.id.texdata);
            tx1.setText(msg);
            Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
