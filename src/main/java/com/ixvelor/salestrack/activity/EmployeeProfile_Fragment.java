/*
 * Shows the signed-in employee's name and mobile number, read from AppSharedPrefs once when the
 * view is built, above a NavigationView whose item taps this fragment handles itself. Chat passes
 * the stored companyId to SocketActivity, rate and share point at the app's store page, and two
 * items open the privacy policy and the employee profile screen. Logout drops the cached profile
 * image, then asks the server to remove the stored token, and only when the server reports success
 * does it clear the login flags and return to AdminLoginActivity.
 */
package com.ixvelor.salestrack.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.chat.SocketActivity;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The employee's own tab of Employee_TabActivity: name and mobile number over the menu of
 * LandingActivity's drawer, each item doing what it does there.
 */
public class EmployeeProfile_Fragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {
    TextView nameText, mobileText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.employee_profile_fragment, container, false);
        nameText = (TextView) rootView.findViewById(R.id.empProfileName);
        mobileText = (TextView) rootView.findViewById(R.id.empProfileMobile);
        // These values are not refreshed afterwards; a changed name shows only when the view is
        // built again.
        nameText.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "empName"));
        mobileText.setText(AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "mobileNo"));
        NavigationView navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);
        // Registering the fragment itself routes every menu tap to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);
        return rootView;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An id not matched below falls through and does nothing.
        int id = item.getItemId();
        if (id == R.id.nav_chat) {
            Intent goToChat = new Intent(getActivity(), SocketActivity.class);
            goToChat.putExtra("companyId", AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "companyId"));
            startActivity(goToChat);
        } else if (id == R.id.nav_rate1) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvelor.salestrack")));
        } else if (id == R.id.nav_policy1) {
            startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
        } else if (id == R.id.nav_manage1) {
            startActivity(new Intent(getActivity(), EmpProfileActivity.class));
        } else if (id == R.id.nav_share1) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try Out TeamWin App");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                    "Hey, have you tried TeamWin new mobile app yet? I think you will definately like it.\n\n" +
                    "https://play.google.com/store/apps/details?id=com.ixvelor.salestrack\n\n");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } else if (id == R.id.nav_logout1) {
            // The cached image is removed before the server call, so it is gone even if the logout
            // then fails.
            AppSharedPrefs.getInstance(getActivity()).remove(getActivity(), "profileStringImg");
            logout();
        }
        // Returning true for every id marks the tapped item as selected.
        return true;
    }

    // As LandingActivity.logout: removetoken, then back to the login screen
    public void logout() {
        String tokenId = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "tokenId");
        // The token id is a path segment, built as accountIp + token + "/removetoken", so
        // accountIp must end in a slash here too.
        String url = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") + tokenId + "/removetoken";
        new AQuery(getActivity()).ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
                // A null array or an array with no successful entry leaves the user signed in on
                // this screen, with no message shown.
                if (jsonArray != null) {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject responseString = jsonArray.getJSONObject(i);
                            // The success value must be present, non-null and true; any other
                            // entry is skipped.
                            if (responseString.has("success") && !responseString.isNull("success") && responseString.getBoolean("success")) {
                                AppSharedPrefs.getInstance(getActivity()).remove(getActivity(), "isloggedIn");
                                AppSharedPrefs.getInstance(getActivity()).putBoolean("empSignedIn", false);
                                startActivity(new Intent(getActivity(), AdminLoginActivity.class));
                                // The host activity is finished after the login screen is started,
                                // so Back does not return to the profile.
                                getActivity().finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
