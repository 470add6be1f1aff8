/*
 * Lists one employee's visits, one row per stored ParseAttendance record whose mobileNo matches
 * the number passed in the launching Intent. onCreate reads the "name" and "mobileNo" extras,
 * builds the Realm configuration and the views, then calls showVisits. showVisits shows the stored
 * rows when there are any and otherwise calls fetchVisitsFromServer. The fetch downloads a JSON
 * array, replaces this employee's stored rows with it and rebuilds the list from a fresh query;
 * swipe-to-refresh always takes the fetch path. Tapping a row opens EmployeeStatusDetails with the
 * number, the name and the first ten characters of that row's attendance date.
 */
package com.ixvelor.salestrack.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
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

public class EmployeeVisitsByDate extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares it. fetchVisitsFromServer clears it and
     * adds each record it creates, but the list view is bound to fresh query results, never to
     * this list.
     */
    static ArrayList<ParseAttendance> attendanceList = new ArrayList<ParseAttendance>();
    AQuery aQuery;
    EmployeeVisitsAdapter adapter;
    /**
     * Built in onCreate. clearCachedVisits, queryVisits and the fetch callback each open their
     * Realm from it, so none of them may run before onCreate has set it.
     */
    RealmConfiguration realmConfig;
    ListView listView;
    String mobileNo;
    String employeeName;
    /**
     * Created by showVisits and by the refresh runnable; the fetch callback dismisses whichever
     * dialog was created last.
     */
    ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Realm realm;

    /**
     * Replaces this employee's stored rows with the server's array once it arrives; a failed
     * request leaves them. The URL joins the saved "accountIp" value, mobileNo and
     * "/getAttnByEmpID" with no separator, so prefix "P/" and number "123" give
     * "P/123/getAttnByEmpID".
     */
    private void fetchVisitsFromServer() {
        attendanceList.clear();
        AppSharedPrefs sharedPrefs = AppSharedPrefs.getInstance(EmployeeVisitsByDate.this);
        String accountIp = sharedPrefs.getString(EmployeeVisitsByDate.this,"accountIp");
        String api_url = accountIp +mobileNo+ "/getAttnByEmpID";
        aQuery = new AQuery(this);
        // ajax returns at once and the callback runs later on reply, so the stored rows and the
        // list change only when the answer arrives.
        aQuery.ajax(api_url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                System.out.println(json);
                // Only a non-null array is handled. The progress dialog and the refresh indicator
                // end either way.
                progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                if (json != null) {
                    Log.e("showJson", "getAttnbyId  " + json);
                    JSONObject object;
                    // These are declared outside the loop, so an element that lacks a key, has it
                    // null or fails to parse it keeps the previous element's value. For the first
                    // element the defaults are null and 0.
                    Integer statusCount = 0;
                    String dateString = null,str = null,date2 = null;
                    try {
                        // The delete commits in its own transaction before the insert transaction
                        // begins, since Realm refuses to begin a transaction while one is already
                        // open on the same thread.
                        clearCachedVisits();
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
                                    // Parses the ISO form with milliseconds and a literal Z as
                                    // UTC, then renders day, short month name and year in the
                                    // device's default time zone. A time near midnight UTC can
                                    // therefore show as the neighbouring day.
                                    SimpleDateFormat isoObject = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    isoObject.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    DateFormat desiredFormat = new SimpleDateFormat("d MMM yyyy");
                                    dateString = desiredFormat.format(isoObject.parse(date2));
                                    Log.e("data",dateString);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                if (object.has("statusCount") && !object.isNull("statusCount"))
                                    statusCount = object.getInt("statusCount");
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // createObject adds the record inside the open transaction. The
                            // setters then take the element's values: mobileNo goes to
                            // updateStatus, raw attDate to updateTimestamp, the formatted date to
                            // updateNote and statusCount to updateCount.
                            ParseAttendance attendance = realm.createObject(ParseAttendance.class);
                            attendance.updateStatus(str);
                            attendance.updateTimestamp(date2);
                            attendance.updateNote(dateString);
                            attendance.updateCount(statusCount);
                            attendanceList.add(attendance);

                        }
                        // An exception from getJSONObject or from Realm inside the loop jumps to
                        // the outer catch, which skips this commit and the list rebuild.
                        realm.commitTransaction();
                        // Shadows the static field. The adapter gets the query results for this
                        // mobileNo, which include the rows just committed.
                        List<ParseAttendance> attendanceList = queryVisits();
                        adapter = new EmployeeVisitsAdapter(EmployeeVisitsByDate.this, attendanceList, getApplicationContext());
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Queries again at tap time, so position indexes the rows as they
                                // are stored now. substring(0, 10) throws if the stored date is
                                // shorter than ten characters.
                                List<ParseAttendance> attendanceList = queryVisits();
                                Intent intent = new Intent(EmployeeVisitsByDate.this,EmployeeStatusDetails.class);
                                intent.putExtra("mobileNo",mobileNo);
                                intent.putExtra("name",employeeName);
                                intent.putExtra("date",attendanceList.get(position).getAttendanceDate().substring(0,10));
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs its query chain for this mobileNo inside a write transaction on the realmConfig
     * instance. It is called when a fetch's answer arrives, before its rows are stored.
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
     * Shows the progress dialog first. With stored rows it binds them and dismisses the dialog
     * here; with none it leaves the dialog up for the fetch callback to dismiss.
     */
    public void showVisits() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait....");
        progressDialog.show();
        // Final so that the click listener below indexes the same result list the adapter was
        // built from.
        final List<ParseAttendance> attendanceList = queryVisits();
        Log.e("show realmDataSize", " " + attendanceList.size());
        if (attendanceList.size() > 0) {
            adapter = new EmployeeVisitsAdapter(this, attendanceList, getApplicationContext());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(EmployeeVisitsByDate.this,EmployeeStatusDetails.class);
                    intent.putExtra("mobileNo",mobileNo);
                    intent.putExtra("name",employeeName);
                    intent.putExtra("date",attendanceList.get(position).getAttendanceDate().substring(0,10));
                    startActivity(intent);
                }
            });
        } else {
            fetchVisitsFromServer();
            }
        }

    /**
     * Returns this employee's rows as RealmResults. The query runs inside a write transaction that
     * changes nothing, and the results stay tied to the Realm instance opened here.
     */
    public List<ParseAttendance> queryVisits(){
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmQuery<ParseAttendance> query = realm.where(ParseAttendance.class).equalTo("mobileNo", mobileNo);
        List<ParseAttendance> results = query.findAll();
        realm.commitTransaction();
        return results;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_list_by_date_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_attlistbydate);
        // This adapter is never attached to the list view. showVisits or the fetch callback
        // creates the one that is shown.
        adapter = new EmployeeVisitsAdapter(this, attendanceList, getApplicationContext());
        adapter.notifyDataSetChanged();
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        employeeName = intent.getStringExtra("name");
        mobileNo = intent.getStringExtra("mobileNo");
        Log.e("show EmpId", " " + mobileNo);
        getSupportActionBar().setTitle(employeeName + "'s Visits");
        // Realm.init must run before the builder below, and it is given AQuery's stored context.
        Realm.init(AQUtility.getContext());
        // With deleteRealmIfMigrationNeeded, a stored schema that differs from the model classes
        // makes Realm delete the file instead of migrating it. Cached visits then vanish and are
        // fetched again.
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        listView = (ListView) findViewById(R.id.listview_attn);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutAttByDate);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts the work 10 ms later on the main thread. The runnable shows a new dialog,
                // keeps the spinner on and clears the shared list before fetching.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(EmployeeVisitsByDate.this);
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
        // Runs last because showVisits and the fetch need listView, swipeRefreshLayout and
        // realmConfig, all set above.
        showVisits();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
