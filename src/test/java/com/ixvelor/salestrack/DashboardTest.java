/*
 * Drives the admin's dashboard under Robolectric against StubServer, from logging in to each of
 * its pages and the older screens that show the same data. Each test seeds a company and its
 * employees through Api, then login builds AdminLoginActivity, types the credentials and builds
 * Dashboard_Tab_Activity from the intent the login started. The fields cid, dash and d carry that
 * company and dashboard into the helpers, which find a pager page by fragment type, read row
 * texts, read dialog texts and take the next started activity. Chat tests add socket.io members
 * through member, and chat() hands the SocketLogin result back to the dashboard before opening the
 * chat page. Tests that point the accountIp pref at port 9 of the local host do so to make the
 * app's next fetch fail.
 */
package com.ixvelor.salestrack;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.model.Marker;
import com.ixvelor.salestrack.activity.AddEmployeesActivity;
import com.ixvelor.salestrack.activity.AdminLoginActivity;
import com.ixvelor.salestrack.activity.CreditActivity;
import com.ixvelor.salestrack.activity.Dashboard_Tab_Activity;
import com.ixvelor.salestrack.activity.EmployeeDetail_Tab_Activity;
import com.ixvelor.salestrack.activity.Employee_List_Fragment;
import com.ixvelor.salestrack.activity.MyEmployeeDataActivity;
import com.ixvelor.salestrack.activity.PrivacyPolicyActivity;
import com.ixvelor.salestrack.activity.ProfileActivity;
import com.ixvelor.salestrack.activity.Profile_Fragment;
import com.ixvelor.salestrack.activity.ReportActivity;
import com.ixvelor.salestrack.activity.Reports_Fragment;
import com.ixvelor.salestrack.activity.ShowEmployee_Fragment;
import com.ixvelor.salestrack.activity.TrackEmployee_Fragment;
import com.ixvelor.salestrack.activity.Welcome_1;
import com.ixvelor.salestrack.chat.MainFragment;
import com.ixvelor.salestrack.chat.SocketLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The admin's dashboard and its pages: employee list, adding, tracking map, report, profile, chat. */
public class DashboardTest extends AppTestCase {
    String cid;
    /**
     * The controller is kept so a test can pause, resume or destroy the dashboard after login
     * returns.
     */
    ActivityController<Dashboard_Tab_Activity> dash;
    Dashboard_Tab_Activity d;

    /** The admin of a new company "Acme" (credit and plan set here) logs in and reaches the dashboard. */
    Dashboard_Tab_Activity login(int credit, String plan, String... employees) throws Exception {
        // The first login creates the company, and StubServer.companyIdOf supplies its id.
        if (cid == null) cid = Api.company("ann@acme.com");
        // Mobile numbers are "900000000" plus the index, so Bob gets 9000000000 and Cid
        // 9000000001; ten or more employees would produce an eleven-digit number.
        for (int i = 0; i < employees.length; i++) {
            // Api.employee needs the company to have credit, so one Premium credit is granted
            // before each employee is added.
            StubServer.setCompanyPlan(cid, 1, "Premium");
            Api.employee(cid, "900000000" + i, employees[i]);
        }
        // The test's own credit and plan are set last, after the employees, so even a credit of 0
        // is what the dashboard reads.
        StubServer.setCompanyPlan(cid, credit, plan);
        pref("tokenId", "token-1");
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        type(login, R.id.email_id, "ann@acme.com");
        type(login, R.id.pwd, "secret1");
        tap(login, R.id.btn_submit);
        // The login answer comes back on a network thread, and waitFor keeps idling the main
        // looper until the login screen has started its next activity.
        waitFor("the login", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // The dashboard is built from the intent the login started, so it gets whatever extras the
        // login put in, and setup runs it through create, start and resume.
        dash = Robolectric.buildActivity(Dashboard_Tab_Activity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup();
        return d = dash.get();
    }

    <T extends Fragment> T page(Class<T> type) {
        // Returns the first fragment of the requested type that the dashboard's FragmentManager
        // holds; if that page has not been created, the AssertionError names the missing type.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    View view(Class<? extends Fragment> type, int id) {
        return page(type).getView().findViewById(id);
    }

    RecyclerView grid() {
        return (RecyclerView) view(Employee_List_Fragment.class, R.id.recycler_view);
    }

    /**
     * Only the children currently laid out are read, not every adapter item; a row without the
     * given view id is skipped, so names(list, R.id.username) leaves out the chat's
     * participant-count rows.
     */
    List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(id) != null) names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return names;
    }

    /** The text of the last shown dialog that has a view with this id, or null. */
    String dialogText(int id) {
        // Walks the shown dialogs from the newest back, so the most recent dialog that has the id
        // wins; returns null if none has it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(id) != null) return ((TextView) shown.get(i).findViewById(id)).getText().toString();
        return null;
    }

