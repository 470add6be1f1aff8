/*
 * Robolectric tests of the admin's screens for one employee. Each test seeds the test server
 * through Api with a company, one employee and that employee's punches and visits. It then writes
 * the employee's fields to prefs, opens the detail activity and checks its tabs, map markers, day
 * lists, the older visits screens and the profile form. employee() sets companyId and empId, which
 * punch, stop and openProfile then read, so employee() has to run first in a test. Two shadows
 * replace the geocoder and slow the map down. Holding the server's LOCK holds back its answers, so
 * a test can make an answer arrive before the map is ready.
 */
package com.ixvelor.salestrack;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixvelor.salestrack.activity.EmployeeDetail_Tab_Activity;
import com.ixvelor.salestrack.activity.EmployeeProfileInCmp_Fragment;
import com.ixvelor.salestrack.activity.EmployeePunch_Detail_Activity;
import com.ixvelor.salestrack.activity.EmployeeStatusDetails;
import com.ixvelor.salestrack.activity.EmployeeStatus_Fragment;
import com.ixvelor.salestrack.activity.EmployeeVisitsByDate;
import com.ixvelor.salestrack.activity.EmployeeVisits_Fragment;
import com.ixvelor.salestrack.activity.ImageViewDisplay;
import com.ixvelor.salestrack.activity.MapActivity;
import com.ixvelor.salestrack.activity.PunchDeatailMap_Fragment;
import com.ixvelor.salestrack.activity.PunchDetails;
import com.ixvelor.salestrack.activity.PunchDetails_Fragment;
import com.ixvelor.salestrack.adapter.RecentVisitAdapter;
import com.ixvelor.salestrack.data.ParsePunchDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One employee seen by the admin (detail tabs, last location, visits by date, editing). */
public class DetailTest extends AppTestCase {
    /**
     * The employee's mobile number, used both as a form value and as the path key for getEmpDetail
     * and getAttenStatusByDate.
     */
    static final String MOBILE = "9876543210";
    /**
     * Both stay null until employee() runs; punch and stop send them with every post.
     */
    String companyId, empId;

