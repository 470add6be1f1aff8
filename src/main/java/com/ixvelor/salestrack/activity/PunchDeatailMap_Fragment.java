/*
 * Shows one person's visits for one day on a Google map. onCreateView reads the mobile number,
 * date and name from AppSharedPrefs, asks for the map asynchronously and posts loadPunchData,
 * which fetches a JSON array with AQuery, replaces that number's and date's Realm rows and stores
 * punch rows and status rows. Drawing needs both the stored answer and the ready map, and
 * googleMap and answerStored are the shared flags: whichever of the answer callback and onMapReady
 * runs second calls plotMarkers. plotMarkers reads the rows back from Realm, adds In, numbered and
 * Out markers, fills the parallel marker lists and collects bounds, and onMapLoaded then animates
 * the camera to them.
 */
package com.ixvelor.salestrack.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvelor.salestrack.R;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map callback: onMapReady stores the map and may draw, and onMapLoaded frames
 * whatever bounds plotMarkers has built.
 */
public class PunchDeatailMap_Fragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback{
    public GoogleMap googleMap;
    SupportMapFragment mapFragment;
    View rootView;
    TextView titleView;
    /**
     * Positions of every marker drawn, in the order they were added; plotMarkers builds the camera
     * bounds from this list.
     */
    ArrayList<LatLng> mapPoints = new ArrayList<>();
    /**
     * Static, so all instances of this fragment share these two lists; the answer callback adds
     * the created Realm objects to them and clearLists empties them, while plotMarkers queries
     * Realm instead of reading them.
     */
    static ArrayList<ParsePunchDetails> punchDetailsList = new ArrayList<>();
    static ArrayList<StatusBean> statusBeanList = new ArrayList<>();
    /**
     * These marker lists run in parallel: with the lists empty at the start, index 0 is the In
     * marker, indexes 1 to n are the status markers and the last index is Out, and the same index
     * means the same marker in each list.
     */
    ArrayList<String> markerComments = new ArrayList<>();
    ArrayList<String> markerTitles = new ArrayList<>();
    ArrayList<String> markerTimes = new ArrayList<>();
    ArrayList<String> markerAddresses = new ArrayList<>();
    ArrayList<String> markerImages = new ArrayList<>();
    ArrayList<String> markerCoordinates = new ArrayList<>();
    ArrayList<String> markerSnippets = new ArrayList<>();
    ArrayList<String> markerTypes = new ArrayList<>();
    ArrayList<String> markerTurnAroundTimes = new ArrayList<>();
    String punchName;

    private Realm realm;
    String mobileNo, punchDate;
    RealmConfiguration realmConfig;
    /**
     * Draws each marker as a text bubble ("In", "#n" or "Out") on the mapicon2 drawable.
     */
    IconGenerator iconGenerator;
    AQuery aQuery;

    /**
     * Stays null until plotMarkers has at least one point, and onMapLoaded animates only when it
     * is non-null, so an empty day leaves the camera where it is.
     */
    LatLngBounds.Builder boundsBuilder;
    LatLngBounds bounds;
    // Set once the day's answer is stored, so that onMapReady can draw an answer that came first.
    boolean answerStored;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The number, date and name must be stored under "punch_mob", "punch_date" and
        // "punch_name" before this fragment is created, because the URL, the Realm queries and the
        // title all use them.
        rootView = inflater.inflate(R.layout.punch_map, container, false);