    String started(Activity from) {
        // getNextStartedActivity consumes the intent, so repeated calls report successive starts;
        // for an implicit intent such as share or rate there is no component and the action is
        // returned instead.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void dashboardShowsFiveTabsWithTitlesIconsAndDate() throws Exception {
        // A login with credit 10 on Basic and no employees.
        login(10, "Basic");
        ViewPager pager = d.findViewById(R.id.viewpager);
        TabLayout tabs = d.findViewById(R.id.tablayout);
        TextView title = d.findViewById(R.id.tv);
        String[] titles = {"Employees", "Track Employee", "Acme's Chat Room", "Report", "Acme's Profile"};
        int[] selected = {R.drawable.emp_list, R.drawable.track_emp, R.drawable.chat2, R.drawable.emp_reports, R.drawable.cmp_profile};
        int[] other = {R.drawable.semp_list, R.drawable.strack_emp, R.drawable.s_chat, R.drawable.semp_reports, R.drawable.scmp_profile};
        assertEquals(5, tabs.getTabCount());
        // Waits until no dialog is still showing, so the pages' progress dialogs from their first
        // fetches have closed before the test switches pages.
        waitFor("the pages' answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Visits pages 1 to 4 and ends on page 0, so page 0 is checked after it has been left and
        // reselected rather than only in its starting state.
        for (int p : new int[]{1, 2, 3, 4, 0}) {
            pager.setCurrentItem(p);
            // Advancing the looper 100 ms lets the pager's page-change callbacks update the title
            // and the tab icons.
            idleFor(100);
            assertEquals(titles[p], title.getText().toString());
            // On each page only the current tab's icon should come from its selected drawable; the
            // other four keep their plain drawables.
            for (int t = 0; t < 5; t++)
                assertEquals("tab " + t + " on page " + p, t == p ? selected[t] : other[t],
                        Shadows.shadowOf(tabs.getTabAt(t).getIcon()).getCreatedFromResId());
            // The floating action menu lives in Profile_Fragment and should be visible only while
            // page 4, the profile, is current.
            assertEquals(p == 4 ? View.VISIBLE : View.GONE, view(Profile_Fragment.class, R.id.floating_action_menu).getVisibility());
        }
        // The test expects monthname1 to hold the day-of-month number ("d") and dayofmonth1 the
        // short month name ("MMM"), both for today.
        assertEquals(new SimpleDateFormat("d").format(new Date()), ((TextView) d.findViewById(R.id.monthname1)).getText().toString());
        assertEquals(new SimpleDateFormat("MMM").format(new Date()), ((TextView) d.findViewById(R.id.dayofmonth1)).getText().toString());
    }

    @Test
    public void offlineShowsTheAlert() throws Exception {
        login(10, "Basic");
        // With the active network info cleared, a freshly built dashboard sees no connection and
        // should show the alert text in its texdata dialog.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Dashboard_Tab_Activity.class).setup();
        assertEquals("Please turn on internet connection to continue", dialogText(R.id.texdata));
    }

    @Test
    public void employeeListShowsEachEmployeeOnceAndOpensOne() throws Exception {
        login(10, "Basic", "Bob", "Cid");
        waitFor("the grid", () -> grid().getChildCount() == 2);
        // The extra second of looper time gives any repeated load time to add duplicate rows
        // before the names are compared.
        idleFor(1000);
        assertEquals(List.of("Bob", "Cid"), names(grid(), R.id.text));
        // The plan is set again before Dan is added, because Api.employee needs the company to
        // have credit.
        StubServer.setCompanyPlan(cid, 10, "Basic");
        Api.employee(cid, "9000000009", "Dan");
        // pull invokes the layout's refresh listener directly, as a user's swipe would, and the
        // grid should then grow to three rows.
        pull((SwipeRefreshLayout) view(Employee_List_Fragment.class, R.id.swipeRefreshLayout));
        idleFor(20);
        waitFor("the refresh", () -> grid().getChildCount() == 3);
        // A pause and resume must not reload the list on top of itself: exactly Bob, Cid and Dan
        // are expected, each once.
        dash.pause().resume();
        idleFor(1000);
        assertEquals(List.of("Bob", "Cid", "Dan"), names(grid(), R.id.text));
        // Row 1 is Cid, so tapping it should store Cid's mobile number and name in the prefs and
        // start the detail screen.
        grid().getChildAt(1).findViewById(R.id.relativeStatus).performClick();
        assertEquals(EmployeeDetail_Tab_Activity.class.getName(), started(d));
        assertEquals("9000000001", pref("Emp_mobno"));
        assertEquals("Cid", pref("Emp_name"));
    }

    /** A Premium company with Bob, who has a photo, and Cid, who has none. */
    private void bobWithPhotoAndCid() throws Exception {
        // Two Premium credits cover the two employees; Bob then gets an image name from
        // EmployeeTest.upload for a 20 by 20 picture, while Cid keeps none.
        cid = Api.company("ann@acme.com");
        StubServer.setCompanyPlan(cid, 2, "Premium");
        Api.employee(cid, "9000000000", "Bob");
        Api.employee(cid, "9000000001", "Cid");
        Api.post("9000000000/updateEmpById", "empImage", EmployeeTest.upload("bob.png", 20, 20));
    }

    /** Bob has a photo, Cid none: a row bound to Bob and then to Cid shows no photo of Bob's; a failed refresh stops its spinner. */
    @Test
    public void employeeListRowsShowOnlyTheirOwnPhotoAndAFailedRefreshStops() throws Exception {
        bobWithPhotoAndCid();
        login(10, "Basic");
        waitFor("the grid", () -> grid().getChildCount() == 2);
        RecyclerView.Adapter adapter = grid().getAdapter();
        // A single holder is bound first to position 0 (Bob) and then to position 1 (Cid), as
        // recycling would, to check that Bob's asynchronously loaded photo does not stay on Cid's
        // row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid(), 0);
        ImageView photo = row.itemView.findViewById(R.id.imageView);
        adapter.bindViewHolder(row, 0);
        // Bob's photo arrives from the network, so the test waits until the drawable is no longer
        // the default avatar.
        waitFor("Bob's photo", () -> Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.defaultprofile);
        adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.defaultprofile, Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId());
        // The server address is moved to port 9 of the local host so that the next refresh fails;
        // the spinner must still stop.
        pref("accountIp", "http://127.0.0.1:9/");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(Employee_List_Fragment.class, R.id.swipeRefreshLayout);
        pull(refresh);
        // 20 ms of looper time lets the refresh start before the test waits for it to finish.
        idleFor(20);
        waitFor("the spinner to stop", () -> !refresh.isRefreshing());
    }

