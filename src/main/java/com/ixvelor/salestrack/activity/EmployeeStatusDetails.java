/*
 * Shows one employee's attendance for one day as map markers and a list: a punch-in, numbered
 * status stops, then a punch-out. The mobile number and date come from the intent, and together
 * they are the key for the ParsePunchDetails and StatusBean rows kept in Realm. onCreate shows
 * cached rows when they exist; otherwise loadStatusFromServer deletes that key's rows, fetches the
 * day's JSON and stores it, and pull-to-refresh always takes this server route. Drawing needs both
 * the stored rows and the GoogleMap, so whichever arrives second calls showPunchAndStatusDetails,
 * which fills parallel lists and markers; onMapLoaded then fits the camera to them. Tapping a row
 * hands every parallel list to PunchDetails.
 */
package com.ixvelor.salestrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both map callbacks itself: onMapReady keeps the map and may start drawing, and
 * onMapLoaded frames the drawn points once the map has rendered.
 */
public class EmployeeStatusDetails extends AppCompatActivity implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {


    /**
     * Both lists are static, so they are shared by every instance of this activity and outlive any
     * one of them; clearLists and a row tap empty them.
     */
    static ArrayList<ParsePunchDetails> punchDetailsList = new ArrayList<ParsePunchDetails>();
    static ArrayList<StatusBean> statusBeanList = new ArrayList<StatusBean>();
    ListView listView;
    FrameLayout mapFrame;
    /**
     * These ten lists are parallel: every entry drawn adds exactly one item to each, so index n in
     * any of them describes the nth list row and the nth marker position.
     */
    ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
    ArrayList<String> comments = new ArrayList<String>();
    ArrayList<String> values = new ArrayList<String>();
    ArrayList<String> times = new ArrayList<String>();
    ArrayList<String> descriptions = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> gpsList = new ArrayList<String>();
    ArrayList<String> addressList = new ArrayList<String>();
    ArrayList<String> placeList = new ArrayList<String>();
    ArrayList<String> turnAroundTimeValues = new ArrayList<String>();
    EmployeeStatusAdapter adapter;
    String mobileNo, date, employeeName;
    /**
     * Stays null until a draw finds at least one point; onMapLoaded treats null as nothing to
     * frame.
     */
    LatLngBounds.Builder boundsBuilder;
    LatLngBounds bounds;
    TextView monthNameView;
    TextView dayView;
    AQuery aQuery;
    IconGenerator iconGenerator;
    public GoogleMap googleMap;
    // Set once the day's answer is stored, so that onMapReady can draw an answer that came first.
    boolean answerStored;
    /**
     * Filled by setDateHeader; a date that fails to parse leaves their earlier values, null on the
     * first call.
     */
    String monthName, dayOfMonth;
    SupportMapFragment mapFragment;
    SwipeRefreshLayout swipeRefreshLayout;
    private Realm realm;
    RealmConfiguration realmConfig;