    /** The device's geocoder knows the street at any position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * The coordinates and maxResults are ignored, so every reverse lookup gives back the same
         * one-line list, and the status marker's snippet can be checked exactly.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            // Index 0 is the only address line set, so callers that read getAddressLine(0) get
            // this street.
            address.setAddressLine(0, "7 Market Rd");
            return Collections.singletonList(address);
        }
    }

    /** A map that Play services hands over only 200 ms after it is asked for. */
    @Implements(SupportMapFragment.class)
    public static class LateMap {
        /**
         * Robolectric injects the fragment being shadowed, so the shadow can reach its private map
         * field.
         */
        @RealObject
        SupportMapFragment fragment;

        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) throws Exception {
            // The tests that use this shadow instrument the maps package, so the fragment's
            // private field holds a GoogleMap, and the callback receives that object.
            Field map = SupportMapFragment.class.getDeclaredField("map");
            map.setAccessible(true);
            final GoogleMap late = (GoogleMap) map.get(fragment);
            // The post goes on the main looper, so onMapReady runs only once the test has idled at
            // least 200 ms. The tests that use this shadow idle 500 ms before they look at the
            // map.
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onMapReady(late), 200);
        }
    }

    /** A server time ("...Z", UTC) as the device shows it: "h:mm a" in the device's zone. */
    private static String local(String utcTime) {
        // SimpleDateFormat with no zone set uses the JVM default, so a test that sets the default
        // zone first gets that zone's clock time. With a default five and a half hours ahead of
        // UTC, 03:35 UTC formats as "9:05 AM".
        return new SimpleDateFormat("h:mm a").format(Date.from(Instant.parse(utcTime)));
    }

    /** A company with credit and one employee; returns the employee's getEmployeeList row. */
    private JSONObject employee() throws Exception {
        companyId = Api.company("boss@acme.test");
        // The plan is set before the employee is added.
        StubServer.setCompanyPlan(companyId, 10, "Premium");
        Api.employee(companyId, MOBILE, "Ravi Kumar");
        // The company has only the one employee, so row 0 is that employee; its server-assigned
        // empId is kept for the later posts.
        JSONObject e = Api.get(companyId + "/getEmployeeList").getJSONObject(0);
        empId = e.getString("empId");
        return e;
    }

    /** punchIn / punchOut as LandingFragment sends them. */
    private void punch(String io, String lat, String lng, String address) throws Exception {
        // Every field name is built from the io prefix: "in" gives inLatitude, inTime, inImage and
        // so on, and any other value, as "out", posts punchOut with fields named by that prefix.
        // The time string sent is fixed, but the tests that check times read inTime and outTime
        // back from the server as ISO instants.
        Api.post(io.equals("in") ? "punchIn" : "punchOut", "empId", empId, "mobileNo", MOBILE, io + "Latitude", lat,
                io + "Longitude", lng, io + "Time", "09:05:30 AM", io + "Image", io + ".jpg", "companyId", companyId,
                io + "Address", address, "employeeName", "Ravi Kumar", io + "Comment", io + " note");
    }

    /** setStatus (a visit) as LandingFragment sends it. */
    private void stop(String place, String lat, String lng, String address) throws Exception {
        // The image name place + ".jpg" and the comment "met " + place are what the detail page
        // and the photo URL are later checked against.
        Api.post("setStatus", "empId", empId, "place", place, "mobileNo", MOBILE, "latitude", lat, "longitude", lng,
                "image", place + ".jpg", "companyId", companyId, "address", address, "employeeName", "Ravi Kumar",
                "comment", "met " + place);
    }

    /** Opens the employee as the list's row does: its fields under the Emp_* prefs. */
    private EmployeeDetail_Tab_Activity openEmployee(JSONObject e) {
        // Each pair maps a pref key to a field of the getEmployeeList row.
        String[][] keys = {{"Emp_id", "empId"}, {"Emp_mobno", "mobileNo"}, {"Emp_address", "address"},
                {"Emp_name", "employeeName"}, {"Emp_department", "department"}, {"Emp_designation", "designation"},
                {"Emp_email", "email"}, {"Emp_imei", "imeiNo"}, {"Emp_deviceInfo", "deviceInfo"},
                {"Emp_createdDate", "createdDate"}, {"Emp_password", "password"}, {"Emp_status", "empStatus"}};
        // optString gives an empty string for a field the row lacks, so every Emp_* pref is
        // written and no value from an earlier test is left in place.
        for (String[] k : keys) pref(k[0], e.optString(k[1]));
        // setup() drives the activity through create, start and resume, so the tab fragments are
        // added by the time it returns.
        return Robolectric.buildActivity(EmployeeDetail_Tab_Activity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        // Only the fragments added to the activity's own manager are searched, and the first one
        // of the type wins. Child fragments, such as the inner map fragments, are not among them.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        // The id must name a TextView or one of its subclasses; any other view throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows a list shows, each as the text of one of its views. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built fresh through the adapter with no view to recycle, so even rows that
        // are off screen are read. A list with no adapter yet gives an empty list, which lets
        // waitFor conditions keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        return texts;
    }

    private static List<String> markers(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // A map that is not ready yet (null) gives no titles, so count conditions just keep
        // waiting. A marker with no snippet shows up as "title @ null".
        if (map != null) for (Marker m : map.getMarkers()) titles.add(m.getTitle() + " @ " + m.getSnippet());
        return titles;
    }

    /** Held, it keeps the stand-in server from answering: a slow network. */
    private static Object serverLock() throws Exception {
        // The field is static, so get(null) reads it. Callers hold it in a synchronized block,
        // which releases it when the block ends, even on an exception.
        Field lock = StubServer.class.getDeclaredField("LOCK");
        lock.setAccessible(true);
        return lock.get(null);
    }

    /** Taps the visit date in row 0 and waits until the list tab shows rows and the map tab its markers. */
    /** The visits tab's list of dates, once it shows the one date. */
    private ListView visitDates(EmployeeDetail_Tab_Activity detail) throws Exception {
        ListView dates = page(detail, EmployeeVisits_Fragment.class).getView().findViewById(R.id.listview_attn);
        // Callers seed punches on a single day, so exactly one date row means the tab's answer has
        // arrived.
        waitFor("the visit dates", () -> dates.getAdapter() != null && dates.getAdapter().getCount() == 1);
        return dates;
    }

    private EmployeePunch_Detail_Activity openDay(EmployeeDetail_Tab_Activity detail, final int markers) throws Exception {
        ListView dates = visitDates(detail);
        EmployeePunch_Detail_Activity day;
        // Clicking while the lock is held means the day's list tab and map tab each send their
        // request before either gets an answer.
        synchronized (serverLock()) { // both tabs ask before the server answers, as over a real network
            dates.performItemClick(null, 0, 0);
            day = next(detail, EmployeePunch_Detail_Activity.class);
            // Idling inside the lock lets both fragments of the new activity start their fetches
            // while the server is still held back.
            idleFor(10);
        }
        PunchDeatailMap_Fragment map = page(day, PunchDeatailMap_Fragment.class);
        // Both parts are needed: the list can fill before the map is ready, and googleMap may
        // still be null, which markers() treats as no markers. Example: a punch in, two stops and
        // a punch out give four markers.
        waitFor("both tabs", () -> !dayRows(day).isEmpty() && markers(map.googleMap).size() == markers);
        // Lets the work still posted after the last marker finish, so callers' assertions see
        // settled views.
        idleFor(100);
        return day;
    }

    private static List<String> dayRows(EmployeePunch_Detail_Activity day) {
        // Reads the label of each row, such as "Punch In" or "#1 - Shop", from the day's list tab.
        return rows(page(day, PunchDetails_Fragment.class).getView().findViewById(R.id.listview_attndetails), R.id.txtItemAttendance);
    }

    @Test
    public void detailShowsThreeIconTabsForTheEmployeeFromThePrefs() throws Exception {
        EmployeeDetail_Tab_Activity detail = openEmployee(employee());
        TabLayout tabs = detail.findViewById(R.id.tablayout1);
        // The icons are compared by the resource each drawable was created from, not by their
        // bitmaps.
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList(R.drawable.track_emp, R.drawable.svisit, R.drawable.scmp_profile), icons(tabs));
        ((ViewPager) detail.findViewById(R.id.viewpager1)).setCurrentItem(1);
        // Selecting page 1 swaps the first two tabs' icon resources and leaves the third one
        // alone.
        assertEquals(Arrays.asList(R.drawable.strack_emp, R.drawable.visit, R.drawable.scmp_profile), icons(tabs));

        View status = page(detail, EmployeeStatus_Fragment.class).getView();
        View profile = page(detail, EmployeeProfileInCmp_Fragment.class).getView();
        // The profile and status pages fill in from server answers, so the test waits for both
        // before reading the visits title.
        waitFor("the pages' answers", () -> text(profile, R.id.txtPhone_no).equals(MOBILE)
                && text(status, R.id.tv).equals("Ravi Kumar's Location"));
        assertEquals("Ravi Kumar's Visits", text(page(detail, EmployeeVisits_Fragment.class).getView(), R.id.tv));
        assertEquals("Ravi Kumar's profile", text(profile, R.id.tv));
    }

    private static List<Integer> icons(TabLayout tabs) {
        List<Integer> ids = new ArrayList<>();
        // shadowOf on a drawable exposes the resource id it was loaded from, which identifies each
        // icon.
        for (int i = 0; i < tabs.getTabCount(); i++) ids.add(shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        return ids;
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void lastLocationIsAMarkerWithTheCameraOnItAndAMapTypeToggle() throws Exception {
        JSONObject e = employee();
        // The punch in gives the employee a last known position; the address sent is not what the
        // marker shows, because the snippet comes from the geocoder shadow.
        punch("in", "22.70", "75.80", "1 Start St");
        EmployeeStatus_Fragment status = page(openEmployee(e), EmployeeStatus_Fragment.class);
        // The tilt of 60 shows the camera has been moved as well, so the camera assertion below
        // does not run before the move.
        waitFor("the marker", () -> markers(status.map).size() == 1 && status.map.getCameraPosition().tilt == 60);
        Marker marker = status.map.getMarkers().get(0);
        assertEquals(new LatLng(22.70, 75.80), marker.getPosition());
        // The pattern is the name, two spaces, then an hour of one or two digits with AM or PM;
        // the exact time depends on the zone and is checked in the next test.
        assertTrue(marker.getTitle(), marker.getTitle().matches("Ravi Kumar  \\d{1,2}:\\d\\d [AP]M"));
        assertEquals("7 Market Rd", marker.getSnippet());
        assertTrue(marker.isInfoWindowShown() && marker.getOptions().getIcon().getBitmap() != null);
        assertEquals(marker.getPosition(), status.map.getCameraPosition().target);

        View toggle = status.getView().findViewById(R.id.toggle1);
        // Each click flips the map type, so two clicks bring it back to normal.
        toggle.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, status.map.getMapType());
        toggle.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, status.map.getMapType());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void lastLocationTimeIsTheServersUtcTimeInTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide; it is restored in finally so the later tests keep their
        // zone even if this one fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            JSONObject e = employee();
            punch("in", "22.70", "75.80", "1 Start St");
            EmployeeStatus_Fragment status = page(openEmployee(e), EmployeeStatus_Fragment.class);
            waitFor("the marker", () -> markers(status.map).size() == 1);
            // The marker's time is getEmpDetail's updatedTime, a UTC instant, shown in the device
            // zone that was set above.
            assertEquals("Ravi Kumar  " + local(detailOf("updatedTime")), status.map.getMarkers().get(0).getTitle());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void noKnownPositionShowsTheNoLocationMarker() throws Exception {
        // With no punch the employee has no position, yet one marker is still placed, and it
        // carries the message as its title.
        EmployeeStatus_Fragment status = page(openEmployee(employee()), EmployeeStatus_Fragment.class);
        waitFor("the marker", () -> markers(status.map).size() == 1);
        assertEquals("No Location Details are available for Ravi Kumar", status.map.getMarkers().get(0).getTitle());
    }

    @Test
    public void markerShowsWhenTheAnswerComesBeforeTheMap() throws Exception {
        JSONObject e = employee();
        punch("in", "22.70", "75.80", "1 Start St");
        EmployeeStatus_Fragment status;
        synchronized (serverLock()) { // a map that comes late: taken back before the server may answer,
            status = page(openEmployee(e), EmployeeStatus_Fragment.class);
            // Clearing the map before the lock is released makes the server's answer arrive while
            // the fragment has no map.
            status.map = null;
        }
        waitFor("the answer", () -> text(status.getView(), R.id.tv).equals("Ravi Kumar's Location"));
        // and handed over once the answer is in
        ((SupportMapFragment) status.getChildFragmentManager().findFragmentById(R.id.innermap1)).getMapAsync(status);
        waitFor("the marker", () -> markers(status.map).size() == 1);
        assertEquals(new LatLng(22.70, 75.80), status.map.getMarkers().get(0).getPosition());
    }

    @Test
    public void visitDateOpensTheDayAsListAndMapThenAStopInDetail() throws Exception {
        JSONObject e = employee();
        punch("in", "22.70", "75.80", "1 Start St");
        stop("Shop", "22.71", "75.81", "5 Shop Rd");
        stop("Depot", "22.72", "75.82", "9 Depot Ln");
        punch("out", "22.73", "75.83", "3 End St");
        EmployeeDetail_Tab_Activity detail = openEmployee(e);
        ListView dates = page(detail, EmployeeVisits_Fragment.class).getView().findViewById(R.id.listview_attn);
        // The count covers the two stops only; the punch in and the punch out are not counted as
        // visits.
        waitFor("the visit dates", () -> rows(dates, R.id.txtTotalCount).equals(Collections.singletonList("Total visits: 2")));

        // Four markers: the punch in, the two stops and the punch out.
        EmployeePunch_Detail_Activity day = openDay(detail, 4);
        assertEquals(Arrays.asList("Punch In", "#1 - Shop", "#2 - Depot", "Punch Out"), dayRows(day));
        List<String> markers = markers(page(day, PunchDeatailMap_Fragment.class).googleMap);
        // Stop markers are titled "#n " plus their time, while the punch markers are checked only
        // by the address in their snippet.
        assertTrue(markers.toString(), markers.get(0).endsWith(" @ 1 Start St") && markers.get(1).startsWith("#1 ")
                && markers.get(1).endsWith(" @ 5 Shop Rd") && markers.get(2).startsWith("#2 ")
                && markers.get(2).endsWith(" @ 9 Depot Ln") && markers.get(3).endsWith(" @ 3 End St"));

        ListView list = page(day, PunchDetails_Fragment.class).getView().findViewById(R.id.listview_attndetails);
        // Position 1 is Shop, because row 0 is the punch in.
        list.performItemClick(null, 1, 1);
        PunchDetails details = next(day, PunchDetails.class);
        View shop = stopPage(details, 1);
        assertEquals("5 Shop Rd", text(shop, R.id.txtAddress_Punch));
        assertEquals("met Shop", text(shop, R.id.txt_comment));
        assertEquals("Lat,Lng - 22.71 , 75.81", text(shop, R.id.txtGps_Punch));
        assertEquals("0 hrs 00 mins", text(shop, R.id.txtTurnAround_Punch));
        // The detail page's time must match what the day's list shows for the same row, read here
        // from a fresh row view.
        assertEquals(text(list.getAdapter().getView(1, null, list), R.id.txtItemTime), text(shop, R.id.txtTime_Punch));

        shop.findViewById(R.id.imageViewPunch).performClick();
        ImageViewDisplay photo = next(details, ImageViewDisplay.class);
        // The photo URL is accountIp, then "getimage/", then the image name that stop() sent.
        assertEquals(pref("accountIp") + "getimage/Shop.jpg", photo.getIntent().getStringExtra("strUrl"));
        shop.findViewById(R.id.framgotomap).performClick();
        MapActivity map = next(details, MapActivity.class);
        waitFor("the map", () -> markers(map.googleMap).size() == 4);
        // This map titles every point with its address and gives it no snippet, hence "@ null".
        assertEquals(Arrays.asList("1 Start St @ null", "5 Shop Rd @ null", "9 Depot Ln @ null", "3 End St @ null"),
                markers(map.googleMap));
        // The idle gives the camera time to settle; it ends on Shop, the stop whose details were
        // open.
        idleFor(3000);
        assertEquals(new LatLng(22.71, 75.81), map.googleMap.getCameraPosition().target);
    }

    /** A refresh that cannot reach the server keeps the stored visit dates, stops waiting and says so. */
    @Test
    public void failedRefreshKeepsTheVisitDatesAndStopsWaiting() throws Exception {
        JSONObject e = employee();
        punch("in", "22.70", "75.80", "1 Start St");
        EmployeeVisits_Fragment visits = page(openEmployee(e), EmployeeVisits_Fragment.class);
        ListView dates = visits.getView().findViewById(R.id.listview_attn);
        waitFor("the visit dates", () -> rows(dates, R.id.txtTotalCount).size() == 1);

        // No server answers on this address, so the next request fails.
        pref("accountIp", "http://127.0.0.1:9/");
        SwipeRefreshLayout swipe = visits.getView().findViewById(R.id.swipeRefreshLayoutAttByDate);
        pull(swipe);
        // Gives the refresh time to send its request before the test waits for the failure toast.
        idleFor(10);
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The date row shown before the failed refresh is still there.
        assertEquals(1, rows(dates, R.id.txtTotalCount).size());
        // Both the swipe spinner and the progress dialog must be gone after the failure.
        assertFalse(swipe.isRefreshing() || ShadowDialog.getLatestDialog().isShowing());
    }

    /** The server's times are UTC; the day's list and map show them in the device's zone. */
    @Test
    public void dayShowsTheServersUtcTimesInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            JSONObject e = employee();
            punch("in", "22.70", "75.80", "1 Start St");
            stop("Shop", "22.71", "75.81", "5 Shop Rd");
            punch("out", "22.73", "75.83", "3 End St");
            EmployeePunch_Detail_Activity day = openDay(openEmployee(e), 3);

            // Fetches the same day straight from the server, using the punch_date pref that
            // opening the day left behind.
            JSONObject answer = Api.get(MOBILE + "/" + pref("punch_date") + "/getAttenStatusByDate").getJSONObject(0);
            SimpleDateFormat local = new SimpleDateFormat("h:mm a");
            // Each server instant is formatted in the zone set above; these strings are what both
            // tabs must show.
            String in = local.format(Date.from(Instant.parse(answer.getString("inTime"))));
            String shop = local.format(Date.from(Instant.parse(answer.getJSONArray("status").getJSONObject(0).getString("time"))));
            String out = local.format(Date.from(Instant.parse(answer.getString("outTime"))));
            ListView list = page(day, PunchDetails_Fragment.class).getView().findViewById(R.id.listview_attndetails);
            assertEquals(Arrays.asList(in, shop, out), rows(list, R.id.txtItemTime));
            List<String> titles = new ArrayList<>();
            for (Marker m : page(day, PunchDeatailMap_Fragment.class).googleMap.getMarkers()) titles.add(m.getTitle());
            // The map titles the punches with the bare time and the stop with "#1 " before its
            // time.
            assertEquals(Arrays.asList(in, "#1 " + shop, out), titles);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A day map that becomes ready only after its answer came still shows every marker. */
    @Test
    public void dayMapShowsItsMarkersWhenTheAnswerComesBeforeTheMap() throws Exception {
        JSONObject e = employee();
        punch("in", "22.70", "75.80", "1 Start St");
        stop("Shop", "22.71", "75.81", "5 Shop Rd");
        EmployeeDetail_Tab_Activity detail = openEmployee(e);
        ListView dates = visitDates(detail);
        PunchDeatailMap_Fragment map;
        synchronized (serverLock()) { // a map that comes late: taken back before the server may answer,
            dates.performItemClick(null, 0, 0);
            map = page(next(detail, EmployeePunch_Detail_Activity.class), PunchDeatailMap_Fragment.class);
            idleFor(10);
            // Clearing the map inside the lock means the answer, when it comes, finds no map to
            // draw on.
            map.googleMap = null;
        }
        // punchDetailsList is static (read with get(null)); once it is non-empty, the map tab has
        // stored its answer.
        Field stored = PunchDeatailMap_Fragment.class.getDeclaredField("punchDetailsList");
        stored.setAccessible(true);
        waitFor("the map tab's answer", () -> !((List<?>) stored.get(null)).isEmpty());
        // and handed over once the answer is in
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.innermap1)).getMapAsync(map);
        // Two markers, because this day has a punch in and one stop but no punch out.
        waitFor("the markers", () -> markers(map.googleMap).size() == 2);
        assertEquals(Arrays.asList(new LatLng(22.70, 75.80), new LatLng(22.71, 75.81)),
                Arrays.asList(map.googleMap.getMarkers().get(0).getPosition(), map.googleMap.getMarkers().get(1).getPosition()));
    }

    /** PunchDetails' page at the given position, which must be the one shown. */
    private static View stopPage(PunchDetails details, int position) {
        ViewPager pager = details.findViewById(R.id.viewPagerPunch);
        // The pager must open at the row the user tapped.
        assertEquals(position, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager keeps the neighbouring pages as children too, so the page shown is the one
            // whose left edge equals the pager's scroll offset.
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void dayWithoutPunchOutThenOpenedAgainAfterMoreVisitsShowsEachPointOnce() throws Exception {
        JSONObject e = employee();
        punch("in", "22.70", "75.80", "1 Start St");
        stop("Shop", "22.71", "75.81", "5 Shop Rd");
        EmployeeDetail_Tab_Activity detail = openEmployee(e);
        EmployeePunch_Detail_Activity day = openDay(detail, 2);
        // Only the punch in and Shop exist when the day is first opened.
        assertEquals(Arrays.asList("Punch In", "#1 - Shop"), dayRows(day));

        stop("Depot", "22.72", "75.82", "9 Depot Ln");
        punch("out", "22.73", "75.83", "3 End St");
        EmployeeVisits_Fragment visits = page(detail, EmployeeVisits_Fragment.class);
        // Pulls the dates tab so its count picks up the Depot stop added after the first visit.
        pull(visits.getView().findViewById(R.id.swipeRefreshLayoutAttByDate));
        idleFor(10);
        ListView dates = visits.getView().findViewById(R.id.listview_attn);
        waitFor("the new count", () -> rows(dates, R.id.txtTotalCount).equals(Collections.singletonList("Total visits: 2")));

        // The list tab shows what it stored, the map tab fetches the day again; a pull rebuilds the list.
        day = openDay(detail, 4);
        PunchDetails_Fragment list = page(day, PunchDetails_Fragment.class);
        pull(list.getView().findViewById(R.id.swipeRefreshLayoutAttDetails));
        idleFor(100);
        // After the pull, each of the four points appears once and in order, with none left over
        // from the first load.
        assertEquals(Arrays.asList("Punch In", "#1 - Shop", "#2 - Depot", "Punch Out"), dayRows(day));

        ((ListView) list.getView().findViewById(R.id.listview_attndetails)).performItemClick(null, 3, 3);
        PunchDetails details = next(day, PunchDetails.class);
        View out = stopPage(details, 3);
        assertEquals("3 End St", text(out, R.id.txtAddress_Punch));
        assertEquals("Lat,Lng - 22.73 , 75.83", text(out, R.id.txtGps_Punch));
        // The punch out page shows NA as its turnaround.
        assertEquals("NA", text(out, R.id.txtTurnAround_Punch));
        // The detail screen is given every point of the day, in order, as the latlonglist extra.
        ArrayList<LatLng> points = details.getIntent().getParcelableArrayListExtra("latlonglist");
        assertEquals(Arrays.asList(new LatLng(22.70, 75.80), new LatLng(22.71, 75.81), new LatLng(22.72, 75.82),
                new LatLng(22.73, 75.83)), points);
    }

    /** Without a network a day that was never stored says so and stops its spinner; one that was stored keeps it. */
    @Test
    public void dayWithoutANetworkSaysSoOrKeepsWhatItStored() throws Exception {
        JSONObject e = employee();
        punch("in", "22.70", "75.80", "1 Start St");
        stop("Shop", "22.71", "75.81", "5 Shop Rd");
        EmployeeDetail_Tab_Activity detail = openEmployee(e);
        ListView dates = visitDates(detail);

        pref("accountIp", "http://127.0.0.1:9/");
        // The day was never stored, so this failed fetch leaves the list with nothing to show.
        dates.performItemClick(null, 0, 0);
        EmployeePunch_Detail_Activity day = next(detail, EmployeePunch_Detail_Activity.class);
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        SwipeRefreshLayout swipe = page(day, PunchDetails_Fragment.class).getView().findViewById(R.id.swipeRefreshLayoutAttDetails);
        swipe.setRefreshing(true); // as the user's pull does
        pull(swipe);
        // The spinner must stop even though no rows came.
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        assertTrue(dayRows(day).isEmpty());

        // Puts back the resource URL so the day can be fetched and stored this time.
        pref("accountIp", context.getString(R.string.accountIp_url));
        openDay(detail, 2);
        pref("accountIp", "http://127.0.0.1:9/");
        dates.performItemClick(null, 0, 0);
        EmployeePunch_Detail_Activity again = next(detail, EmployeePunch_Detail_Activity.class);
        idleFor(100); // the map tab has begun its fetch
        SwipeRefreshLayout swipeAgain = page(again, PunchDetails_Fragment.class).getView().findViewById(R.id.swipeRefreshLayoutAttDetails);
        swipeAgain.setRefreshing(true);
        // The refresh fails, yet the rows stored by the last successful open remain and the
        // spinner stops.
        pull(swipeAgain);
        idleFor(100);
        assertEquals(Arrays.asList("Punch In", "#1 - Shop"), dayRows(again));
        assertFalse(swipeAgain.isRefreshing());
    }

    /** The older visits list, started with the extras its callers send. */
    private EmployeeVisitsByDate openVisitsByDate() {
        // Only the name and the mobile number are passed.
        Intent intent = new Intent(context, EmployeeVisitsByDate.class).putExtra("name", "Ravi Kumar").putExtra("mobileNo", MOBILE);
        return Robolectric.buildActivity(EmployeeVisitsByDate.class, intent).setup().get();
    }

    /** The older day screen, its map slow to come: the day's answer is listed and marked once the map is ready. */
    @Test
    @Config(shadows = LateMap.class, instrumentedPackages = "com.google.android.gms.maps")
    public void olderVisitsListOpensTheDayWithItsTimesInTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            employee();
            punch("in", "22.70", "75.80", "1 Start St");
            stop("Shop", "22.71", "75.81", "5 Shop Rd");
            punch("out", "22.73", "75.83", "3 End St");
            EmployeeVisitsByDate visits = openVisitsByDate();
            ListView dates = visits.findViewById(R.id.listview_attn);
            // One date with one stop gives "Total visits: 1".
            waitFor("the visit dates", () -> rows(dates, R.id.txtTotalCount).equals(Collections.singletonList("Total visits: 1")));
            dates.performItemClick(null, 0, 0);
            EmployeeStatusDetails day = next(visits, EmployeeStatusDetails.class);
            // The default configuration, so this reads the same Realm file the screen writes to.
            Realm realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
            // A ParsePunchDetails row for this mobile number means the day's answer has been
            // received and stored.
            waitFor("the day's answer", () -> realm.where(ParsePunchDetails.class).equalTo("mobileNo", MOBILE).findAll().size() > 0);
            idleFor(500); // then the map
            ListView list = day.findViewById(R.id.listview_attndetails);
            waitFor("the day", () -> rows(list, R.id.txtItemAttendance).size() == 3);
            assertEquals(Arrays.asList("Punch In", "#1 - Shop", "Punch Out"), rows(list, R.id.txtItemAttendance));
            // The same day is fetched using the date extra that the list row passed to the day
            // screen.
            JSONObject served = Api.get(MOBILE + "/" + day.getIntent().getStringExtra("date") + "/getAttenStatusByDate").getJSONObject(0);
            assertEquals(Arrays.asList(local(served.getString("inTime")),
                    local(served.getJSONArray("status").getJSONObject(0).getString("time")), local(served.getString("outTime"))),
                    rows(list, R.id.txtItemTime));
            // Three markers once the late map is ready: the punch in, the stop and the punch out.
            assertEquals(3, markers(day.googleMap).size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void olderVisitsListClosesItsWaitWhenARefreshFails() throws Exception {
        employee();
        punch("in", "22.70", "75.80", "1 Start St");
        EmployeeVisitsByDate visits = openVisitsByDate();
        Dialog opening = ShadowDialog.getLatestDialog();
        // A non-null token means the dialog is attached to the activity's window.
        assertNotNull(opening.getWindow().getAttributes().token); // a window the device lets it show in
        ListView dates = visits.findViewById(R.id.listview_attn);
        // A punch in alone gives a date row with zero visits.
        waitFor("the visit dates", () -> rows(dates, R.id.txtTotalCount).equals(Collections.singletonList("Total visits: 0")));

        pref("accountIp", "http://127.0.0.1:9/");
        SwipeRefreshLayout swipe = visits.findViewById(R.id.swipeRefreshLayoutAttByDate);
        pull(swipe);
        idleFor(10);
        Dialog wait = ShadowDialog.getLatestDialog();
        // The refresh opens a second wait dialog, which must also have a window to show in.
        assertTrue(wait != opening && wait.getWindow().getAttributes().token != null);
        // After the failure, the wait dialog must close and the spinner must stop.
        waitFor("the failed refresh to end", () -> !wait.isShowing() && !swipe.isRefreshing());
    }

    /** A stored day whose punch came without a comment, opened while the map is slow to come. */
    @Test
    @Config(shadows = LateMap.class, instrumentedPackages = "com.google.android.gms.maps")
    public void olderDayScreenShowsAStoredPunchWithoutACommentOnceItsMapIsReady() throws Exception {
        // Realm must be initialised before getInstance works in this test.
        Realm.init(context);
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        realm.beginTransaction();
        ParsePunchDetails punch = realm.createObject(ParsePunchDetails.class);
        punch.setMobileNo(MOBILE);
        punch.setPunchDate("2026-05-04");
        punch.setInTime("9:05 AM");
        punch.setInAddress("1 Start St");
        punch.setInLatitude("22.70");
        punch.setInLongitude("75.80");
        punch.setInImage("in.jpg");
        punch.setOutTime("5:30 PM");
        punch.setOutAddress("3 End St");
        punch.setOutLatitude("22.73");
        punch.setOutLongitude("75.83");
        punch.setOutImage("out.jpg");
        realm.commitTransaction();

        Intent intent = new Intent(context, EmployeeStatusDetails.class).putExtra("mobileNo", MOBILE)
                .putExtra("name", "Ravi Kumar").putExtra("date", "2026-05-04");
        EmployeeStatusDetails day = Robolectric.buildActivity(EmployeeStatusDetails.class, intent).setup().get();
        // Longer than LateMap's 200 ms delay, so the map has been handed over by the time of the
        // assertions.
        idleFor(500);
        assertEquals(Arrays.asList("Punch In", "Punch Out"), rows(day.findViewById(R.id.listview_attndetails), R.id.txtItemAttendance));
        // The stored day's markers take the stored time as title and the address as snippet.
        assertEquals(Arrays.asList("9:05 AM @ 1 Start St", "5:30 PM @ 3 End St"), markers(day.googleMap));
    }

    @Test
    public void recentVisitRowBoundAgainWithoutVisitorValueOrTimeShowsNoneOfTheLastVisit() {
        // The constructor takes parallel per-row lists; row 1 has null visitor, value and time,
        // and empty or NA values in the later lists.
        RecentVisitAdapter adapter = new RecentVisitAdapter(context, list("Shop", "Depot"), list("Ravi Kumar", null),
                list("12", null), list("9:05 AM", null), list("Shop.jpg", "Depot.jpg"), context, list("met Shop", "met Depot"),
                list("5 Shop Rd", "9 Depot Ln"), list("", ""), list("NA", "NA"), new ArrayList<LatLng>());
        // The raw type lets the test call createViewHolder and bindViewHolder without naming the
        // adapter's holder class.
        @SuppressWarnings("rawtypes") RecyclerView.Adapter raw = adapter;
        RecyclerView.ViewHolder row = raw.createViewHolder(new FrameLayout(context), 0);
        raw.bindViewHolder(row, 0);
        // The place line is the place, " - ", then the value, e.g. "Shop" and "12" give "Shop -
        // 12".
        assertEquals(Arrays.asList("Ravi Kumar", "Shop - 12", "9:05 AM"), Arrays.asList(text(row.itemView, R.id.textViewVisiter),
                text(row.itemView, R.id.textVisiterPlace), text(row.itemView, R.id.textViewTime)));
        raw.bindViewHolder(row, 1);
        // Binding the same holder to row 1 must clear all three texts, not keep row 0's.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(row.itemView, R.id.textViewVisiter),
                text(row.itemView, R.id.textVisiterPlace), text(row.itemView, R.id.textViewTime)));
    }

    private static ArrayList<String> list(String... items) {
        // The copy is a growable ArrayList, which the adapter's constructor needs; Arrays.asList
        // alone is fixed-size and is not an ArrayList.
        return new ArrayList<>(Arrays.asList(items));
    }

    private EmployeeProfileInCmp_Fragment openProfile() throws Exception {
        EmployeeProfileInCmp_Fragment profile = page(openEmployee(employee()), EmployeeProfileInCmp_Fragment.class);
        // The empId field filling with the server's id shows the profile's answer has arrived.
        waitFor("the profile", () -> text(profile.getView(), R.id.txtEmp_id).equals(empId));
        return profile;
    }

    private static String detailOf(String field) throws Exception {
        // Reads row 0 of the server's current record for the employee, so assertions see what an
        // update actually saved.
        return Api.get(MOBILE + "/getEmpDetail").getJSONObject(0).getString(field);
    }

    @Test
    public void adminRenamesAndDisablesTheEmployee() throws Exception {
        EmployeeProfileInCmp_Fragment profile = openProfile();
        View v = profile.getView();
        assertEquals(Arrays.asList(MOBILE, "Sales", "Rep", "pass1"), Arrays.asList(text(v, R.id.txtPhone_no),
                text(v, R.id.txtEmp_dept), text(v, R.id.txtDesig), text(v, R.id.txtPass)));
        type(v, R.id.txtName, "Ravi K");
        type(v, R.id.txtEmp_email, "ravi@acme.test");

        v.findViewById(R.id.toggleStatus).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disable Ravi Kumar's status?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        // The toggle stays checked while the confirmation is open; only the positive button
        // changes it.
        assertTrue(((ToggleButton) v.findViewById(R.id.toggleStatus)).isChecked());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button's click posted before the toggle is read.
        idleFor(0);
        assertFalse(((ToggleButton) v.findViewById(R.id.toggleStatus)).isChecked());

        v.findViewById(R.id.btnEmp_update).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.texdata) != null);
        assertEquals("Details successfully updated", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.texdata));
        assertEquals("Employee details updated successfully", ShadowToast.getTextOfLatestToast());
        // A successful update renames all three tabs' titles, not only the profile page.
        assertEquals("Ravi K's Profile", text(v, R.id.tv));
        FragmentActivity detail = profile.getActivity();
        assertEquals("Ravi K's Visits", text(page(detail, EmployeeVisits_Fragment.class).getView(), R.id.tv));
        assertEquals("Ravi K's Current Location", text(page(detail, EmployeeStatus_Fragment.class).getView(), R.id.tv));
        assertEquals("Ravi K", detailOf("employeeName"));
        // The server stores both the new name and the disabled status.
        assertEquals("Disabled", detailOf("empStatus"));
    }

    @Test
    public void updateFormShowsEachValidationMessageAndSendsNothing() throws Exception {
        View v = openProfile().getView();
        Object[][] cases = { // field, value, the message the field then shows
                {R.id.txtName, "", "please enter name"},
                {R.id.txtEmp_email, "ravi@", "enter a valid email address"},
                {R.id.txtPass, "abc", "between 4 and 10 alphanumeric characters"},
                {R.id.txtPhone_no, "98765432101", "Invalid number length"},
                {R.id.txtPhone_no, "98765", "Minimum 10 digit number required"}};
        for (Object[] c : cases) {
            // Every field is reset to a valid value first, so each case fails on its own field
            // alone.
            type(v, R.id.txtName, "Ravi K");
            type(v, R.id.txtEmp_email, "ravi@acme.test");
            type(v, R.id.txtImei, "356938035643809");
            type(v, R.id.txtDeviceInfo, "Pixel");
            type(v, R.id.txtPass, "pass1");
            type(v, R.id.txtPhone_no, MOBILE);
            // The two phone cases send 11 digits and 5 digits, and each gets a different message.
            type(v, (Integer) c[0], (String) c[1]);
            v.findViewById(R.id.btnEmp_update).performClick();
            EditText field = v.findViewById((Integer) c[0]);
            assertEquals(c[2], String.valueOf(field.getError()));
            // Clearing the error means the next case reads only the message its own click sets.
            field.setError(null);
        }
        // Gives any request the clicks might have sent time to land before the name is checked.
        idleFor(500);
        // The name is unchanged, so none of the five invalid forms reached the server.
        assertEquals("Ravi Kumar", detailOf("employeeName"));
    }

    /** An employee who never logged in has no IMEI: the form lets the update through but must not fill the field. */
    @Test
    public void employeeWithoutImeiYetIsUpdatedAndKeepsAnEmptyImei() throws Exception {
        View v = openProfile().getView();
        type(v, R.id.txtEmp_email, "ravi@acme.test");
        type(v, R.id.txtPass, "abc"); // the checks after the IMEI's still hold
        v.findViewById(R.id.btnEmp_update).performClick();
        // With the IMEI empty, the form still stops at the password check.
        assertEquals("between 4 and 10 alphanumeric characters", String.valueOf(((EditText) v.findViewById(R.id.txtPass)).getError()));
        type(v, R.id.txtPass, "pass1");
        for (int i = 0; i < 2; i++) {
            // Each pass waits for a dialog newer than the one before it, so the second update is
            // confirmed by its own success dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            v.findViewById(R.id.btnEmp_update).performClick();
            waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.texdata) != null);
        }
        assertEquals("", detailOf("imeiNo"));
        // The IMEI field shows its error even though both updates went through.
        assertEquals("please enter imei no", String.valueOf(((EditText) v.findViewById(R.id.txtImei)).getError()));
    }

    /** An update that cannot reach the server after one that did is shown as a failure, not as the earlier success. */
    @Test
    public void failedUpdateAfterASuccessfulOneIsNotShownAsSuccess() throws Exception {
        View v = openProfile().getView();
        type(v, R.id.txtEmp_email, "ravi@acme.test");
        v.findViewById(R.id.btnEmp_update).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.texdata) != null);

        pref("accountIp", "http://127.0.0.1:9/");
        v.findViewById(R.id.btnEmp_update).performClick();
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is not the success dialog, so the earlier success is not shown again.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.texdata) == null);
    }

    @Test
    public void newPhotoFromTheCameraIsUploadedAndTheLoginCanBeShared() throws Exception {
        // With both permissions granted, the photo option starts the camera directly, with no
        // permission prompt first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EmployeeProfileInCmp_Fragment profile = openProfile();
        Activity detail = profile.getActivity();
        profile.getView().findViewById(R.id.emp_img).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0); // Take Photo
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result carries the bitmap under "data", as a camera thumbnail does.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        waitFor("the upload's answer", () -> "Profile image updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded image is stored on the server as the employee's id plus ".jpg".
        assertEquals(StubServer.BASE + "getimage/" + empId + ".jpg", detailOf("empImage"));

        profile.getView().findViewById(R.id.btnAttendance).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share goes out as a chooser whose wrapped intent carries the login text.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("your Phone No " + MOBILE + ".") && text.contains("Password-pass1"));
    }
}