    /** The older grid (MyEmployeeDataActivity): each employee keeps their own photo, a refresh replaces the stored list, a failed one stops. */
    @Test
    public void olderEmployeeGridKeepsEachEmployeeOnceWithTheirOwnPhoto() throws Exception {
        bobWithPhotoAndCid();
        // The older activity is built without a login, so the company id and credit prefs it
        // relies on are set here directly.
        pref("companyId", cid);
        pref("cmpCredit", "10");
        MyEmployeeDataActivity older = Robolectric.buildActivity(MyEmployeeDataActivity.class).setup().get();
        View list = null;
        // The grid lives in the ShowEmployee_Fragment's view; if that fragment were absent, list
        // would stay null and the next line would throw.
        for (Fragment f : older.getSupportFragmentManager().getFragments()) if (f instanceof ShowEmployee_Fragment) list = f.getView();
        GridView grid = list.findViewById(R.id.gridView);
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipeRefreshLayout);
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Position 0 is Bob; passing null as the convert view makes the adapter inflate a new row.
        View row = grid.getAdapter().getView(0, null, grid);
        ImageView photo = row.findViewById(R.id.imageView);
        waitFor("Bob's photo", () -> Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.defaultprofile);
        // The same row is passed back as the convert view for position 1 (Cid), and its status
        // area is clicked; the row must drop Bob's photo and store Cid's name with an empty image
        // URL.
        grid.getAdapter().getView(1, row, grid).findViewById(R.id.relativeStatus).performClick();
        assertEquals(R.drawable.defaultprofile, Shadows.shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals("Cid", pref("Emp_name"));
        assertEquals("", pref("Emp_imageUrl"));
        pull(refresh);
        idleFor(20);
        waitFor("the refresh", () -> !refresh.isRefreshing());
        // A successful refresh replaces the stored list instead of appending to it, so the count
        // stays at 2.
        assertEquals(2, grid.getAdapter().getCount());
        pref("accountIp", "http://127.0.0.1:9/");
        pull(refresh);
        idleFor(20);
        waitFor("the spinner to stop", () -> !refresh.isRefreshing());
        // A failed refresh keeps the two rows already shown.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void addEmployeeFormPostsAndTheListShowsTheNewOne() throws Exception {
        login(10, "Basic", "Bob");
        waitFor("the grid", () -> grid().getChildCount() == 1);
        view(Employee_List_Fragment.class, R.id.floatAddEmployees).performClick();
        AddEmployeesActivity form = next(d, AddEmployeesActivity.class);
        // The first tap has every field empty, so the name error comes first; the mobile error
        // shows only once a name is present and the number has fewer than 10 digits.
        tap(form, R.id.btn_add_employee);
        assertEquals("please enter name", ((TextView) form.findViewById(R.id.et_name)).getError().toString());
        type(form, R.id.et_name, "Eve");
        type(form, R.id.et_mobile, "12345");
        tap(form, R.id.btn_add_employee);
        assertEquals("Minimum 10 digit number required", ((TextView) form.findViewById(R.id.et_mobile)).getError().toString());
        type(form, R.id.et_mobile, "9111111111");
        type(form, R.id.et_password, "pw1234");
        tap(form, R.id.btn_add_employee);
        // The form finishes only after the server has accepted the new employee.
        waitFor("the answer", form::isFinishing);
        assertEquals("Employee added successfully", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the dashboard reloads the list, which should then read Bob followed
        // by Eve.
        dash.pause().resume();
        waitFor("the new row", () -> names(grid(), R.id.text).equals(List.of("Bob", "Eve")));
    }

    @Test
    public void creditZeroGatesListAddMapAndChat() throws Exception {
        // A credit of 0 should raise the buy-credits dialog as soon as the dashboard opens.
        login(0, "Premium");
        assertEquals("Your credits have become 0.For Buying Credits click on OK", dialogText(R.id.texdata));
        // Only the credit dialog has both a cancel and an OK button here; pressing its OK should
        // start CreditActivity.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.btn_cancle) != null) shown.findViewById(R.id.btn_ok).performClick();
        assertEquals(CreditActivity.class.getName(), started(d));
        // With no credit, the add button also leads to CreditActivity instead of the form.
        view(Employee_List_Fragment.class, R.id.floatAddEmployees).performClick();
        assertEquals(CreditActivity.class.getName(), started(d));
        // The l1 overlay is expected visible on the list, map and chat pages while credit is 0.
        assertEquals(View.VISIBLE, view(Employee_List_Fragment.class, R.id.l1).getVisibility());
        assertEquals(View.VISIBLE, view(TrackEmployee_Fragment.class, R.id.l1).getVisibility());
        assertEquals(View.VISIBLE, view(MainFragment.class, R.id.l1).getVisibility());
    }

    @Test
    public void basicPlanStopsAtFiveEmployeesPremiumDoesNot() throws Exception {
        // Five employees on Basic; the grid is waited on until the adapter holds all five.
        login(10, "Basic", "A", "B", "C", "D", "E");
        waitFor("the grid", () -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 5);
        // With credit above 0 the l1 overlays stay invisible.
        assertEquals(View.INVISIBLE, view(Employee_List_Fragment.class, R.id.l1).getVisibility());
        assertEquals(View.INVISIBLE, view(MainFragment.class, R.id.l1).getVisibility());
        // A sixth employee on Basic is refused by sending the admin to CreditActivity.
        view(Employee_List_Fragment.class, R.id.floatAddEmployees).performClick();
        assertEquals(CreditActivity.class.getName(), started(d));
        // The first dashboard is closed before the second login; login reuses cid, so the same
        // five employees are listed, now on Premium.
        dash.pause().stop().destroy();
        login(10, "Premium");
        waitFor("the grid", () -> grid().getAdapter() != null && grid().getAdapter().getItemCount() == 5);
        view(Employee_List_Fragment.class, R.id.floatAddEmployees).performClick();
        assertEquals(AddEmployeesActivity.class.getName(), started(d));
    }

    @Test
    public void trackMapMarksEachEmployeeAndOpensOne() throws Exception {
        login(10, "Basic", "Bob", "Cid");
        // Positions are posted after login, so the map only sees them once the refresh below
        // fetches them.
        Api.post("updateGpsLoc", "mobileNo", "9000000000", "lat", "12.9", "lng", "77.6");
        Api.post("updateGpsLoc", "mobileNo", "9000000001", "lat", "13.1", "lng", "77.4");
        TrackEmployee_Fragment map = page(TrackEmployee_Fragment.class);
        view(TrackEmployee_Fragment.class, R.id.imageViewRefresh).performClick();
        // Advancing the looper clock 10 seconds runs any delayed main-thread work of the refresh
        // before the test waits for the markers.
        idleFor(10000);
        waitFor("two markers", () -> map.googleMap.getMarkers().size() == 2);
        idleFor(100);
        List<String> seen = new ArrayList<>();
        for (Marker m : map.googleMap.getMarkers()) {
            seen.add(m.getTitle().replaceAll("  .*", "") + "@" + m.getPosition().latitude);
            // Each marker must end its title with a 12-hour time, show its info window and carry
            // an icon.
            assertTrue(m.getTitle().matches(".*  \\d{1,2}:\\d\\d [AP]M") && m.isInfoWindowShown() && m.getOptions().getIcon() != null);
        }
        assertTrue(seen.toString(), seen.containsAll(List.of("Bob@12.9", "Cid@13.1")));
        // The camera is expected to be tilted to a bearing of 30 and centred between the two
        // employees, strictly between latitudes 12.9 and 13.1.
        assertEquals(30f, map.googleMap.getCameraPosition().bearing, 0);
        double lat = map.googleMap.getCameraPosition().target.latitude;
        assertTrue("camera at " + lat, lat > 12.9 && lat < 13.1);
        tap(d, R.id.toggle);
        // The toggle in the dashboard's toolbar should switch the map to type 4.
        assertEquals(4, map.googleMap.getMapType());
        map.googleMap.performInfoWindowClick(map.googleMap.getMarkers().get(0));
        assertEquals(EmployeeDetail_Tab_Activity.class.getName(), started(d));
        // Marker order is not fixed, so the expected mobile number is picked from the first
        // marker's title.
        assertEquals(map.googleMap.getMarkers().get(0).getTitle().startsWith("Bob") ? "9000000000" : "9000000001", pref("Emp_mobno"));
    }

    /** Bob's photo is missing on the server, so Bob gets no marker; Cid, without a photo, gets the avatar, not Bob's photo. */
    @Test
    public void trackMapGivesEachEmployeeTheirOwnPhoto() throws Exception {
        login(10, "Basic", "Bob", "Cid");
        // Bob's image is set to a name the server never stored; the test expects Bob to get no
        // marker and Cid, who has no photo, to get the only one.
        Api.post("9000000000/updateEmpById", "empImage", "never-uploaded.png");
        Api.post("updateGpsLoc", "mobileNo", "9000000000", "lat", "12.9", "lng", "77.6");
        Api.post("updateGpsLoc", "mobileNo", "9000000001", "lat", "13.1", "lng", "77.4");
        TrackEmployee_Fragment map = page(TrackEmployee_Fragment.class);
        view(TrackEmployee_Fragment.class, R.id.imageViewRefresh).performClick();
        idleFor(10000);
        waitFor("Cid's marker", () -> map.googleMap.getMarkers().size() == 1);
        assertTrue(map.googleMap.getMarkers().get(0).getTitle().startsWith("Cid  "));
    }

    /** In India (UTC+5:30) the markers give the server's UTC times in local time; a later refresh frames where the employees are now. */
    @Test
    public void trackMapShowsLocalTimesAndFramesTheLatestPositions() throws Exception {
        // The default time zone is process-wide, so it is saved here and restored in the finally
        // block, keeping other tests on the original zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            login(10, "Basic", "Bob", "Cid");
            TrackEmployee_Fragment map = page(TrackEmployee_Fragment.class);
            // Two rounds of positions: the second moves both employees to 40.1 and 40.3, and the
            // camera must move to frame the new positions rather than the old ones.
            for (double[] lat : new double[][]{{12.9, 13.1}, {40.1, 40.3}}) {
                Api.post("updateGpsLoc", "mobileNo", "9000000000", "lat", "" + lat[0], "lng", "77.6");
                Api.post("updateGpsLoc", "mobileNo", "9000000001", "lat", "" + lat[1], "lng", "77.4");
                view(TrackEmployee_Fragment.class, R.id.imageViewRefresh).performClick();
                idleFor(10000);
                // Requiring every marker to be at or above lat[0] makes the second round wait
                // until the markers from the first round have been replaced.
                waitFor("two markers", () -> map.googleMap.getMarkers().size() == 2
                        && map.googleMap.getMarkers().stream().allMatch(m -> m.getPosition().latitude >= lat[0]));
                idleFor(100);
                double at = map.googleMap.getCameraPosition().target.latitude;
                assertTrue("camera at " + at, at > lat[0] && at < lat[1]);
            }
            List<String> titles = new ArrayList<>(), expected = new ArrayList<>();
            // The expected titles are built from the server's UTC updatedTime, formatted in the
            // default zone, now Asia/Kolkata; a time of 10:00 UTC should show as 3:30 PM.
            JSONArray now = Api.get(cid + "/getEmpGpsLoc");
            for (int i = 0; i < now.length(); i++)
                expected.add(now.getJSONObject(i).getString("employeeName") + "  "
                        + new SimpleDateFormat("h:mm a").format(Date.from(Instant.parse(now.getJSONObject(i).getString("updatedTime")))));
            for (Marker m : map.googleMap.getMarkers()) titles.add(m.getTitle());
            assertTrue(titles + " " + expected, titles.containsAll(expected));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A refresh tapped just before the dashboard closes does nothing once it has closed. */
    @Test
    public void trackMapRefreshIsDroppedWhenTheDashboardCloses() throws Exception {
        login(10, "Basic");
        // Waiting for the first dialogs to close means any dialog still showing at the end can
        // only come from the refresh.
        waitFor("the pages' answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        view(TrackEmployee_Fragment.class, R.id.imageViewRefresh).performClick();
        // The dashboard is destroyed before the looper runs the refresh's work, and afterwards no
        // dialog may be left showing.
        dash.pause().stop().destroy();
        idleFor(10000);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void reportChartsVisitsPerEmployeeAndSaysWhenThereAreNone() throws Exception {
        login(10, "Basic", "Bob", "Cid");
        // Cid punches in and records two places, so Cid has 2 visits and Bob none; the chart is
        // expected to list only Cid, labelled exactly "Cid' Visits".
        Api.post("punchIn", "mobileNo", "9000000001", "inLatitude", "1", "inLongitude", "2");
        Api.post("setStatus", "mobileNo", "9000000001", "place", "Shop");
        Api.post("setStatus", "mobileNo", "9000000001", "place", "Mall");
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(3);
        BarChart chart = (BarChart) view(Reports_Fragment.class, R.id.barchart1);
        waitFor("the chart", () -> chart.getData() != null);
        assertEquals(List.of("Cid' Visits"), chart.getData().getXVals());
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getYVals().get(0).getVal(), 0);
        view(Reports_Fragment.class, R.id.floatButton).performClick();
        assertEquals(View.VISIBLE, view(Reports_Fragment.class, R.id.ledit).getVisibility());
        // MotionEvent.obtain with action 0 is ACTION_DOWN at (1, 1); touching the start-date field
        // opens the date picker.
        view(Reports_Fragment.class, R.id.input_startdate).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday is picked and confirmed; with no visits on that day, OK should bring up the
        // no-visits message and store the date as yyyy-MM-dd.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        view(Reports_Fragment.class, R.id.btnAttListOk).performClick();
        waitFor("the message", () -> dialogText(R.id.texdata) != null);
        assertEquals("No visits found for this date.", dialogText(R.id.texdata));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), pref("startDate"));
    }

    @Test
    public void reportPanelOpensOnTheStoredDateAndSaysWhenTheFetchFails() throws Exception {
        login(10, "Basic");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The stored date is set before the report page opens, so the panel should show it as
        // dd-MM-yyyy while the pref keeps yyyy-MM-dd.
        pref("startDate", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The report page fetches on opening; the test waits for that answer's message before it
        // opens the panel.
        waitFor("the message", () -> dialogText(R.id.texdata) != null);
        view(Reports_Fragment.class, R.id.floatButton).performClick();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime()),
                ((TextView) view(Reports_Fragment.class, R.id.input_startdate)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), pref("startDate"));
        pref("accountIp", "http://127.0.0.1:9/");
        view(Reports_Fragment.class, R.id.btnAttListOk).performClick();
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The report's answer comes after the dashboard has closed: it is dropped, and nothing crashes. */
    @Test
    public void reportThatAnswersAfterTheDashboardClosedIsDropped() throws Exception {
        login(10, "Basic");
        // the fetch runs as soon as it starts; its result waits on the main looper until the dashboard is gone
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(3);
        dash.pause().stop().destroy();
        // Idling the looper now delivers the fetch's result after the dashboard is destroyed; the
        // test passes as long as nothing throws.
        ShadowLooper.idleMainLooper();
    }

    /** The older report screen (ReportActivity) charts the date picked and says when a later fetch fails. */
    @Test
    public void reportActivityChartsThePickedDateAndSaysWhenTheFetchFails() throws Exception {
        // Cid gets one visit today; ReportActivity is built directly after the login has filled
        // the prefs.
        login(10, "Basic", "Bob", "Cid");
        Api.post("punchIn", "mobileNo", "9000000001", "inLatitude", "1", "inLongitude", "2");
        Api.post("setStatus", "mobileNo", "9000000001", "place", "Shop");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // On opening, the older screen fetches yesterday, which has no visits, so the test waits
        // for its message.
        waitFor("yesterday's answer", () -> dialogText(R.id.texdata) != null);
        report.findViewById(R.id.input_startdate).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        tap(report, R.id.btnAttListOk);
        BarChart chart = report.findViewById(R.id.barchart1);
        waitFor("today's chart", () -> chart.getData() != null && chart.getData().getXVals().contains("Cid' Visits"));
        assertEquals(List.of("Cid' Visits"), chart.getData().getXVals());
        pref("accountIp", "http://127.0.0.1:9/");
        tap(report, R.id.btnAttListOk);
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheCompanyAndUpdatesIt() throws Exception {
        login(7, "Basic");
        Profile_Fragment profile = page(Profile_Fragment.class);
        // The profile loads the company from the server, so the test waits until the credit of 7
        // appears.
        waitFor("the credits", () -> "7".equals(((TextView) view(Profile_Fragment.class, R.id.tvCmpCredits)).getText().toString()));
        assertEquals("Acme", ((TextView) view(Profile_Fragment.class, R.id.edtCmpName)).getText().toString());
        assertEquals("Basic", ((TextView) view(Profile_Fragment.class, R.id.tvType)).getText().toString());
        type(profile.getView(), R.id.edtCmpName, "Acme Widgets International");
        profile.getView().findViewById(R.id.update_Profile).performClick();
        waitFor("the answer", () -> dialogText(R.id.texdata) != null);
        assertEquals(context.getString(R.string.Details_successfully_updated), dialogText(R.id.texdata));
        // The tab title is expected to keep only the first 12 characters of the new name, "Acme
        // Widgets", followed by ".." and "'s Profile".
        assertEquals("Acme Widgets..'s Profile", ((TextView) d.findViewById(R.id.tv)).getText().toString());
        JSONObject company = Api.get(cid + "/getCompanyDetail").getJSONObject(0);
        assertEquals("Acme Widgets International", company.getString("companyName"));
        // Only the name was edited, so the address stays "1 Main St" in the prefs and on the
        // server.
        assertEquals("1 Main St", pref("companyAddress"));
        assertEquals("1 Main St", company.getString("address"));
    }

    @Test
    public void profileUpdateShowsTheServersRefusal() throws Exception {
        Api.company("olga@other.com");
        login(7, "Basic");
        View form = page(Profile_Fragment.class).getView();
        waitFor("the profile", () -> "ann@acme.com".equals(((TextView) form.findViewById(R.id.edtCmpEmail)).getText().toString()));
        type(form, R.id.edtCmpEmail, "olga@other.com");
        form.findViewById(R.id.update_Profile).performClick();
        waitFor("the refusal", () -> "This EmailID already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ann@acme.com", Api.get(cid + "/getCompanyDetail").getJSONObject(0).getString("email"));
    }

    @Test
    public void profileKeepsTheNewPasswordAndSaysWhenTheUpdateFails() throws Exception {
        login(7, "Basic");
        View form = page(Profile_Fragment.class).getView();
        type(form, R.id.edtCmpPassword, "newpass1");
        form.findViewById(R.id.update_Profile).performClick();
        waitFor("the answer", () -> dialogText(R.id.texdata) != null);
        // After a successful update the new password is kept in the companyPassword pref.
        assertEquals("newpass1", pref("companyPassword"));
        pref("accountIp", "http://127.0.0.1:9/");
        form.findViewById(R.id.update_Profile).performClick();
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The older profile screen (ProfileActivity): the form goes as typed, the stored address and the new password stay, and it says what went wrong. */
    @Test
    public void profileActivitySendsTheFormAsTypedAndSaysWhatWentWrong() throws Exception {
        Api.company("olga@other.com");
        login(7, "Basic");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The values contain &, = and +, which would split or alter form fields if sent unencoded;
        // the server must store them exactly as typed.
        type(profile, R.id.edtCmpName, "Ann & Bob = Co");
        type(profile, R.id.edtFullName, "Ann+Bob");
        type(profile, R.id.edtCmpPassword, "newpass1");
        tap(profile, R.id.update_Profile);
        waitFor("the answer", () -> "Data Updated".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject company = Api.get(cid + "/getCompanyDetail").getJSONObject(0);
        assertEquals("Ann & Bob = Co", company.getString("companyName"));
        assertEquals("Ann+Bob", company.getString("name"));
        assertEquals("1 Main St", pref("companyAddress"));
        assertEquals("newpass1", pref("companyPassword"));
        type(profile, R.id.edtCmpEmail, "olga@other.com");
        tap(profile, R.id.update_Profile);
        waitFor("the refusal", () -> "This EmailID already exists.".equals(ShadowToast.getTextOfLatestToast()));
        pref("accountIp", "http://127.0.0.1:9/");
        tap(profile, R.id.update_Profile);
        waitFor("the failure", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileValidationNamesTheFirstBadField() throws Exception {
        login(7, "Basic");
        View form = page(Profile_Fragment.class).getView();
        // Each case holds a field id as text, a bad value and the error expected on that field.
        String[][] cases = {
                {"" + R.id.edtCmpName, "", "please enter company name"},
                {"" + R.id.edtFullName, "", "please enter name"},
                {"" + R.id.edtCmpPhone_no, "12345", "Please enter valid 10 digit phone number"},
                {"" + R.id.edtCmpEmail, "ann@", "enter a valid email address"},
                {"" + R.id.edtCmpPassword, "abc", "between 4 and 10 alphanumeric characters"}};
        // Only one field is made bad at a time and then set back, so each error shown comes from
        // that field alone.
        for (String[] c : cases) {
            TextView field = form.findViewById(Integer.parseInt(c[0]));
            String good = field.getText().toString();
            field.setText(c[1]);
            form.findViewById(R.id.update_Profile).performClick();
            assertEquals(c[2], field.getError().toString());
            field.setText(good);
        }
        // None of the rejected forms may change the stored company name.
        assertEquals("Acme", pref("companyName"));
    }

    @Test
    public void profileMenuSwitchAndLogout() throws Exception {
        login(7, "Basic");
        View form = page(Profile_Fragment.class).getView();
        android.widget.Switch notify = form.findViewById(R.id.switchNotification);
        // Clicking the switch asks for confirmation first: it stays unchecked until the dialog's
        // positive button is pressed.
        notify.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enable Notification?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertEquals(false, notify.isChecked());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(notify.isChecked());
        int[] buttons = {R.id.rate_action, R.id.share_action, R.id.privacy_policy_action, R.id.b1, R.id.b_credit};
        String[] opens = {Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, PrivacyPolicyActivity.class.getName(), Welcome_1.class.getName(), CreditActivity.class.getName()};
        // Each button should start what opens lists at the same index: a view intent, a chooser,
        // then three activities by class name.
        for (int i = 0; i < buttons.length; i++) {
            form.findViewById(buttons[i]).performClick();
            assertEquals(opens[i], started(d));
        }
        form.findViewById(R.id.log_out_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the logout", d::isFinishing);
        assertEquals(AdminLoginActivity.class.getName(), started(d));
        // Logging out is expected to leave registerAsAdmin as "false" in the "testapp"
        // preferences.
        assertEquals("false", context.getSharedPreferences("testapp", 0).getString("registerAsAdmin", null));
    }

    /** Another member of a company's chat: a socket.io client that logs in as SocketLogin does. */
    static Socket member(String name, String companyId, List<String> heard) throws Exception {
        // The member connects straight to the chat port of StubServer, not through the app.
        Socket s = IO.socket("http://127.0.0.1:" + StubServer.CHAT_PORT);
        // Each listened event is recorded as its name followed by its first argument, so tests can
        // search the joined text.
        for (String event : new String[]{"login", "new message", "typing", "user joined"}) s.on(event, args -> heard.add(event + " " + args[0]));
        s.connect();
        // Joins with the name, the company id as group and "u-" plus the name as the third
        // argument.
        s.emit("add user", name, companyId, "u-" + name);
        return s;
    }

    /** The chat tab's SocketLogin runs (as the system runs an activity started for a result); the chat page shows. */
    RecyclerView chat() throws Exception {
        // The chat tab starts SocketLogin for a result; the test runs that activity itself and
        // waits for it to finish.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(d).getNextStartedActivityForResult();
        SocketLogin socketLogin = Robolectric.buildActivity(SocketLogin.class, login.intent).setup().get();
        waitFor("the chat login", socketLogin::isFinishing);
        Intent result = Shadows.shadowOf(socketLogin).getResultIntent();
        // The result should name the user "Acme" with the company id as the group.
        assertEquals("Acme " + cid, result.getStringExtra("userName") + " " + result.getStringExtra("groupId"));
        // Handing the result back to the dashboard is what lets the chat page start; only then is
        // page 2 selected.
        Shadows.shadowOf(d).receiveResult(login.intent, Shadows.shadowOf(socketLogin).getResultCode(), result);
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(2);
        return (RecyclerView) view(MainFragment.class, R.id.messages);
    }

    /** Every chat row but the participant counts, bound through the app's adapter (the list shows only the rows that fit). */
    static List<String> rows(RecyclerView list) {
        // Every adapter position is bound into a fresh holder, so rows scrolled out of view are
        // counted too.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView text = row.itemView.findViewById(R.id.message), user = row.itemView.findViewById(R.id.username);
            // A row with no username, such as a participant count, is skipped; a row with a
            // username but no message view is the typing indicator.
            if (user != null) rows.add(user.getText() + (text == null ? " typing" : ": " + text.getText()));
        }
        return rows;
    }

    void send(String text) {
        type(page(MainFragment.class).getView(), R.id.message_input, text);
        view(MainFragment.class, R.id.bt_send).performClick();
    }

    @Test
    public void chatLoadsHistorySendsAndShowsTheOthers() throws Exception {
        cid = Api.company("ann@acme.com");
        List<String> bobHeard = new CopyOnWriteArrayList<>();
        Socket bob = member("Bob", cid, bobHeard);
        // Bob's first heard event shows he has joined before he posts.
        waitFor("Bob in the chat", () -> !bobHeard.isEmpty());
        bob.emit("new message", "Hello", cid);
        bob.emit("new message", "Anyone there?", cid);
        // The server must have stored both messages before Ann logs in, so they arrive as history.
        waitFor("the history", () -> Api.get(cid + "/getChat").length() == 2);
        login(10, "Basic");
        RecyclerView list = chat();
        waitFor("the history rows", () -> names(list, R.id.username).size() == 2);
        assertEquals(List.of("Bob: Hello", "Bob: Anyone there?"), rows(list));
        send("Hi Bob");
        // Ann's own message is added as row 2 straight after sending.
        assertEquals("Acme: Hi Bob", rows(list).get(2));
        waitFor("Bob hears it", () -> bobHeard.toString().contains("\"employeeName\":\"Acme\",\"message\":\"Hi Bob\""));
        // Bob should also have heard Ann join and type.
        assertTrue(bobHeard.toString(), bobHeard.toString().contains("user joined {\"employeeName\":\"Acme\""));
        assertTrue(bobHeard.toString(), bobHeard.toString().contains("typing {\"employeeName\":\"Acme\""));
        bob.emit("typing");
        // Bob's typing adds a fourth row, the typing indicator.
        waitFor("Bob typing", () -> rows(list).size() == 4);
        assertEquals("Bob typing", rows(list).get(3));
        bob.emit("new message", "Yes!", cid);
        // When Bob's message arrives, his typing row gives way to the message, leaving four rows.
        waitFor("Bob's answer", () -> rows(list).equals(List.of("Bob: Hello", "Bob: Anyone there?", "Acme: Hi Bob", "Bob: Yes!")));
        bob.emit("typing");
        waitFor("Bob typing again", () -> rows(list).size() == 5);
        // Stopping typing removes the indicator, and so does Bob disconnecting after typing again.
        bob.emit("stop typing");
        waitFor("typing cleared", () -> rows(list).size() == 4);
        bob.emit("typing");
        waitFor("Bob typing again", () -> rows(list).size() == 5);
        bob.disconnect();
        waitFor("Bob left", () -> rows(list).size() == 4);
    }

    /** The history's answer can land over rows already shown (the chat login's count): here it is loaded again over them. */
    @Test
    public void chatHistoryLandsOverRowsAlreadyShown() throws Exception {
        cid = Api.company("ann@acme.com");
        List<String> bobHeard = new CopyOnWriteArrayList<>();
        Socket bob = member("Bob", cid, bobHeard);
        waitFor("Bob in the chat", () -> !bobHeard.isEmpty());
        for (String text : new String[]{"One", "Two", "Three"}) bob.emit("new message", text, cid);
        waitFor("the history", () -> Api.get(cid + "/getChat").length() == 3);
        login(10, "Basic");
        RecyclerView list = chat();
        // Four children are the three history messages plus the participant-count row that the
        // chat login added.
        waitFor("the history and the count", () -> list.getChildCount() == 4);
        // Loading the history again over those rows should leave only the three messages, each
        // once.
        page(MainFragment.class).loadHistory();
        waitFor("the history again", () -> list.getChildCount() == 3);
        assertEquals(List.of("One", "Two", "Three"), names(list, R.id.message));
        bob.disconnect();
    }

    @Test
    public void chatCountsWhoJoinsAndLeaves() throws Exception {
        login(10, "Basic");
        RecyclerView list = chat();
        // The count row is expected to read one participant before anyone else joins.
        waitFor("the count", () -> names(list, R.id.message).equals(List.of("There is 1 participant")));
        Socket bob = member("Bob", cid, new CopyOnWriteArrayList<>());
        // Each join or leave adds a new count row rather than editing the old one, so the list
        // grows from 1 to 3 rows.
        waitFor("Bob joined", () -> names(list, R.id.message).size() == 2);
        bob.disconnect();
        waitFor("Bob left", () -> names(list, R.id.message).size() == 3);
        assertEquals(List.of("There is 1 participant", "There are 2 participants", "There is 1 participant"), names(list, R.id.message));
    }

    @Test
    public void chatMessagesStayWithinTheCompany() throws Exception {
        cid = Api.company("ann@acme.com");
        // A second company, with only a name, email and password, gives Carol a different group.
        Api.post("addCompany", "companyName", "Other", "email", "olga@other.com", "password", "secret1");
        List<String> bobHeard = new CopyOnWriteArrayList<>(), carolHeard = new CopyOnWriteArrayList<>();
        Socket bob = member("Bob", cid, bobHeard), carol = member("Carol", StubServer.companyIdOf("olga@other.com"), carolHeard);
        waitFor("both in the chat", () -> !bobHeard.isEmpty() && !carolHeard.isEmpty());
        login(10, "Basic");
        RecyclerView list = chat();
        send("For Acme");
        carol.emit("new message", "For Other", StubServer.companyIdOf("olga@other.com"));
        waitFor("Bob hears it", () -> bobHeard.toString().contains("For Acme"));
        bob.emit("new message", "Seen", cid);
        waitFor("Bob's answer", () -> rows(list).contains("Bob: Seen"));
        // Ann's list must hold only Acme's messages, and Carol must not hear Acme's.
        assertEquals(List.of("Acme: For Acme", "Bob: Seen"), rows(list));
        assertTrue(carolHeard.toString(), !carolHeard.toString().contains("For Acme"));
        bob.disconnect();
        carol.disconnect();
    }
}