        mobileNo = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "punch_mob");
        punchDate = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "punch_date");
        punchName = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "punch_name");

        Log.e("======", "map=======");

        Log.e("MobileNo", mobileNo);
        Log.e("date", punchDate);
        Log.e("name2", punchName);

        titleView  = (TextView) rootView.findViewById(R.id.tv);
        titleView.setText(punchName + " Visits on " + punchDate);

        // Do any one time setup
        Realm.init(getContext());

        // When the stored schema no longer matches the model classes, the whole Realm file is
        // deleted instead of migrated; each load fetches the day again from the server.
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.innermap1);
        // onMapReady is called later on the main thread, so googleMap stays null until then and
        // every use of it below checks for null or runs after that call.
        mapFragment.getMapAsync(this);

        iconGenerator = new IconGenerator(getActivity());
        int iconPaddingLeft = 50, iconPaddingTop = 50, iconPaddingRight = 50, iconPaddingBottom = 50;
        // Pads the text inside each marker bubble by 50 pixels on every side.
        iconGenerator.setContentPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);
        iconGenerator.setTextAppearance(android.R.style.TextAppearance_Small);

        Log.e("showDate3", " " + punchDate);

        // Switches between the normal and the hybrid map type
        ToggleButton toggleButton = (ToggleButton) rootView.findViewById(R.id.toggle1);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked gives the normal map and unchecked gives hybrid; onMapReady starts in
                // normal. A toggle before the map is ready changes nothing.
                if (isChecked) {
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        googleMap.stopAnimation();
                    }
                }
            }
        });




        // Loading is posted to the main looper and runs after onCreateView has returned the view.
        // clearLists is called again inside loadPunchData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearLists();
                loadPunchData();
            }
        }, 10);
        return rootView;
    }

    /**
     * Rows for this mobile number and date are deleted when the response arrives because each
     * response inserts new objects. Without the deletes, a reload would add duplicates that the
     * queries in plotMarkers would return. If the response array is null, the stored rows stay and
     * nothing is drawn.
     */
    private void loadPunchData() {
        clearLists();

        // The server address from "accountIp" is followed directly by the path, so it must end in
        // a slash; the result has the form <accountIp><mobile>/<date>/getAttenStatusByDate.
        String urlConnect = AppSharedPrefs.getInstance(getActivity()).getString(getActivity(), "accountIp") +
                mobileNo + "/" + punchDate + "/getAttenStatusByDate";

        // For punchIn and punchOut
        aQuery = new AQuery(getContext());
        aQuery.ajax(urlConnect, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray array, AjaxStatus status) {
                if (array != null) {
                    Log.e("jordan", "" + array);
                    // The list tab stores the same day too: its rows are replaced, not added to.
                    deletePunchDetailsForDate();
                    deleteStatusBeansForDate();
                    try {
                        {
                            // Each element of the answer array becomes one ParsePunchDetails row,
                            // all created in this single transaction.
                            realm = Realm.getInstance(realmConfig);
                            realm.beginTransaction();
                            // Defaults to 0 when no element has a "statusCount".
                            int statusCount = 0;
                            // These locals are declared inside the extra block, so in the status
                            // loop after it, mobileNo refers to the fragment's field read from
                            // AppSharedPrefs, not to the value parsed here.
                            String mobileNo = null, inLatitude = null, inLongitude = null, inAddress = null, inImage = null,
                                    inTime = null, outAddress = null, outImage = null, outLatitude = null, outLongitude = null,
                                    outTime = null, comment = null;

                            for (int j = 0; j < array.length(); j++) {
                                // Each field is read in its own try, so one bad or missing field
                                // does not stop the others; has plus isNull skips absent keys and
                                // JSON null alike.
                                JSONObject jsonObject = array.getJSONObject(j);
                                try {
                                    if (jsonObject.has("mobileNo") && !jsonObject.isNull("mobileNo"))
                                        mobileNo = jsonObject.getString("mobileNo");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("statusCount") && !jsonObject.isNull("statusCount"))
                                        statusCount = jsonObject.getInt("statusCount");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("inLatitude") && !jsonObject.isNull("inLatitude"))
                                        inLatitude = jsonObject.getString("inLatitude");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("inLongitude") && !jsonObject.isNull("inLongitude"))
                                        inLongitude = jsonObject.getString("inLongitude");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("inAddress") && !jsonObject.isNull("inAddress"))
                                        inAddress = jsonObject.getString("inAddress");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("inImage") && !jsonObject.isNull("inImage"))
                                        inImage = jsonObject.getString("inImage");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("inTime") && !jsonObject.isNull("inTime")) {

                                        String timeInString = jsonObject.getString("inTime");
                                        // The 'Z' is quoted, so it is matched as a literal letter;
                                        // the parser is set to UTC and the time is printed in the
                                        // device's zone. For example, a time part of
                                        // "T14:05:00.000Z" becomes "7:35 PM" at UTC+05:30. A string
                                        // that does not match the pattern is caught below and
                                        // leaves the earlier value in place.
                                        DateFormat formatterIn =
                                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        formatterIn.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date dateIn = formatterIn.parse(timeInString);

                                        SimpleDateFormat formatterTimeIn = new SimpleDateFormat("h:mm a");
                                        inTime = formatterTimeIn.format(dateIn);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("outAddress") && !jsonObject.isNull("outAddress"))
                                        outAddress = jsonObject.getString("outAddress");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("outImage") && !jsonObject.isNull("outImage"))
                                        outImage = jsonObject.getString("outImage");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("outLatitude") && !jsonObject.isNull("outLatitude"))
                                        outLatitude = jsonObject.getString("outLatitude");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("outLongitude") && !jsonObject.isNull("outLongitude"))
                                        outLongitude = jsonObject.getString("outLongitude");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonObject.has("outTime") && !jsonObject.isNull("outTime")) {

                                        String timeInString = jsonObject.getString("outTime");
                                        DateFormat formatterOut =
                                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        formatterOut.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date dateOut = formatterOut.parse(timeInString);

                                        SimpleDateFormat formatterTimeOut = new SimpleDateFormat("h:mm a");
                                        outTime = formatterTimeOut.format(dateOut);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.has("comment") && !jsonObject.isNull("comment"))
                                        comment = jsonObject.getString("comment");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Fields are stored through the setters below and plotMarkers
                                // reads them back through the matching getters: inAddress through
                                // PunchDate, outAddress through Latitude, inImage through
                                // PunchType, outImage through Remarks, in coordinates through
                                // EmployeeId and CompanyId, out coordinates through Longitude and
                                // Address, inTime through PunchTime and outTime through PhotoUrl.
                                // Changing one side means changing the other.
                                ParsePunchDetails punchDetailsBean = realm.createObject(ParsePunchDetails.class);
                                punchDetailsBean.updateNote(mobileNo);
                                punchDetailsBean.updatePunchDate(inAddress);
                                punchDetailsBean.updateLatitude(outAddress);
                                punchDetailsBean.updatePunchType(inImage);
                                punchDetailsBean.updateRemarks(outImage);
                                punchDetailsBean.updateEmployeeId(inLatitude);
                                punchDetailsBean.updateLongitude(outLatitude);
                                punchDetailsBean.updateAddress(outLongitude);
                                punchDetailsBean.updateCompanyId(inLongitude);
                                punchDetailsBean.updateDistance(statusCount);
                                punchDetailsBean.updatePunchTime(inTime);
                                punchDetailsBean.updatePhotoUrl(outTime);
                                punchDetailsBean.updateStatus(comment);
                                punchDetailsBean.updateDeviceId(punchDate);

                                punchDetailsList.add(punchDetailsBean);
                            }

                            // The punch rows are committed before the status loop opens its own
                            // transactions, so an exception while reading statuses leaves the
                            // punch rows stored.
                            realm.commitTransaction();
                        }

                        // For status
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonObject = array.getJSONObject(j);
                            // getJSONArray throws when an element has no "status" array; the outer
                            // catch then ends the callback before answerStored is set, so nothing
                            // is drawn.
                            JSONArray jsonArray = jsonObject.getJSONArray("status");

                            // Opens one transaction per outer element, covering all of that
                            // element's status entries.
                            realm = Realm.getInstance(realmConfig);
                            realm.beginTransaction();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // Declared inside the loop, so each status entry starts with all
                                // fields null and does not inherit values from the entry before
                                // it.
                                String place = null, turnAroundTime = null, latitude = null, longitude = null, address = null,
                                        time = null, photoUrl = null, remarks = null;

                                try {
                                    if (jsonObject1.has("address") && !jsonObject1.isNull("address"))
                                        address = jsonObject1.getString("address");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonObject1.has("latitude") && !jsonObject1.isNull("latitude"))
                                        latitude = jsonObject1.getString("latitude");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonObject1.has("longitude") && !jsonObject1.isNull("longitude"))
                                        longitude = jsonObject1.getString("longitude");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonObject1.has("time") && !jsonObject1.isNull("time")) {

                                        String timeInString = jsonObject1.getString("time");
                                        DateFormat formatterIn =
                                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        formatterIn.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date dateIn = formatterIn.parse(timeInString);

                                        SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
                                        time = formatterTime.format(dateIn);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject1.has("image") && !jsonObject1.isNull("image"))
                                        photoUrl = jsonObject1.getString("image");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject1.has("comment") && !jsonObject1.isNull("comment"))
                                        remarks = jsonObject1.getString("comment");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonObject1.has("place") && !jsonObject1.isNull("place"))
                                        place = jsonObject1.getString("place");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonObject1.has("turnArndTime") && !jsonObject1.isNull("turnArndTime"))
                                        turnAroundTime = jsonObject1.getString("turnArndTime");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The same getter pairing holds for status rows: address goes
                                // through CheckInTime, latitude through CheckOutTime, longitude
                                // through Latitude, image through Address, time through Longitude,
                                // turn-around time through Status and place through PhotoUrl;
                                // plotMarkers reads them back through those getters.
                                StatusBean statusBean1 = realm.createObject(StatusBean.class);
                                statusBean1.updateUserId(mobileNo);
                                statusBean1.updateCheckInTime(address);
                                statusBean1.updateCheckOutTime(latitude);
                                statusBean1.updateLatitude(longitude);
                                statusBean1.updateAddress(photoUrl);
                                statusBean1.updateLongitude(time);
                                statusBean1.updateStatus(turnAroundTime);
                                statusBean1.updatePhotoUrl(place);
                                statusBean1.updateRemarks(remarks);
                                statusBean1.updateNote(punchDate);
                                statusBeanList.add(statusBean1);
                            }
                            realm.commitTransaction();
                        }
                        // Set only after every transaction has committed, so onMapReady draws only
                        // a complete answer.
                        answerStored = true;
                        // This is the path for a map that was ready first; when the map is not
                        // ready yet, onMapReady draws once it arrives, because answerStored is now
                        // true.
                        if (googleMap != null)
                            plotMarkers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Sets the starting type that the toggle switches away from.
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setBuildingsEnabled(true);
        googleMap.setTrafficEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // plotMarkers registers this callback again after building the bounds.
        googleMap.setOnMapLoadedCallback(this);
        // This is the path for an answer that was stored before the map was ready; a null or
        // non-numeric coordinate makes plotMarkers throw, and the catch stops drawing at that
        // marker.
        if (answerStored) {
            try {
                plotMarkers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the shared static lists and the parallel marker lists so that a reload starts the
     * marker indexes at 0 again.
     */
    public void clearLists() {
        statusBeanList.clear();
        punchDetailsList.clear();
        markerTitles.clear();
        markerTimes.clear();
        markerSnippets.clear();
        markerCoordinates.clear();
        markerComments.clear();
        markerImages.clear();
        markerTypes.clear();
        markerAddresses.clear();
        mapPoints.clear();
    }

    public void deletePunchDetailsForDate() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Removes this number's rows for this date only; rows for other dates or numbers stay.
        realm.where(ParsePunchDetails.class).equalTo("mobileNo", mobileNo).equalTo("punchDate", punchDate).findAll().deleteAllFromRealm();

        realm.commitTransaction();
    }

    public void deleteStatusBeansForDate() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Status rows are matched on "statusDate" where punch rows use "punchDate".
        realm.where(StatusBean.class).equalTo("mobileNo", mobileNo).equalTo("statusDate", punchDate).findAll().deleteAllFromRealm();

        realm.commitTransaction();
    }

    @Override
    public void onMapLoaded() {
        // Builds the bounds from every point plotMarkers included and moves the camera so that all
        // the markers fit, with 120 pixels of padding.
        if(boundsBuilder != null) {
            bounds = boundsBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    CameraPosition oldPos = googleMap.getCameraPosition();
                    // After the fit, keeps the centre and zoom and adds a 30 degree bearing and a
                    // 60 degree tilt for an angled view; a cancelled first animation skips this
                    // step.
                    CameraPosition pos = new CameraPosition.Builder(oldPos).target(googleMap.getCameraPosition().target).bearing(30.0f).tilt(60.0f).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Adds markers and fills the parallel lists in marker order: In, then #1 to #n, then Out.
     * googleMap must already be set by onMapReady: the answer's callback calls this once the map is
     * ready, and onMapReady calls it for an answer that came first. Rows are read back through
     * fresh queries rather than from punchDetailsList and statusBeanList.
     */
    public void plotMarkers() {

        // markerCount and k go up together, so the label count is always k + 1: the first status
        // entry is "#1".
        int markerCount = 0;
        List<ParsePunchDetails> punchDetailsBeanList = queryPunchDetails();
        List<StatusBean> statusBeans = queryStatusBeans();

        // Only the first punch row is used. Status markers are drawn only inside this branch, so a
        // day with no punch-in time shows no numbered markers, even when it has status rows.
        if (punchDetailsBeanList.size() > 0 && (punchDetailsBeanList.get(0).fetchPunchTime() != null && !punchDetailsBeanList.get(0).fetchPunchTime().equals(""))) {
            markerTitles.add("Punch In");
            markerTurnAroundTimes.add("NA");
            markerTimes.add(punchDetailsBeanList.get(0).fetchPunchTime());
            markerAddresses.add(punchDetailsBeanList.get(0).fetchPunchDate());
            // Double.parseDouble throws on a null or non-numeric coordinate; the caller's catch
            // then stops drawing, and the markers already added stay on the map.
            LatLng latLng = new LatLng(Double.parseDouble(punchDetailsBeanList.get(0).fetchEmployeeId()),
                    Double.parseDouble(punchDetailsBeanList.get(0).fetchCompanyId()));

            markerCoordinates.add(latLng.toString());
            markerImages.add(punchDetailsBeanList.get(0).fetchPunchType());

            // When the text contains "Punchin", the In comment is the text from index 8 up to the
            // last "|"; otherwise it is the whole text.
            if(punchDetailsBeanList.get(0).fetchPunchInfo().contains("Punchin"))
                markerComments.add(punchDetailsBeanList.get(0).fetchPunchInfo().substring(8, punchDetailsBeanList.get(0).fetchPunchInfo().lastIndexOf("|")));
            else
                markerComments.add(punchDetailsBeanList.get(0).fetchPunchInfo());
            markerSnippets.add(punchDetailsBeanList.get(0).fetchPunchDate());
            markerTypes.add("In");

            iconGenerator.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.mapicon2));
            BitmapDescriptor markerIcon1 = BitmapDescriptorFactory.fromBitmap(iconGenerator
                    .makeIcon("In"));

            googleMap
                    .addMarker(new MarkerOptions()
                            .title(punchDetailsBeanList.get(0).fetchPunchTime())
                            .snippet(punchDetailsBeanList.get(0).fetchPunchDate())
                            .position(latLng)
                            .icon(markerIcon1));

            mapPoints.add(latLng);

            // Status rows come back in Realm query order, and that order sets their #1 to #n
            // numbering.
            if (statusBeans.size() != 0) {

                for (int k = 0; k < statusBeans.size(); k++, markerCount++) {
                    String count = String.valueOf(markerCount + 1);

                    // Titles use the place, times use the formatted time and addresses use the
                    // address, each read through the getter paired with it when the row was
                    // stored.
                    markerTitles.add("#" + count + " - " + statusBeans.get(k).fetchPhotoUrl());
                    markerTimes.add(statusBeans.get(k).fetchLongitude());
                    markerAddresses.add(statusBeans.get(k).fetchCheckInTime());
                    markerTypes.add("#" + count);
                    LatLng latLng1 = new LatLng(Double.parseDouble(statusBeans.get(k).fetchCheckOutTime()),
                            Double.parseDouble(statusBeans.get(k).fetchLatitude()));
                    markerCoordinates.add(latLng1.toString());
                    markerImages.add(statusBeans.get(k).fetchAddress());
                    markerTurnAroundTimes.add(statusBeans.get(k).fetchStatus());
                    markerSnippets.add(statusBeans.get(k).fetchCheckInTime());

                    iconGenerator.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.mapicon2));
                    BitmapDescriptor markerIcon2 = BitmapDescriptorFactory.fromBitmap(iconGenerator
                            .makeIcon("#" + count));

                    googleMap
                            .addMarker(new MarkerOptions()
                                    .position(latLng1)
                                    .title(markerTypes.get(k + 1) + " " + statusBeans.get(k).fetchLongitude())
                                    .snippet(statusBeans.get(k).fetchCheckInTime())
                                    .icon(markerIcon2));

                    mapPoints.add(latLng1);
                    markerComments.add(statusBeans.get(k).fetchRemarks());

                }
            }
        }
        // The Out marker is drawn whenever an out time exists, whether or not the In branch ran,
        // so the Out entry's index in the parallel lists follows however many markers came before
        // it.
        if (punchDetailsBeanList.size() > 0 && (punchDetailsBeanList.get(0).fetchPhotoUrl() != null && !punchDetailsBeanList.get(0).fetchPhotoUrl().equals(""))) {

            markerTitles.add("Punch Out");

            markerTimes.add(punchDetailsBeanList.get(0).fetchPhotoUrl());
            markerAddresses.add(punchDetailsBeanList.get(0).fetchLatitude());
            // The out coordinates are read through the Longitude and Address getters, matching how
            // the answer callback stored them.
            LatLng latLng3 = new LatLng(Double.parseDouble(punchDetailsBeanList.get(0).fetchLongitude()),
                    Double.parseDouble(punchDetailsBeanList.get(0).fetchAddress()));

            markerCoordinates.add(latLng3.toString());
            markerImages.add(punchDetailsBeanList.get(0).fetchRemarks());
            markerTurnAroundTimes.add("NA");
            markerSnippets.add(punchDetailsBeanList.get(0).fetchLatitude());
            markerTypes.add("Out");


            // Takes the text after the last "|"; with no "|", lastIndexOf gives -1, so the start
            // is 0 and the whole text is kept.
            markerComments.add(punchDetailsBeanList.get(0).fetchPunchInfo().substring(punchDetailsBeanList.get(0).fetchPunchInfo().lastIndexOf("|") + 1));

            iconGenerator.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.mapicon2));
            BitmapDescriptor markerIcon3 = BitmapDescriptorFactory.fromBitmap(iconGenerator
                    .makeIcon("Out"));
            googleMap
                    .addMarker(new MarkerOptions()
                            .position(latLng3)
                            .title(punchDetailsBeanList.get(0).fetchPhotoUrl())
                            .snippet(punchDetailsBeanList.get(0).fetchLatitude())
                            .icon(markerIcon3));

            mapPoints.add(latLng3);
        }
        // Bounds are built only from points actually drawn; with no points boundsBuilder keeps its
        // earlier value, which is null on a first load.
        if(mapPoints.size() != 0) {
            boundsBuilder = new LatLngBounds.Builder();
            for(int l = 0; l < mapPoints.size(); l++) {
                Log.e("show bounds", " " + mapPoints.get(l));
                boundsBuilder.include(mapPoints.get(l));
            }

        }
        // Registers onMapLoaded again now that boundsBuilder exists.
        googleMap.setOnMapLoadedCallback(this);
    }

    public List<ParsePunchDetails> queryPunchDetails() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Returns live RealmResults for this number and date; they stay tied to the Realm instance
        // that ran the query.
        RealmResults<ParsePunchDetails> punchDetails = realm.where(ParsePunchDetails.class).equalTo("mobileNo", mobileNo).
                equalTo("punchDate", punchDate).findAll();
        realm.commitTransaction();
        return punchDetails;
    }

    public List<StatusBean> queryStatusBeans() {
        realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Filters on "statusDate" for the same date that deleteStatusBeansForDate clears.
        RealmResults<StatusBean> statusBeans = realm.where(StatusBean.class).equalTo("mobileNo", mobileNo).
                equalTo("statusDate", punchDate).findAll();

        realm.commitTransaction();
        return statusBeans;
    }
}
