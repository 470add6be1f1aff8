/*
 * Fragment form of the employee visits list, filled from stored ParseAttendance records for one
 * employee number. onCreateView takes that number and name from the fields of an
 * EmployeeDetail_Tab_Activity object, and the title name and two date labels from AppSharedPrefs.
 * It then builds the Realm configuration and calls showVisits. showVisits binds the stored rows
 * for the number when there are any, and otherwise calls fetchVisitsFromServer, which replaces
 * them with the server's array and rebinds the list; a failed fetch shows a toast. Tapping a row
 * opens EmployeePunch_Detail_Activity with the number, the name and the first ten characters of
 * the row's attendance date.
 */
package com.ixvelor.salestrack.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.adapter.EmployeeVisitsAdapter;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.ParseAttendance;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeVisits_Fragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. onResume, showVisits and each fetch
     * clear it, and each fetch refills it with the records it creates, though the list view shows
     * queryVisits results instead.
     */
    static ArrayList<ParseAttendance> attendanceList = new ArrayList<ParseAttendance>();
    /**
     * Static, so the title view of the most recently created fragment replaces any earlier one.
     */
    static TextView titleView;
    AQuery aQuery;
    /**
     * A plain object made with new when this fragment is constructed; onCreateView reads its
     * employeeName and mobileNo fields.
     */
    EmployeeDetail_Tab_Activity detailTabActivity = new EmployeeDetail_Tab_Activity();
    EmployeeVisitsAdapter adapter;
    RealmConfiguration realmConfig;
    ListView listView;
    String mobileNo, employeeName, dayOfMonth, monthName, displayName;
    TextView dayOfMonthView, monthNameView;
    ProgressDialog progressDialog;
    private Realm realm;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds the URL by plain concatenation, so any separator needed before the number has to be
     * part of the saved "accountIp" value. progressDialog must already be shown, because both
     * branches of the callback dismiss it.
     */
    private void fetchVisitsFromServer() {
        attendanceList.clear();
        AppSharedPrefs sharedPrefs = AppSharedPrefs.getInstance(getActivity().getApplicationContext());
        String accountIp = sharedPrefs.getString(getActivity().getApplicationContext(), "accountIp");
        String api_url = accountIp + mobileNo + "/getAttnByEmpID";
        aQuery = new AQuery(getActivity().getApplicationContext());
        Log.e("show JsonPunchapi", " " + api_url);
        // ajax returns at once; the callback runs when the reply or the failure arrives.
        aQuery.ajax(api_url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                System.out.println(json);
                // After a failed request (a null array) the stored rows stay and stay shown.
                if (json != null) {
                    progressDialog.dismiss();
                    // Old rows for this number are deleted and committed before the insert
                    // transaction opens, because Realm does not allow nested transactions on one
                    // thread.
                    clearCachedVisits();
                    Log.e("showJson", "getAttnbyId  " + json);
                    JSONObject object;
                    // Declared outside the loop, so an element that lacks a key, has it null or
                    // fails to parse it carries over the previous element's value. For the first
                    // element the defaults are null and 0.
                    Integer statusCount = 0;
                    String dateString = null, str = null, date2 = null;
                    try {
                        realm = Realm.getInstance(realmConfig);
                        realm.beginTransaction();
                        for (int i = 0; i < json.length(); i++) {
                            object = json.getJSONObject(i);
                            try {
                                if (object.has("mobileNo") && !object.isNull("mobileNo"))
                                    str = object.getString("mobileNo");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            try {
                                if (object.has("attDate") && !object.isNull("attDate")) {
                                    date2 = object.getString("attDate");
                                    Log.e("showDate1", " " + dateString);
                                    // The UTC ISO string, with milliseconds and a literal Z,
                                    // becomes day, short month name and year in the device's
                                    // default time zone.
                                    SimpleDateFormat isoObject = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    isoObject.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    DateFormat desiredFormat = new SimpleDateFormat("d MMM yyyy");
                                    dateString = desiredFormat.format(isoObject.parse(date2));
                                    Log.e("data", dateString);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (object.has("statusCount") && !object.isNull("statusCount")) {
                                    statusCount = object.getInt("statusCount");
                                    Log.e("msg", "" + statusCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Created inside the open transaction. mobileNo goes to updateStatus,
                            // raw attDate to updateTimestamp, the formatted date to updateNote and
                            // statusCount to updateCount.
                            ParseAttendance attendance = realm.createObject(ParseAttendance.class);
                            attendance.updateStatus(str);
                            attendance.updateTimestamp(date2);
                            attendance.updateNote(dateString);
                            attendance.updateCount(statusCount);
                            attendanceList.add(attendance);
                        }
                        realm.commitTransaction();
                        // The spinner stops only after a successful commit. An exception anywhere
                        // in the try goes to the catch, which leaves the refresh indicator
                        // spinning and skips rebinding the list.
                        swipeRefreshLayout.setRefreshing(false);
                        List<ParseAttendance> attendanceList = queryVisits();
                        // Passes the application context, whereas showVisits passes the activity.
                        adapter = new EmployeeVisitsAdapter(getActivity().getApplicationContext(), attendanceList, getActivity().getApplicationContext());
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Queries again on each tap so that position indexes the current
                                // stored rows. substring(0, 10) throws if the date is shorter than
                                // ten characters.
                                List<ParseAttendance> attendanceList = queryVisits();
                                Intent intent = new Intent(getActivity(), EmployeePunch_Detail_Activity.class);
                                intent.putExtra("mobileNo", mobileNo);
                                intent.putExtra("name", employeeName);
                                intent.putExtra("date", attendanceList.get(position).getAttendanceDate().substring(0, 10));
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a null array the dialog and spinner still end, and a toast reports the
                    // failure.
                    progressDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs its query chain for this mobileNo inside a write transaction. It is called when a fetch
     * brings the server's array.
     */
    public void clearCachedVisits() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        realm.where(ParseAttendance.class)
                .equalTo("mobileNo", mobileNo)
                .findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * onCreateView calls this last because it needs listView, realmConfig and swipeRefreshLayout
     * already set. With no stored rows the dialog stays up until the fetch callback dismisses it.
     */
    public void showVisits() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait....");
        progressDialog.show();
        final List<ParseAttendance> attendanceList = queryVisits();
        Log.e("show realmDataSize", " " + attendanceList.size());
        if (attendanceList.size() > 0) {
            adapter = new EmployeeVisitsAdapter(getActivity(), attendanceList, getActivity().getApplicationContext());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), EmployeePunch_Detail_Activity.class);
                    intent.putExtra("mobileNo", mobileNo);
                    intent.putExtra("name", employeeName);
                    intent.putExtra("date", attendanceList.get(position).getAttendanceDate().substring(0, 10));
                    startActivity(intent);
                }
            });
        } else {
            // Clears the static field, not the local result list of the same name declared above.
            EmployeeVisits_Fragment.attendanceList.clear();
            fetchVisitsFromServer();
            Log.e("jsondata", " is CALLED");
        }
    }

    /**
     * Returns this employee's rows as RealmResults tied to the Realm instance opened here. The
     * query sits inside a write transaction that writes nothing.
     */
    public List<ParseAttendance> queryVisits() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmQuery<ParseAttendance> query = realm.where(ParseAttendance.class).equalTo("mobileNo", mobileNo);
        List<ParseAttendance> results = query.findAll();
        realm.commitTransaction();
        return results;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so container's layout params are not applied to the root; the
        // returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.attendance_list_by_date_activity, null, false);
        adapter = new EmployeeVisitsAdapter(getActivity().getApplicationContext(), attendanceList, getActivity().getApplicationContext());
        adapter.notifyDataSetChanged();
        /* call Day of Month in Date */
        dayOfMonthView = (TextView)view.findViewById(R.id.dayofmonth1);
        /* call Month Name */
        monthNameView = (TextView)view.findViewById(R.id.monthname1);
        /* call AppSharedPrefs Instance */
        AppSharedPrefs sharedPrefs = AppSharedPrefs.getInstance(getActivity());
        // The view found as dayofmonth1 gets the saved "month_tab" value, and monthname1 gets
        // "day_tab".
        monthName = sharedPrefs.getString(getActivity().getApplicationContext(), "month_tab");
        dayOfMonth = sharedPrefs.getString(getActivity().getApplicationContext(), "day_tab");
        dayOfMonthView.setText(monthName);
        monthNameView.setText(dayOfMonth);
        // Copied from the detailTabActivity object's fields each time the view is created.
        employeeName = detailTabActivity.employeeName;
        mobileNo = detailTabActivity.mobileNo;
        Log.e("show EmpId", " " + mobileNo);
        titleView = (TextView)view.findViewById(R.id.tv);
        AppSharedPrefs prefs = AppSharedPrefs.getInstance(getActivity());
        // The title uses the saved "Emp_name" value, not employeeName.
        displayName = prefs.getString(getActivity(), "Emp_name");
        titleView.setText(displayName + "'s Visits");
        // Realm.init has to run before the configuration below is built.
        Realm.init(getContext());
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        listView = (ListView)view.findViewById(R.id.listview_attn);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayoutAttByDate);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs 10 ms later on the main thread. It shows a fresh dialog for the callback to
                // dismiss, turns the spinner on, clears the shared list and fetches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("Please wait....");
                        progressDialog.show();
                        swipeRefreshLayout.setRefreshing(true);
                        attendanceList.clear();
                        fetchVisitsFromServer();
                    }
                }, 10L);
            }
        });
        swipeRefreshLayout.setRefreshing(false);
        // Called only after every view and realmConfig above are set.
        showVisits();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the shared static list on each resume. The list view is unaffected because it
        // shows query results.
        attendanceList.clear();
    }
}
