/*
 * Shows one employee's punch record for a single day as list rows: the punch-in, each numbered
 * status visit and the punch-out. The employee number, date and name come from shared preferences.
 * Rows for that number and date are read from the local Realm store; when the query in
 * onCreateView finds none, the day is fetched from the server, written to Realm, and the list is
 * rebuilt from Realm. populateAdapter turns the stored rows into ten parallel lists that
 * clearLists must empty first, and a tapped row hands all of them to the PunchDetails screen. The
 * map callbacks fit and tilt the camera around a bounds builder when one is set.
 */
package com.ixvelor.salestrack.activity;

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
import com.ixvelor.salestrack.adapter.EmployeeStatusAdapter;
import com.ixvelor.salestrack.data.AppSharedPrefs;
import com.ixvelor.salestrack.data.ParsePunchDetails;
import com.ixvelor.salestrack.data.StatusBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchDetails_Fragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Reassigned by every query and delete helper through Realm.getInstance(realmConfig), so
     * realmConfig must be built before any of them runs.
     */
    private Realm realm;
    RealmConfiguration realmConfig;
    String mobileNo;
    String punchDate;
    String employeeName;
    AQuery aQuery;
    TextView titleView;
    ListView attendanceListView;
    TextView monthNameView;
    TextView dayOfMonthView;
    public GoogleMap googleMap;
    /**
     * Read only in onMapLoaded, where a null builder skips the camera move.
     */
    LatLngBounds.Builder boundsBuilder;
    LatLngBounds bounds;
    /**
     * Static, so both lists are shared by every instance of this fragment; loadRemoteStatus
     * appends each Realm row it creates, and clearLists and a row tap empty them.
     */
    static ArrayList<ParsePunchDetails> punchDetailsList=new ArrayList<>();
    static ArrayList<StatusBean> statusBeanList=new ArrayList<>();
    /**
     * Map points in display order, one per list row; sent as a parcelable list when a row is
     * tapped.
     */
    ArrayList<LatLng> latLngs = new ArrayList<>();

    /**
     * These nine string lists and latLngs are parallel: populateAdapter adds exactly one entry to
     * each for every row, so one list position names the same row in all ten.
     */
    ArrayList<String> comments=new ArrayList<>();
    ArrayList<String> statusValues=new ArrayList<>();
    ArrayList<String> times=new ArrayList<>();
    ArrayList<String> locations=new ArrayList<>();
    ArrayList<String> imageUrls=new ArrayList<>();
    ArrayList<String> gpsCoordinates=new ArrayList<>();
    ArrayList<String> addresses=new ArrayList<>();
    ArrayList<String> places=new ArrayList<>();
    ArrayList<String> turnAroundTimes=new ArrayList<>();
    EmployeeStatusAdapter statusAdapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set by setDate; both keep their previous values when the date string fails to parse.
     */
    String dayOfMonth;
    String monthName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.attendance_details_activity, container, false);

        // Read once per view creation; punch_mob and punch_date decide which stored and fetched
        // rows belong to this screen.
        mobileNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "punch_mob");
        punchDate = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "punch_date");
        employeeName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "punch_name");

        titleView = (TextView) view.findViewById(R.id.tv);
        titleView.setText(employeeName + "'s Punch Details");

        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayoutAttDetails);

        // Realm.init has to run before the configuration builder is used.
        // deleteRealmIfMigrationNeeded makes a schema change wipe the stored rows instead of
        // migrating them, so the next visit finds no rows and fetches again.
        Realm.init(getContext());
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();

        monthNameView=(TextView)view.findViewById(R.id.monthname1);
        dayOfMonthView=(TextView)view.findViewById(R.id.dayofmonth1);

        // Must follow the two findViewById calls above, since setDate writes into both views.
        setDate(punchDate);

        attendanceListView=(ListView)view.findViewById(R.id.listview_attndetails);


        // Captured once here; the refresh listener below tests this same result to choose between
        // rebuilding from Realm and fetching from the server.
        final List<ParsePunchDetails> punchList = queryPunchDetails();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (punchList.size()>0){



                    // With stored rows a pull-to-refresh does not contact the server: after a 10
                    // ms post it shows the spinner, empties the lists and rebuilds them from
                    // Realm, and populateAdapter stops the spinner at its end.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            refreshLayout.setRefreshing(true);

                            clearLists();
                            populateAdapter();
                        }
                    }, 10);



                }else {

                    // No stored rows, so the day is fetched; the request callback stops the
                    // spinner.
                    loadRemoteStatus();
                }

            }

        });


        refreshLayout.setRefreshing(false);

        Log.e("show realmDataSize"," "+punchList.size());
        if (punchList.size()>0){


            // Posting defers the first rebuild until after onCreateView has returned the view; the
            // lists are emptied first because populateAdapter only appends.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    clearLists();
                    populateAdapter();
                }
            }, 1);
        }else {

            loadRemoteStatus();
        }


        return view;
    }


    /**
     * Replaces this number's rows for the day with the server's copy. Stored rows and list data
     * are removed before the request is sent, so they are already gone if it fails. On success the
     * callback writes one ParsePunchDetails per array element in a single transaction, then each
     * element's status entries as StatusBean rows in one transaction per element, and finally
     * rebuilds the list from Realm.
     */
    private void loadRemoteStatus() {

        deletePunchDetails();
        deleteStatusBeans();
        clearLists();
        // The stored accountIp prefix is joined straight to the number, so it must end with its
        // own '/'; the full path is prefix + number + '/' + date + '/getAttenStatusByDate'.
        String registerUrl = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") +
                mobileNo + "/" + punchDate +"/getAttenStatusByDate" ;
        aQuery =  new AQuery(getContext());
        aQuery.ajax(registerUrl, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                // A failed request gives null json. Then nothing is stored, the list is not
                // rebuilt, and the spinner stops with the failure shown.
                if (json != null) {
                    Log.e("jdoe", "" + json);
                    // The map tab stores the same day too: its rows are replaced, not added to.
                    deletePunchDetails();
                    deleteStatusBeans();

                    try {
                        int i=0;
                        JSONObject jsonObject,jsonStatusObject;

                        // Declared outside the loop and assigned only when a key is present and
                        // not null, so an element missing a key keeps the value read from the
                        // previous element. This local mobileNo hides the field, which is why
                        // later code reaches the field through PunchDetails_Fragment.this.
                        String mobileNo = null,inLatitude=null,inLongitude=null,inAddress=null,inImage=null,inTime=null,
                                outAddress=null,outImage=null,outLatitude=null,outLongitude=null,outTime=null,comment=null;
                        int statusCount=0;


                        realm = Realm.getInstance(realmConfig);
                        realm.beginTransaction();

                        for(i = 0;i<json.length();i++) {

                            jsonObject = json.getJSONObject(i);

                            try {
                                // Each key sits in its own try, so a bad value leaves only that
                                // one variable unchanged and the remaining keys are still read.
                                if (jsonObject.has("mobileNo") && !jsonObject.isNull("mobileNo")) {
                                    mobileNo = jsonObject.getString("mobileNo");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("statusCount") && !jsonObject.isNull("statusCount")) {
                                    statusCount = jsonObject.getInt("statusCount");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonObject.has("inLatitude") && !jsonObject.isNull("inLatitude")) {
                                    inLatitude = jsonObject.getString("inLatitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                if (jsonObject.has("inLongitude") && !jsonObject.isNull("inLongitude")) {
                                    inLongitude = jsonObject.getString("inLongitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("inAddress") && !jsonObject.isNull("inAddress")) {
                                    inAddress = jsonObject.getString("inAddress");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("inImage") && !jsonObject.isNull("inImage")) {
                                    inImage = jsonObject.getString("inImage");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("inTime") && !jsonObject.isNull("inTime")) {
                                  String input = jsonObject.getString("inTime");
                                  // 'Z' is quoted, so it is matched as a literal; the parser is
                                  // set to UTC and the time printed in the device's zone. A time
                                  // part of 14:05:00.000 prints as "7:35 PM" at UTC+05:30. On a
                                  // parse failure the exception is caught below and inTime is
                                  // left unchanged.
                                  SimpleDateFormat input1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                  input1.setTimeZone(TimeZone.getTimeZone("UTC"));
                                  SimpleDateFormat output1 = new SimpleDateFormat("h:mm a");
                                  inTime =  output1.format(input1.parse(input));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("outAddress") && !jsonObject.isNull("outAddress")) {
                                    outAddress = jsonObject.getString("outAddress");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("outImage") && !jsonObject.isNull("outImage")) {
                                    outImage = jsonObject.getString("outImage");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("outLatitude") && !jsonObject.isNull("outLatitude")) {
                                    outLatitude = jsonObject.getString("outLatitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                if (jsonObject.has("outLongitude") && !jsonObject.isNull("outLongitude")) {
                                    outLongitude = jsonObject.getString("outLongitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                if (jsonObject.has("outTime") && !jsonObject.isNull("outTime")) {
                                  String input = jsonObject.getString("outTime");
                                  // Same UTC to device-zone conversion as inTime; on a parse
                                  // failure outTime keeps its previous value.
                                  SimpleDateFormat  input1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                  input1.setTimeZone(TimeZone.getTimeZone("UTC"));
                                  SimpleDateFormat  output1 = new SimpleDateFormat("h:mm a");
                                  outTime =  output1.format(input1.parse(input));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                                    comment = jsonObject.getString("comment");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // createObject needs the transaction begun before the loop; every
                            // element is written before the single commit.
                            ParsePunchDetails details = realm.createObject(ParsePunchDetails.class);

                            // Stores the number read from this JSON element, not the fragment's
                            // own mobileNo field.
                            details.updateNote(mobileNo);

                            // Setter names do not match what they store: inAddress goes into
                            // punchDate, outAddress into latitude, inImage into punchType,
                            // outImage into remarks, inLatitude into employeeId, outLatitude into
                            // longitude, outLongitude into address, inLongitude into companyId,
                            // inTime into punchTime, outTime into photoUrl and comment into
                            // status. populateAdapter reads them back through the matching fetch
                            // methods, so both sides must change together.
                            details.updatePunchDate(inAddress);
                            details.updateLatitude(outAddress);
                            details.updatePunchType(inImage);
                            details.updateRemarks(outImage);
                            details.updateEmployeeId(inLatitude);
                            details.updateLongitude(outLatitude);

                            details.updateAddress(outLongitude);
                            details.updateCompanyId(inLongitude);
                            // statusCount is read with getInt and stays 0, or the previous
                            // element's count, when the key is absent.
                            details.updateDistance(statusCount);
                            details.updatePunchTime(inTime);
                            details.updatePhotoUrl(outTime);
                            details.updateStatus(comment);
                            // Uses the fragment's own date rather than any value from the
                            // response.
                            details.updateDeviceId(PunchDetails_Fragment.this.punchDate);


                            punchDetailsList.add(details);


                        }
                        realm.commitTransaction();


                        // The spinner is stopped here while status rows and the list are still
                        // being built below.
                        refreshLayout.setRefreshing(false);

                    for(i=0;i<json.length();i++) {

                        // getJSONArray throws when an element has no status array; the outer catch
                        // then ends the callback, so rows committed so far stay stored but
                        // populateAdapter is not reached.
                        JSONArray jsonArray = json.getJSONObject(i).getJSONArray("status");

                        realm = Realm.getInstance(realmConfig);
                        realm.beginTransaction();

                        // j is advanced at the bottom of the body rather than in the loop header.
                        for (int j = 0; j < jsonArray.length(); ) {

                                jsonStatusObject = jsonArray.getJSONObject(j);

                                // Unlike the outer fields these are reset to null for each status
                                // entry, so a missing key stores null rather than a neighbouring
                                // entry's value.
                                String statusAddress = null,latitude = null,longitude = null,time = null,image = null,
                                        remarks = null,place = null,turnArndTime = null;


                                try {
                                    if (jsonStatusObject.has("address") && !jsonStatusObject.isNull("address")) {
                                        statusAddress = jsonStatusObject.getString("address");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonStatusObject.has("latitude") && !jsonStatusObject.isNull("latitude")) {
                                        latitude = jsonStatusObject.getString("latitude");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {

                                    if (jsonStatusObject.has("longitude") && !jsonStatusObject.isNull("longitude")) {
                                        longitude = jsonStatusObject.getString("longitude");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonStatusObject.has("time") && !jsonStatusObject.isNull("time")) {
                                        // Converted like inTime, from a UTC timestamp to an 'h:mm
                                        // a' string in the device's zone; on failure time stays
                                        // null.
                                        String inputStatus = jsonStatusObject.getString("time");
                                        SimpleDateFormat  inStatus = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        inStatus.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        SimpleDateFormat  outStatus = new SimpleDateFormat("h:mm a");
                                        time =  outStatus.format(inStatus.parse(inputStatus));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonStatusObject.has("image") && !jsonStatusObject.isNull("image")) {
                                        image = jsonStatusObject.getString("image");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonStatusObject.has("comment") && !jsonStatusObject.isNull("comment")) {
                                        remarks = jsonStatusObject.getString("comment");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonStatusObject.has("place") && !jsonStatusObject.isNull("place")) {
                                        place = jsonStatusObject.getString("place");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonStatusObject.has("turnArndTime") && !jsonStatusObject.isNull("turnArndTime")) {
                                        turnArndTime = jsonStatusObject.getString("turnArndTime");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // As with the punch row, setter names differ from what they hold:
                                // address goes into checkInTime, latitude into checkOutTime,
                                // longitude into latitude, image into address, time into
                                // longitude, turnArndTime into status, place into photoUrl and
                                // comment into remarks. populateAdapter reads each back through
                                // the matching fetch method, so both sides must change together.
                                StatusBean statusBean = realm.createObject(StatusBean.class);
                                // The fragment's own number and date are written here, not the
                                // local mobileNo read from the JSON.
                                statusBean.updateUserId(PunchDetails_Fragment.this.mobileNo);
                                statusBean.updateCheckInTime(statusAddress);
                                statusBean.updateCheckOutTime(latitude);
                                statusBean.updateLatitude(longitude);
                                statusBean.updateAddress(image);
                                statusBean.updateLongitude(time);
                                statusBean.updateStatus(turnArndTime);
                                statusBean.updatePhotoUrl(place);
                                statusBean.updateRemarks(remarks);
                                statusBean.updateNote(PunchDetails_Fragment.this.punchDate);

                                statusBeanList.add(statusBean);


                                j++;


                        }
                        realm.commitTransaction();
                    }

                        // Rebuilds from Realm into lists that were emptied before the request went
                        // out.
                        populateAdapter();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Keeps the map for onMapLoaded and registers this fragment to be told when the map has
     * finished loading.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        googleMap.setOnMapLoadedCallback( this);
    }

    /**
     * Splits a yyyy-MM-dd string into the unpadded day ('d') and the short month name ('MMM'). On
     * a ParseException both fields keep what they held before, which is null on the first call.
     */
    public void setDate(String datetoSet) {
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat format2 = new SimpleDateFormat("d");
        DateFormat format3 = new SimpleDateFormat("MMM");
        try {
            // Parsing the String
            Date dateInstance = format1.parse(datetoSet);
           dayOfMonth = format2.format(dateInstance);
           monthName = format3.format(dateInstance);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        // The view found as dayofmonth1 receives the month name, and monthname1 receives the day
        // number.
        dayOfMonthView.setText(monthName);
        monthNameView.setText(dayOfMonth);
    }
    /**
     * Empties every list populateAdapter appends to, plus the two static Realm row lists; it has
     * to run before each rebuild, or rows would appear twice.
     */
    public void clearLists(){
        statusBeanList.clear();
        punchDetailsList.clear();
        statusValues.clear();
        times.clear();
        addresses.clear();
        gpsCoordinates.clear();
        comments.clear();
        imageUrls.clear();
        places.clear();
        locations.clear();
        turnAroundTimes.clear();
        latLngs.clear();
    }

    /**
     * Deletes, in its own transaction, the stored punch rows whose mobileNo and punchDate fields
     * equal this fragment's number and date; rows for other days or employees stay.
     */
    public void deletePunchDetails(){
        realm=Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<ParsePunchDetails> results = realm.where(ParsePunchDetails.class)
                .equalTo("mobileNo", mobileNo)
                .equalTo("punchDate", punchDate)
                .findAll();
        results.deleteAllFromRealm();
        realm.commitTransaction();

    }
    /**
     * Same as deletePunchDetails for status rows, matched on the mobileNo and statusDate fields.
     */
    public void deleteStatusBeans(){
        realm=Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<StatusBean> results = realm.where(StatusBean.class)
                .equalTo("mobileNo", mobileNo)
                .equalTo("statusDate", punchDate)
                .findAll();
        results.deleteAllFromRealm();
        realm.commitTransaction();

    }

    /**
     * Fits the camera to the built bounds with 120 pixels of padding, then, once that animation
     * finishes, keeps the new target and zoom and animates to a 30 degree bearing and 60 degree
     * tilt. If the first animation is cancelled, the tilt step is skipped.
     */
    @Override
    public void onMapLoaded() {
        if (boundsBuilder != null) {
            // build() needs at least one point included in the builder.
            bounds = boundsBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    CameraPosition oldPos = googleMap.getCameraPosition();

                    CameraPosition pos = new CameraPosition.Builder(oldPos).target(googleMap.getCameraPosition().target).
                            bearing(30).tilt(60).
                            build();

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    /**
     * Rebuilds the list rows from Realm: a Punch In row when the first punch record has an
     * in-time, then one numbered row per stored status entry, then a Punch Out row when it has an
     * out-time. Each row appends one entry to each of the ten parallel lists, and nothing is
     * cleared here. Only the first punch record is read.
     */
    public void populateAdapter (){


        List<ParsePunchDetails> list = queryPunchDetails();

        List<StatusBean> statusBeans=queryStatusBeans();

        // Checks for an empty string as well as null; punchTime holds the formatted inTime.
        // Because the status rows are added inside this branch, they are skipped too when there is
        // no in-time.
        if (list.size()> 0&&list.get(0).fetchPunchTime()!=null&&!list.get(0).fetchPunchTime().equals("")) {
            statusValues.add("Punch In");
            turnAroundTimes.add("NA");
            times.add(list.get(0).fetchPunchTime());
            locations.add(list.get(0).fetchPunchDate());
            // Punch-in coordinates come back through fetchEmployeeId (inLatitude) and
            // fetchCompanyId (inLongitude); Double.parseDouble throws on a null or non-numeric
            // value.
            LatLng latlng = new LatLng(Double.parseDouble(list.get(0).fetchEmployeeId()), Double.parseDouble(list.get(0).fetchCompanyId()));
            gpsCoordinates.add(latlng.toString());
            imageUrls.add(list.get(0).fetchPunchType());
            // Text after the "Punchin" prefix up to the last '|' is the punch-in comment
            if (list.get(0).fetchStatus().contains("Punchin")){
                // The 8 skips the seven letters of 'Punchin' plus one separator: 'Punchin|Met
                // client|Left early' gives substring(8, 18), which is 'Met client'. The last '|'
                // must lie at or after index 8, or substring throws.
                comments.add(list.get(0).fetchStatus().substring(8, list.get(0).fetchStatus().lastIndexOf("|")));
            }else {
                comments.add((list.get(0).fetchStatus()));
            }
            addresses.add(list.get(0).fetchPunchDate());
            places.add(" In");
            latLngs.add(latlng);


            if (statusBeans.size()!=0){
                for (int i = 0; i < statusBeans.size(); i++) {
                    // Numbering starts at 1: a first status entry whose place is 'Office' is
                    // labelled '#1 - Office', with place '#1'.
                    String statusNameVal = String.valueOf(i + 1);

                    statusValues.add("#" + statusNameVal + " - " + statusBeans.get(i).fetchPhotoUrl());
                    times.add(statusBeans.get(i).fetchLongitude());
                    locations.add(statusBeans.get(i).fetchCheckInTime());
                    places.add("#" + statusNameVal);
                    // Status coordinates come back through fetchCheckOutTime (latitude) and
                    // fetchLatitude (longitude).
                    LatLng statuslatslngs = new LatLng(Double.parseDouble(statusBeans.get(i).fetchCheckOutTime()), Double.parseDouble(statusBeans.get(i).fetchLatitude()));
                    gpsCoordinates.add(statuslatslngs.toString());
                    imageUrls.add(statusBeans.get(i).fetchAddress());
                    turnAroundTimes.add((statusBeans.get(i).fetchStatus()));
                    addresses.add(statusBeans.get(i).fetchCheckInTime());
                    latLngs.add(statuslatslngs);
                    comments.add(statusBeans.get(i).fetchRemarks());

                }
            }
        }

            // Independent of the punch-in branch, so a day with only an out-time still gets a
            // Punch Out row; photoUrl holds the formatted outTime.
            if (list.size()> 0&&list.get(0).fetchPhotoUrl()!=null&&!list.get(0).fetchPhotoUrl().equals("")) {
                statusValues.add("Punch Out");
                times.add(list.get(0).fetchPhotoUrl());
                locations.add(list.get(0).fetchLatitude());
                // The punch-out coordinates come back through fetchLongitude (outLatitude) and
                // fetchAddress (outLongitude).
                LatLng latlngPunchOut = new LatLng(Double.parseDouble(list.get(0).fetchLongitude()), Double.parseDouble(list.get(0).fetchAddress()));
                gpsCoordinates.add(latlngPunchOut.toString());
                imageUrls.add(list.get(0).fetchRemarks());
                turnAroundTimes.add("NA");
                addresses.add(list.get(0).fetchLatitude());
                places.add("Out");
                // Takes everything after the last '|': 'Punchin|Met client|Left early' gives 'Left
                // early'. With no '|', lastIndexOf returns -1, so the start index is 0 and the
                // whole string is used.
                comments.add((list.get(0).fetchStatus().substring(list.get(0).fetchStatus().lastIndexOf("|")+1)));
                latLngs.add(latlngPunchOut);
            }




            statusAdapter=null;
            // A new adapter is made over the same list objects on each rebuild; it receives only
            // the image URLs, row labels and times.
            statusAdapter = new EmployeeStatusAdapter(getActivity(), imageUrls, statusValues, times,
                    getActivity());
            attendanceListView.setAdapter(statusAdapter);
            statusAdapter.notifyDataSetChanged();

            // The click handler reads the lists when a row is tapped, so it sends whatever the
            // latest rebuild left in them.
            attendanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    Intent intent = new Intent(getActivity(), PunchDetails.class);

                    // Only the static Realm row lists are cleared; the parallel lists are still
                    // needed as extras below.
                    punchDetailsList.clear();
                    statusBeanList.clear();


                    // The receiving screen gets the tapped index plus every row, under these extra
                    // names.
                    intent.putExtra("position", position);

                    intent.putStringArrayListExtra("imageURL", imageUrls);
                    intent.putStringArrayListExtra("value", statusValues);
                    intent.putStringArrayListExtra("comment", comments);
                    intent.putStringArrayListExtra("gps", gpsCoordinates);
                    intent.putStringArrayListExtra("address", addresses);
                    intent.putStringArrayListExtra("time", times);
                    intent.putStringArrayListExtra("place", places);
                    intent.putStringArrayListExtra("turnArndTimevalues", turnAroundTimes);

                    // LatLng is Parcelable, so the point list can be sent as a parcelable list
                    // extra.
                    intent.putParcelableArrayListExtra("latlonglist", latLngs);

                    startActivity(intent);
                }
            });

            // Stops the spinner after any rebuild, whether started by a refresh or by the remote
            // fetch.
            refreshLayout.setRefreshing(false);
        }

    /**
     * Returns every stored punch row whose mobileNo field equals this fragment's number and whose
     * punchDate field equals its date. The read is wrapped in a transaction committed before
     * returning, and the realm field is reassigned to the instance used.
     */
    public List<ParsePunchDetails> queryPunchDetails(){
        realm=Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<ParsePunchDetails> results = realm.where(ParsePunchDetails.class)
                .equalTo("mobileNo", mobileNo)
                .equalTo("punchDate", punchDate)
                .findAll();
        realm.commitTransaction();
        return results;
    }
    /**
     * Returns every stored status row matching this fragment's number on mobileNo and its date on
     * statusDate, read inside a transaction committed before returning.
     */
    public List<StatusBean> queryStatusBeans(){
        realm=Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<StatusBean> statusBeans=realm.where(StatusBean.class)
                .equalTo("mobileNo", mobileNo)
                .equalTo("statusDate", punchDate)
                .findAll();
        realm.commitTransaction();
        return statusBeans;
    }
}