    /**
     * Deletes the cached rows for this mobileNo and date before sending the request, so if the
     * answer is null nothing is stored or drawn and those rows stay deleted. A non-null JSON array
     * is read in two passes: one ParsePunchDetails per element, then one StatusBean per entry of
     * each element's status array.
     */
    private void loadStatusFromServer() {
        deletePunchDetails();
        deleteStatusBeans();
        clearLists();
        // The stored accountIp value is used as the prefix as it is, with no separator added, so
        // it must already end where mobileNo begins; mobileNo and date are inserted without
        // encoding.
        String URL = AppSharedPrefs.getInstance(this).getString(this, "accountIp") + mobileNo + "/" + date + "/getAttenStatusByDate";
        aQuery = new AQuery(this);
        aQuery.ajax(URL, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                if (json != null) {
                    Log.e("statusResponse", json + "");
                    try {
                        // punch values carry over to the next entry when a field is missing
                        String mobile = null, inAddress = null, inLatitude = null, inImage = null, inLongitude = null, inTime = null;
                        String outAddress = null, outImage = null, outLatitude = null, outLongitude = null, outTime = null, comment = null;
                        // Starts at 0, so a first element without statusCount stores 0, and later
                        // elements without it repeat the previous count.
                        int statusCount = 0;

                        // All punch rows of the first pass are written inside this single
                        // transaction and committed together after the loop.
                        realm = Realm.getInstance(realmConfig);
                        realm.beginTransaction();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonobject = json.getJSONObject(i);
                            try {
                                // Each field is read in its own try block and only when present
                                // and not JSON null, so one bad field loses just that value and
                                // never the rest of the element.
                                if (jsonobject.has("mobileNo") && !jsonobject.isNull("mobileNo")) {
                                    mobile = jsonobject.getString("mobileNo");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("statusCount") && !jsonobject.isNull("statusCount")) {
                                    statusCount = jsonobject.getInt("statusCount");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("inLatitude") && !jsonobject.isNull("inLatitude")) {
                                    inLatitude = jsonobject.getString("inLatitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("inLongitude") && !jsonobject.isNull("inLongitude")) {
                                    inLongitude = jsonobject.getString("inLongitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("inAddress") && !jsonobject.isNull("inAddress")) {
                                    inAddress = jsonobject.getString("inAddress");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("inImage") && !jsonobject.isNull("inImage")) {
                                    inImage = jsonobject.getString("inImage");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // A present but unparsable inTime does not clear the carried
                                // value; the exception is only printed.
                                if (jsonobject.has("inTime") && !jsonobject.isNull("inTime")) {
                                    String startTime = jsonobject.getString("inTime");
                                    // The trailing Z is matched as a literal, so the parser is
                                    // set to UTC. The time is written in the device's default
                                    // zone: on a UTC device 14:05:00.000Z becomes "2:05 PM". If
                                    // parsing fails, inTime keeps the value from an earlier element.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date realdate = df.parse(startTime);
                                    SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                                    startTime = formatter.format(realdate);
                                    inTime = startTime;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("outAddress") && !jsonobject.isNull("outAddress")) {
                                    outAddress = jsonobject.getString("outAddress");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("outImage") && !jsonobject.isNull("outImage")) {
                                    outImage = jsonobject.getString("outImage");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("outLatitude") && !jsonobject.isNull("outLatitude")) {
                                    outLatitude = jsonobject.getString("outLatitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jsonobject.has("outLongitude") && !jsonobject.isNull("outLongitude")) {
                                    outLongitude = jsonobject.getString("outLongitude");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Converted exactly like inTime, from a UTC timestamp to an "h:mm
                                // a" string in the device's zone; a failure keeps the previous
                                // element's outTime.
                                if (jsonobject.has("outTime") && !jsonobject.isNull("outTime")) {
                                    String endTime = jsonobject.getString("outTime");
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date realdate = df.parse(endTime);
                                    SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                                    endTime = formatter.format(realdate);
                                    outTime = endTime;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The comment carries over too, so an element without one repeats
                                // the previous element's comment.
                                if (jsonobject.has("comment") && !jsonobject.isNull("comment")) {
                                    comment = jsonobject.getString("comment");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // These rows store the parsed mobile, while getPunchDetails filters on
                            // the activity's mobileNo, so a row is found later only when the two
                            // match.
                            ParsePunchDetails data = realm.createObject(ParsePunchDetails.class);
                            data.setMobileNo(mobile);
                            data.setInAddress(inAddress);
                            data.setOutAddress(outAddress);
                            data.setInImage(inImage);
                            data.setOutImage(outImage);
                            data.setInLatitude(inLatitude);
                            data.setOutLatitude(outLatitude);
                            data.setOutLongitude(outLongitude);
                            data.setInLongitude(inLongitude);
                            data.setStatusCount(statusCount);
                            data.setInTime(inTime);
                            data.setOutTime(outTime);
                            data.setComment(comment);
                            // punchDate is set from the requested date, not from the response,
                            // giving the second half of the lookup key.
                            data.setPunchDate(date);
                            punchDetailsList.add(data);
                        }
                        realm.commitTransaction();
                        // The second pass opens one transaction per element. getJSONArray throws
                        // when an element has no status array; the outer catch then ends
                        // processing, so answerStored stays false and nothing is drawn.
                        for (int k = 0; k < json.length(); k++) {
                            JSONObject punchRecord = json.getJSONObject(k);
                            JSONArray jsonarray = punchRecord.getJSONArray("status");
                            realm = Realm.getInstance(realmConfig);
                            realm.beginTransaction();
                            for (int j = 0; j < jsonarray.length(); j++) {
                                JSONObject jsonObject = jsonarray.getJSONObject(j);
                                // Declared per status entry, so unlike the punch fields nothing
                                // carries over: a missing or unparsable field stays null.
                                String address = null, latitude = null, longitude = null, time = null, image = null;
                                String statusComment = null, place = null, turnArndTime = null;
                                try {
                                    if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                        address = jsonObject.getString("address");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("latitude") && !jsonObject.isNull("latitude")) {
                                        latitude = jsonObject.getString("latitude");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("longitude") && !jsonObject.isNull("longitude")) {
                                        longitude = jsonObject.getString("longitude");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("time") && !jsonObject.isNull("time")) {
                                        String startTime = jsonObject.getString("time");
                                        // Same UTC-to-local "h:mm a" conversion as the punch
                                        // times; on failure this entry's time stays null.
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date realdate = df.parse(startTime);
                                        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                                        startTime = formatter.format(realdate);
                                        time = startTime;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("image") && !jsonObject.isNull("image")) {
                                        image = jsonObject.getString("image");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                                        statusComment = jsonObject.getString("comment");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("place") && !jsonObject.isNull("place")) {
                                        place = jsonObject.getString("place");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("turnArndTime") && !jsonObject.isNull("turnArndTime")) {
                                        turnArndTime = jsonObject.getString("turnArndTime");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                StatusBean statusBean = realm.createObject(StatusBean.class);
                                // Status rows are stamped with the activity's mobileNo, the value
                                // getStatusBeans filters on, not with the parsed one.
                                statusBean.setMobileNo(mobileNo);
                                statusBean.setAddress(address);
                                statusBean.setLatitude(latitude);
                                statusBean.setLongitude(longitude);
                                statusBean.setImage(image);
                                statusBean.setTime(time);
                                statusBean.setTurnArndTime(turnArndTime);
                                statusBean.setPlace(place);
                                statusBean.setComment(statusComment);
                                statusBean.setStatusDate(date);
                                statusBeanList.add(statusBean);
                            }
                            realm.commitTransaction();
                        }
                        // Set only after every transaction has committed. If the map is not ready
                        // yet, onMapReady draws instead.
                        answerStored = true;
                        if (googleMap != null)
                            showPunchAndStatusDetails();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setOnMapLoadedCallback(this);
        // In the cached path nothing is loaded from the server, so this flag is false and drawing
        // is left to the runnable posted in onCreate.
        if (answerStored) {
            try {
                showPunchAndStatusDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a yyyy-MM-dd string. "d" gives the day without a leading zero and "MMM" the short
     * month name in the default locale. The month name is written into dayView and the day number
     * into monthNameView; after a failed parse both show their earlier values, or empty text on
     * the first call.
     */
    public void setDateHeader(String date) {
        SimpleDateFormat dfInp = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dfOut = new SimpleDateFormat("d");
        SimpleDateFormat dfNew = new SimpleDateFormat("MMM");
        Date mDate = null;
        try {
            mDate = dfInp.parse(date);
            dayOfMonth = dfOut.format(mDate);
            monthName = dfNew.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dayView.setText(monthName);
        monthNameView.setText(dayOfMonth);
    }

    @Override
    public void onMapLoaded() {
        if (boundsBuilder != null) {
            bounds = boundsBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 25), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    CameraPosition currentPlace = new CameraPosition.Builder(googleMap.getCameraPosition()).bearing(30.0F).tilt(70.0F).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Empties the two static lists and all the parallel lists so that the next draw starts again
     * at index 0. Markers already added to the map are not removed here.
     */
    public void clearLists() {
        statusBeanList.clear();
        punchDetailsList.clear();
        values.clear();
        times.clear();
        addressList.clear();
        gpsList.clear();
        comments.clear();
        imageUrls.clear();
        placeList.clear();
        descriptions.clear();
        turnAroundTimeValues.clear();
        latLngList.clear();
    }

    /**
     * Removes every cached punch row whose mobileNo and punchDate match this screen's key, inside
     * its own transaction.
     */
    public void deletePunchDetails() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<ParsePunchDetails> data = realm.where(ParsePunchDetails.class).equalTo("mobileNo", mobileNo).equalTo("punchDate", date).findAll();
        data.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Same as deletePunchDetails for status rows, matched on mobileNo and statusDate.
     */
    public void deleteStatusBeans() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<StatusBean> data = realm.where(StatusBean.class).equalTo("mobileNo", mobileNo).equalTo("statusDate", date).findAll();
        data.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Reads the cached rows for this key and uses only the first punch row, even when the server
     * returned several elements. Each entry it adds fills every parallel list once and adds one
     * marker, then it builds the adapter and the bounds for onMapLoaded. Calling it again without
     * clearLists appends a second copy of every entry.
     */
    public void showPunchAndStatusDetails() {
        List<ParsePunchDetails> punchDetails = getPunchDetails();
        List<StatusBean> statusBeans = getStatusBeans();
        // Status stops are added only inside this branch, so when the first punch row has no
        // fetchPunchTime value, neither the punch-in nor any status row is listed.
        if (punchDetails.size() > 0 && (punchDetails.get(0).fetchPunchTime() != null && !punchDetails.get(0).fetchPunchTime().equals(""))) {
            values.add("Punch In");
            turnAroundTimeValues.add("NA");
            times.add(punchDetails.get(0).fetchPunchTime());
            descriptions.add(punchDetails.get(0).fetchPunchDate());
            // The marker position is the fetchEmployeeId value parsed as latitude and the
            // fetchCompanyId value parsed as longitude. parseDouble throws on null or non-numeric
            // text, which ends the method before the adapter is set.
            LatLng latLng = new LatLng(Double.parseDouble(punchDetails.get(0).fetchEmployeeId()),
                    Double.parseDouble(punchDetails.get(0).fetchCompanyId()));
            // gpsList keeps the LatLng text form, lat/lng: (latitude,longitude), not the numbers
            // themselves.
            gpsList.add(latLng.toString());
            imageUrls.add(punchDetails.get(0).fetchPunchType());
            // Only "Punchin|<in comment>|..." is cut; a comment without that form, or none, is kept as it is.
            if (punchDetails.get(0).fetchComment() != null && punchDetails.get(0).fetchComment().contains("Punchin") && punchDetails.get(0).fetchComment().lastIndexOf("|") >= 8) {
                comments.add(punchDetails.get(0).fetchComment().substring(8, punchDetails.get(0).fetchComment().lastIndexOf("|")));
            } else {
                comments.add(punchDetails.get(0).fetchComment());
            }
            addressList.add(punchDetails.get(0).fetchPunchDate());
            placeList.add(" In");
            iconGenerator.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mapicon2));
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(" In"));
            googleMap.addMarker(new MarkerOptions().title(punchDetails.get(0).fetchPunchTime())
                    .snippet(punchDetails.get(0).fetchPunchDate()).position(latLng).icon(markerIcon));
            latLngList.add(latLng);
            if (statusBeans.size() != 0) {
                for (int i = 0; i < statusBeans.size(); i++) {
                    // Rows are numbered from 1: the first status entry is labelled "#1 - "
                    // followed by its place.
                    values.add("#" + (i + 1) + " - " + statusBeans.get(i).fetchPlace());
                    times.add(statusBeans.get(i).fetchLongitude());
                    descriptions.add(statusBeans.get(i).fetchComment());
                    placeList.add("#" + (i + 1));
                    // Built from the fetchCheckOutTime value as latitude and the fetchLatitude
                    // value as longitude; the same parseDouble failure applies.
                    LatLng latLngs = new LatLng(Double.parseDouble(statusBeans.get(i).fetchCheckOutTime()),
                            Double.parseDouble(statusBeans.get(i).fetchLatitude()));
                    gpsList.add(latLngs.toString());
                    imageUrls.add(statusBeans.get(i).fetchAddress());
                    turnAroundTimeValues.add(statusBeans.get(i).fetchStatus());
                    addressList.add(statusBeans.get(i).fetchComment());
                    iconGenerator.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mapicon2));
                    BitmapDescriptor markerIcons = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("#" + (i + 1)));
                    // Uses index i + 1 because placeList[0] is the " In" entry. For i = 0 the list
                    // is [" In", "#1"], so get(1) gives "#1" and the title reads "#1 " followed by
                    // the fetchLongitude value.
                    googleMap.addMarker(new MarkerOptions().position(latLngs).title(placeList.get(i + 1) + " " + statusBeans.get(i).fetchLongitude())
                            .snippet(statusBeans.get(i).fetchComment()).icon(markerIcons));
                    latLngList.add(latLngs);
                    comments.add(statusBeans.get(i).fetchRemarks());
                }
            }
        }
        // Checked on its own, so a punch-out can be listed without a punch-in; in that case it
        // becomes row 0 and no status rows come before it.
        if (punchDetails.size() > 0 && (punchDetails.get(0).fetchPhotoUrl() != null && !punchDetails.get(0).fetchPhotoUrl().equals(""))) {
            values.add("Punch Out");
            times.add(punchDetails.get(0).fetchPhotoUrl());
            descriptions.add(punchDetails.get(0).fetchLatitude());
            // The punch-out position is the fetchLongitude value as latitude and the fetchAddress
            // value as longitude.
            LatLng latLng = new LatLng(Double.parseDouble(punchDetails.get(0).fetchLongitude()),
                    Double.parseDouble(punchDetails.get(0).fetchAddress()));
            gpsList.add(latLng.toString());
            imageUrls.add(punchDetails.get(0).fetchRemarks());
            turnAroundTimeValues.add("NA");
            addressList.add(punchDetails.get(0).fetchLatitude());
            placeList.add("Out");
            // When there is no '|', lastIndexOf gives -1, so the substring starts at 0 and the
            // whole comment is used. A punch without a comment gets none.
            comments.add(punchDetails.get(0).fetchComment() == null ? null : punchDetails.get(0).fetchComment().substring(punchDetails.get(0).fetchComment().lastIndexOf("|") + 1));
            iconGenerator.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mapicon2));
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Out"));
            googleMap.addMarker(new MarkerOptions().title(punchDetails.get(0).fetchPhotoUrl())
                    .snippet(punchDetails.get(0).fetchLatitude()).position(latLng).icon(markerIcon));
            latLngList.add(latLng);
        }

        adapter = null;
        // A new adapter is built on each call over the same list objects. Only imageUrls, values
        // and times are given to it; the other lists are used for the tap intent.
        adapter = new EmployeeStatusAdapter(EmployeeStatusDetails.this, imageUrls, values, times, getApplicationContext());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The builder is replaced only when there is at least one point; with none, boundsBuilder
        // keeps whatever an earlier draw left in it.
        if (latLngList.size() != 0) {
            boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngList.size(); i++) {
                Log.e("show bounds", " " + String.valueOf(latLngList.get(i)));
                boundsBuilder.include(latLngList.get(i));
            }
        }
        // onMapLoaded reads boundsBuilder, so the builder is filled before the callback is
        // registered again here.
        googleMap.setOnMapLoadedCallback(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(EmployeeStatusDetails.this, PunchDetails.class);
                // Only the static lists are cleared on a tap; the parallel lists are kept because
                // they become the intent extras below.
                punchDetailsList.clear();
                statusBeanList.clear();
                // The tapped position is valid in every list passed below, because every entry
                // added one item to each list.
                intent.putExtra("position", i);
                intent.putStringArrayListExtra("imageURL", imageUrls);
                intent.putStringArrayListExtra("value", values);
                intent.putStringArrayListExtra("comment", comments);
                intent.putStringArrayListExtra("gps", gpsList);
                intent.putStringArrayListExtra("address", addressList);
                intent.putStringArrayListExtra("time", times);
                intent.putStringArrayListExtra("place", placeList);
                intent.putStringArrayListExtra("turnArndTimevalues", turnAroundTimeValues);
                // LatLng is Parcelable, so the marker positions can go into the intent as they
                // are.
                intent.putParcelableArrayListExtra("latlonglist", latLngList);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the live RealmResults for this mobileNo and punchDate; it belongs to the Realm
     * instance opened here. The transaction wraps only a read.
     */
    public List<ParsePunchDetails> getPunchDetails() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<ParsePunchDetails> data =
                realm.where(ParsePunchDetails.class).equalTo("mobileNo", mobileNo).equalTo("punchDate", date).findAll();
        realm.commitTransaction();
        return data;
    }

    /**
     * Same query as getPunchDetails for status rows, matched on mobileNo and statusDate.
     */
    public List<StatusBean> getStatusBeans() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<StatusBean> data =
                realm.where(StatusBean.class).equalTo("mobileNo", mobileNo).equalTo("statusDate", date).findAll();
        realm.commitTransaction();
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_details_activity);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Registers this activity as the map callback. The cached path below registers a second
        // callback on the same fragment.
        mapFragment.getMapAsync(this);
        Intent intent = getIntent();
        mobileNo = intent.getStringExtra("mobileNo");
        date = intent.getStringExtra("date");
        employeeName = intent.getStringExtra("name");
        Log.e("employeeDate ", " " + date + "mobileNo " + mobileNo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Realm.init(this);
        // With deleteRealmIfMigrationNeeded, a schema change deletes the whole database instead of
        // migrating it, so the next visit finds no cache and fetches from the server.
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        monthNameView = (TextView) findViewById(R.id.monthname1);
        dayView = (TextView) findViewById(R.id.dayofmonth1);
        setDateHeader(date);
        iconGenerator = new IconGenerator(this);
        // The padding values are given as left, top, right and bottom, in pixels, around each
        // marker's label.
        iconGenerator.setContentPadding(50, 50, 20, 10);
        iconGenerator.setTextAppearance(android.R.style.TextAppearance_Small);
        listView = (ListView) findViewById(R.id.listview_attndetails);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutAttDetails);
        mapFrame = (FrameLayout) findViewById(R.id.frameMaps);
        ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle);
        toggle.setVisibility(View.VISIBLE);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the normal map. Unchecked switches to hybrid and stops any running
                // camera animation, which also cancels the tilt that onMapLoaded chains after the
                // fit.
                if (isChecked) {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        googleMap.stopAnimation();
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after a 10 ms delay. The spinner is turned off before the
                // request starts, so it does not show the request's progress.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // loadStatusFromServer clears the lists again itself, so this call only
                        // empties them a little earlier.
                        clearLists();
                        loadStatusFromServer();
                    }
                }, 10);
            }
        });
        // Any cached punch row for this key means no server request is made on opening; only
        // pull-to-refresh fetches newer data.
        List<ParsePunchDetails> data = getPunchDetails();
        Log.e("show realmDataSize", " " + data.size());
        if (data.size() > 0) {
            // showPunchAndStatusDetails() puts markers on the map, so it is posted once the map is ready.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    EmployeeStatusDetails.this.onMapReady(map);
                    // The draw is posted with a 1 ms delay, so it runs on the main thread after
                    // this callback and the onMapReady call above have finished and the map is
                    // stored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPunchAndStatusDetails();
                        }
                    }, 1);
                }
            });

        } else {
            // Nothing cached for this key: fetch from the server. Drawing then waits until both
            // the answer and the map are available.
            loadStatusFromServer();
        }
    }
}
