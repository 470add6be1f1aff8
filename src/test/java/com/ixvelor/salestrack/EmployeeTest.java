/*
 * Robolectric tests that drive the employee side of the app against a stub server, from login
 * through the home tabs, the punch form, the background tracker, the profile screen and push
 * messages. Most tests start with login, which creates the company and employee, sets the device
 * up and stores companyId for later server queries. fix feeds a GPS location and sets the static
 * geocoder answer that every Geocoder in the app then returns. The helpers touch, cameraAnswers
 * and punch fill the forms step by step, and dialogText, today and employeeOnServer read back what
 * the app showed and what the server stored.
 */
package com.ixvelor.salestrack;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.salestrack.activity.AdminLoginActivity;
import com.ixvelor.salestrack.activity.Dashboard_Tab_Activity;
import com.ixvelor.salestrack.activity.EmpProfileActivity;
import com.ixvelor.salestrack.activity.Employee_TabActivity;
import com.ixvelor.salestrack.activity.GpsTracker;
import com.ixvelor.salestrack.activity.LandingActivity;
import com.ixvelor.salestrack.activity.LandingFragment;
import com.ixvelor.salestrack.activity.LoginActivity;
import com.ixvelor.salestrack.adapter.MessagingService;
import com.ixvelor.salestrack.chat.SocketActivity;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The employee's home, punching in, visits and out, background tracking, own profile, push messages. */
@Config(shadows = EmployeeTest.GeocoderAnswer.class)
public class EmployeeTest extends AppTestCase {
    /**
     * MOBILE is both the employee's login id and the key in the attendance query built by today.
     * ADDRESS is what the geocoder answers, so it is also what the server records as the punch-in
     * address.
     */
    static final String MOBILE = "9111111111", ADDRESS = "1 MG Road, Bengaluru";
    /**
     * Set by login and read by employeeOnServer and the GPS map query, so those need login to have
     * run first. The push test makes its own company and does not use this field.
     */
    String companyId;

    /** A company with this credit and its employee, the device's part granted and fixed; the employee logs in. */
    Employee_TabActivity login(int credit) throws Exception {
        // The plan holds a credit of 10 while the employee is added, and the requested credit is
        // applied only afterwards. With login(0) the employee still exists and can log in.
        companyId = Api.company("acme@example.com");
        StubServer.setCompanyPlan(companyId, 10, "Premium");
        Api.employee(companyId, MOBILE, "Eve Field");
        StubServer.setCompanyPlan(companyId, credit, "Premium");
        // Grants the phone, camera, storage and location permissions to the whole application
        // before any screen is built.
        Shadows.shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadowed TelephonyManager reports this fixed device id to the app.
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Gives the app a location before login, so any screen that reads one at start already has
        // it.
        fix(12.97, 77.59);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emp_id, MOBILE);
        type(login, R.id.password, "pass1");
        tap(login, R.id.btn_submit);
        // The login screen starts the home screen asynchronously, so the test polls for a started
        // activity before next takes it as an Employee_TabActivity.
        waitFor("the employee home", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return next(login, Employee_TabActivity.class);
    }

    /** GPS on with a fix here; the geocoder answers ADDRESS. */
    void fix(double lat, double lng) {
        // The GPS provider is switched on first, because the location is simulated on that
        // provider.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time rather than zero, so it reads as a new fix.
        l.setTime(System.currentTimeMillis());
        // The shadow stores the location as the provider's latest and hands it to the listeners
        // registered at that moment.
        Shadows.shadowOf(lm).simulateLocation(l);
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, ADDRESS);
        // Replaces the shared geocoder answer. A test that wants no address, like the location pin
        // test, must overwrite it after each call to fix.
        GeocoderAnswer.addresses = Collections.singletonList(a);
    }

    /** The geocoder's answer for every Geocoder the app makes (Robolectric's own keeps one per instance). */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * One static list shared by every Geocoder instance. It is null until fix runs, and it is
         * returned as it is.
         */
        static List<Address> addresses;

        /**
         * Stands in for Geocoder.getFromLocation. The coordinates and maxResults are ignored, so
         * every lookup gets the same list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** A finger tap at the view's centre, dispatched through the window as the screen does. */
    static void touch(Activity activity, int id) {
        // getLocationInWindow gives the view's top-left corner in window coordinates. The tap
        // point is the centre: a view at (100, 200) sized 80 by 60 is touched at (140, 230).
        View v = activity.findViewById(id), root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events go to the decor view, so they pass through hit testing and the
        // target's own touch handling, including any touch listener, as a real finger would.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click after ACTION_UP, so the main looper is run to let the click and
        // the work it starts happen before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The camera app's answer to the request just made: a thumbnail under "data". */
    static void cameraAnswers(Activity activity) {
        ShadowActivity.IntentForResult request;
        // Requests are taken in the order they were started, and any that are not an image capture
        // are dropped. A capture request must already be queued, because once the queue is empty
        // request becomes null and the loop's test fails on it.
        do request = Shadows.shadowOf(activity).getNextStartedActivityForResult(); // past the chat's SocketLogin
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        // A 40 by 30 bitmap. Its width of 40 is what the profile test later checks on the profile
        // image.
        Bitmap thumb = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Delivers RESULT_OK with the bitmap under "data" to the activity's onActivityResult for
        // that same request intent.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
    }

    /** The text of the message box (alertbox) on top, or null. */
    static String dialogText() {
        // getLatestDialog returns the most recently created dialog even after it is dismissed.
        // That is why isShowing is checked below: a closed box gives null instead of its old text.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : (TextView) d.findViewById(R.id.texdata);
        // Null when there is no dialog, when the latest one has no texdata view, or when it is no
        // longer showing.
        return text == null || !d.isShowing() ? null : text.getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The punch form as the user fills it: photo, location by the pin, place, comment; then the button. */
    void punch(Activity home, int button, String place, String comment, String expected) throws Exception {
        // The steps run in the order a user follows: photo first, then the location pin, then the
        // text fields.
        touch(home, R.id.cameraImage);
        cameraAnswers(home);
        tap(home, R.id.getlocation);
        // One second for the location lookup and its progress dialog to finish before the form is
        // submitted.
        idleFor(1000);
        type(home, R.id.et_Place, place);
        type(home, R.id.et_comment, comment);
        tap(home, button);
        // Waits for this exact message text, so a different outcome makes the wait fail instead of
        // letting the test run on.
        waitFor(expected, () -> expected.equals(dialogText()));
        // Pressing OK closes the box, so a later dialogText call returns null or the next message
        // rather than this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    JSONArray today() throws Exception {
        // The date is today's in UTC, in the yyyy-MM-dd form LocalDate prints. The query returns
        // the attendance rows for MOBILE on that day.
        return Api.get(MOBILE + "/" + LocalDate.now(ZoneOffset.UTC) + "/getAttenStatusByDate");
    }

    static int httpStatus(String path) throws Exception {
        // Reads only the status code of a GET on the stub server path and never reads the body.
        return ((HttpURLConnection) new URL(StubServer.BASE + path).openConnection()).getResponseCode();
    }

    int visible(Activity activity, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE as an int, so the assertions compare it with
        // those constants.
        return activity.findViewById(id).getVisibility();
    }

    /** The employee home: three tabs, their titles and icons, the date. */
    @Test
    public void employeeHomeShowsThreeTabsTitlesAndDate() throws Exception {
        // The home screen opens on the punch tab, whose title ends in a space.
        Employee_TabActivity home = login(10);
        TabLayout tabs = home.findViewById(R.id.tablayout);
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Punch Status ", text(home, R.id.toolbar_title));
        // Going by these assertions, dayofmonth1 shows the short month name and monthname1 shows
        // the two-digit day.
        assertEquals(new SimpleDateFormat("MMM").format(new Date()), text(home, R.id.dayofmonth1));
        assertEquals(new SimpleDateFormat("dd").format(new Date()), text(home, R.id.monthname1));
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Acme's Chat Room", text(home, R.id.toolbar_title));
        // While the chat tab is selected it shows chat2. Once the pager moves on, it shows s_chat.
        assertEquals(R.drawable.chat2, Shadows.shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.home, Shadows.shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        // Moving the pager directly, with no tab tap, still updates the toolbar title and the tab
        // icons.
        pager.setCurrentItem(2);
        assertEquals("Welcome Eve Field", text(home, R.id.toolbar_title));
        assertEquals(R.drawable.cmp_profile, Shadows.shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.s_chat, Shadows.shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
    }

    /** The punch state across a day: in, a visit, out; the admin's day; marked the next time. */
    @Test
    public void punchInVisitPunchOutThenAlreadyMarked() throws Exception {
        Employee_TabActivity home = login(10);
        // Punch-in sends an empty place. Only the visit, sent with R.id.status, names one.
        punch(home, R.id.punchin, "", "Starting the day", "Punchin successful");
        // After punch-in the punch-in form is hidden and the place field is shown, ready for
        // visits.
        assertEquals(View.INVISIBLE, visible(home, R.id.linearpunchin));
        assertEquals(View.VISIBLE, visible(home, R.id.linearLayoutPlace));
        // the app started again: still between punch-in and punch-out
        Employee_TabActivity again = Robolectric.buildActivity(Employee_TabActivity.class).setup().get();
        // A newly built screen shows the punch-out form, so the punched-in stage survives a
        // restart. The later punches still go through the first screen.
        assertEquals(View.VISIBLE, visible(again, R.id.linearpunchout));
        punch(home, R.id.status, "Big Bazaar", "Met the manager", "Punch status successful");
        punch(home, R.id.punchout, "", "Done", "PunchOut Successful");
        assertEquals(View.INVISIBLE, visible(home, R.id.linearpunchin));

        JSONObject day = today().getJSONObject(0);
        assertEquals(ADDRESS, day.getString("inAddress"));
        // The server stores one comment field: a Punchin marker, then the punch-in and punch-out
        // comments, separated by bars. The visit's comment is not part of it, and its place sits
        // in the status array.
        assertEquals("Punchin|Starting the day|Done", day.getString("comment"));
        assertEquals("Big Bazaar", day.getJSONArray("status").getJSONObject(0).getString("place"));
        // The punch-in photo was uploaded under the name the server returns in inImage.
        assertEquals(200, httpStatus("getimage/" + day.getString("inImage")));
        assertTrue(day.has("outTime"));

        Employee_TabActivity next = Robolectric.buildActivity(Employee_TabActivity.class).setup().get();
        // Once the day is closed, the next screen start opens this box, and after OK neither punch
        // form is shown.
        assertEquals("Attendance already Marked for today.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(View.INVISIBLE, visible(next, R.id.linearpunchin));
        assertEquals(View.INVISIBLE, visible(next, R.id.linearpunchout));
    }

    /** The credit gate: at credit 0 the photo frame is hidden and a tap on it opens no camera. */
    @Test
    public void noCreditNoCamera() throws Exception {
        // Credit 0 is applied after the employee exists, so login still reaches the home screen.
        Employee_TabActivity home = login(0);
        assertEquals(View.INVISIBLE, visible(home, R.id.forCredit));
        while (Shadows.shadowOf(home).getNextStartedActivityForResult() != null) ; // the chat's own gate opens SocketLogin
        // After the queue is drained, anything it holds afterwards would have come from this tap.
        touch(home, R.id.cameraImage);
        assertNull(Shadows.shadowOf(home).getNextStartedActivityForResult());
    }

    /** The punch form's messages, in their order, and nothing sent while one shows. */
    @Test
    public void punchFormAsksForPhotoLocationAndComment() throws Exception {
        Employee_TabActivity home = login(10);
        // With no photo, the first message is about the image, before the location and comment
        // checks are reached.
        tap(home, R.id.punchin);
        assertEquals("Please Select Image", dialogText());
        touch(home, R.id.cameraImage);
        cameraAnswers(home);
        // The location field is emptied before the tap, so the location check does not depend on
        // what the field held.
        type(home, R.id.et_location, "");
        tap(home, R.id.punchin);
        assertEquals("Location is required", ((EditText) home.findViewById(R.id.et_location)).getError().toString());
        type(home, R.id.et_location, ADDRESS);
        tap(home, R.id.punchin);
        assertEquals("Please Mention Comments", ((EditText) home.findViewById(R.id.et_comment)).getError().toString());
        // One second of idling is allowed for any request to arrive. The server holds no row for
        // today, so none of the refused taps sent anything.
        idleFor(1000);
        assertEquals(0, today().length());
    }

    /** A punch-in the server refuses shows its msg, keeps the punch-in form and starts no tracking. */
    @Test
    public void refusedPunchInShowsServerMessage() throws Exception {
        Employee_TabActivity home = login(10);
        // A punch-in is posted for this mobile number before the screen sends one, so the server
        // refuses the screen's punch-in.
        Api.post("punchIn", "mobileNo", MOBILE, "inComment", "on another phone");
        // The box shows the app's failure line, a newline, and then the server's msg text.
        punch(home, R.id.punchin, "", "Starting the day", "PunchIn not successful\nYou have already punched in.");
        assertEquals(View.VISIBLE, visible(home, R.id.linearpunchin));
        assertEquals("", text(home, R.id.et_comment));
        // No service was started: the tracker starts only after a punch-in the server accepts.
        assertNull(Shadows.shadowOf((Application) context).getNextStartedService());
    }

    /** The tracker runs from punch-in to punch-out, and each fix meanwhile reaches the admin's map. */
    @Test
    public void trackerRunsOnlyBetweenPunchInAndOut() throws Exception {
        Employee_TabActivity home = login(10);
        Application app = (Application) context;
        // Nothing is tracked before punch-in. getNextStartedService removes the intent it returns,
        // so every later check sees only newer starts.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        punch(home, R.id.punchin, "", "Starting the day", "Punchin successful");
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(GpsTracker.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds the
        // tracker from the recorded intent and starts it itself, with flags 0 and start id 1.
        ServiceController<GpsTracker> tracker = Robolectric.buildService(GpsTracker.class, started).create().startCommand(0, 1);
        fix(12.99, 77.61);
        // The new fix reaches the running tracker, and the test polls the admin endpoint until it
        // reports the latitude as the string "12.99".
        waitFor("the fix on the admin's map", () -> "12.99".equals(Api.get(companyId + "/getEmpGpsLoc").getJSONObject(0).getString("lat")));

        punch(home, R.id.punchout, "", "Done", "PunchOut Successful");
        // Punch-out stops the tracker. The test then destroys its own copy, because Robolectric
        // only records the stop.
        assertEquals(GpsTracker.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tracker.destroy();
        fix(13.05, 77.70);
        // The clock is advanced, then real time passes and the main looper runs, so any late
        // request or its result can still happen. The map must still show 12.99 and not 13.05.
        idleFor(3000);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("12.99", Api.get(companyId + "/getEmpGpsLoc").getJSONObject(0).getString("lat"));
    }

    /** Each request left unanswered right after one that succeeded shows a failure and keeps the stage and the tracker as they were. */
    @Test
    public void unansweredPunchRequestsFailAfterAnEarlierSuccess() throws Exception {
        // The home screen returned by login is not used here. The screen is built separately so
        // the test can pause and resume it.
        login(10);
        Application app = (Application) context;
        ActivityController<Employee_TabActivity> screen = Robolectric.buildActivity(Employee_TabActivity.class).setup();
        Employee_TabActivity home = screen.get();
        // The server address is saved from the accountIp preference so it can be put back. closed
        // is an address with no stub server behind it.
        String server = pref("accountIp"), closed = "http://127.0.0.1:9/";
        punch(home, R.id.punchin, "", "Starting the day", "Punchin successful");
        // This takes the tracker start off the queue, so the check at the end sees only a second
        // start.
        assertEquals(GpsTracker.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        pref("accountIp", closed);
        // A visit fails while the server cannot be reached, then succeeds once the address is
        // restored, so a failure does not stick to later requests.
        punch(home, R.id.status, "Big Bazaar", "Met the manager", "Punch status not Successful");
        pref("accountIp", server);
        punch(home, R.id.status, "Big Bazaar", "Met the manager", "Punch status successful");
        pref("accountIp", closed);
        punch(home, R.id.punchout, "", "Done", "PunchOut not successful");
        // A failed punch-out stops no service, punchOut stays true and the punch-out form stays
        // visible.
        assertNull(Shadows.shadowOf(app).getNextStoppedService());
        assertTrue(AppSharedPrefs.getInstance(context).getBoolean("punchOut"));
        assertEquals(View.VISIBLE, visible(home, R.id.linearpunchout));
        pref("accountIp", server);
        // The day is still open, so a visit can be sent after the failed punch-out.
        punch(home, R.id.status, "Hypermart", "Left a sample", "Punch status successful");

        // the day left open: the next morning the screen offers punch-in again
        pref("lastpunchindate", new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L)));
        // Pause and resume let the screen read the stored date again, which is now 86400000 ms, or
        // 24 hours, old.
        screen.pause().resume();
        assertEquals(View.VISIBLE, visible(home, R.id.linearpunchin));
        pref("accountIp", closed);
        punch(home, R.id.punchin, "", "A new day", "PunchIn not successful");
        assertEquals(View.VISIBLE, visible(home, R.id.linearpunchin));
        // The failed punch-in leaves the punch-in form in place and starts no second tracker.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    /** The location pin's wait closes also without an address; a paused punch screen stops its location updates until it resumes. */
    @Test
    public void locationPinAndUpdatesFollowTheScreen() throws Exception {
        // As in the test above, the screen under test is built separately from the one login
        // returns.
        login(10);
        ActivityController<Employee_TabActivity> screen = Robolectric.buildActivity(Employee_TabActivity.class).setup();
        Employee_TabActivity home = screen.get();
        // Overrides the address that login's fix set, so the pin's lookup gets an empty list.
        GeocoderAnswer.addresses = Collections.emptyList();
        tap(home, R.id.getlocation);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        idleFor(1000);
        // The progress dialog closes even though no address came back, and the location field
        // stays empty.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(home, R.id.et_location));

        ShadowLocationManager location = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        LandingFragment landing = null;
        // The last LandingFragment among the screen's fragments is used. If there were none,
        // landing would stay null and the checks below would fail.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof LandingFragment) landing = (LandingFragment) f;
        // The fragment itself is the registered location listener. It is removed on pause and
        // registered again on resume.
        assertTrue(location.getLocationUpdateListeners().contains(landing));
        screen.pause();
        assertTrue(!location.getLocationUpdateListeners().contains(landing));
        screen.resume();
        assertTrue(location.getLocationUpdateListeners().contains(landing));
    }

    /** The older twin of the punch screen: each request reads a fresh fix, lets location go while paused, and an unanswered punch-in fails. */
    @Test
    public void olderPunchScreenFreshFixAndUnansweredPunchIn() throws Exception {
        login(10);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is left enabled, which is the provider fix feeds.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<LandingActivity> screen = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity landing = screen.get();
        // This fix comes after the screen starts and differs from login's 12.97. Finding 12.99 on
        // the server shows that the punch-in read a fresh fix.
        fix(12.99, 77.61);
        punch(landing, R.id.punchin, "", "Starting the day", "Punchin successful");
        assertEquals("12.99", today().getJSONObject(0).getString("inLatitude"));

        // Stores yesterday's date so that, after pause and resume, this screen also offers
        // punch-in again.
        pref("lastpunchindate", new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L)));
        screen.pause();
        assertTrue(!Shadows.shadowOf(lm).getLocationUpdateListeners().contains(landing));
        screen.resume();
        assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().contains(landing));
        assertEquals(View.VISIBLE, visible(landing, R.id.linearpunchin));
        pref("accountIp", "http://127.0.0.1:9/");
        punch(landing, R.id.punchin, "", "A new day", "PunchIn not successful");
        assertEquals(View.VISIBLE, visible(landing, R.id.linearpunchin));
        // The failed punch-in leaves punchOut false, so the stage does not move on.
        assertTrue(!AppSharedPrefs.getInstance(context).getBoolean("punchOut"));
    }

    /** The next day: after yesterday's punch-out, or a day left open, the punch-in form is offered again. */
    @Test
    public void nextDayOffersPunchInAgain() throws Exception {
        // Yesterday in the dd-MMM-yyyy form used for lastpunchindate: now minus 86400000 ms, or 24
        // hours.
        String yesterday = new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        Employee_TabActivity home = login(10);
        pref("lastpunchindate", yesterday);
        // The first pass stores punchIn false, punchOut false and punchOutDone true. The second
        // stores punchIn false, punchOut true and punchOutDone false. Both must lead to the
        // punch-in form.
        for (String stage : new String[]{"punchIn", "punchOut"}) {
            AppSharedPrefs prefs = AppSharedPrefs.getInstance(context);
            prefs.putBoolean("punchIn", stage.equals("punchIn"));
            prefs.putBoolean("punchOut", stage.equals("punchOut"));
            prefs.putBoolean("punchOutDone", stage.equals("punchIn"));
            // Dialogs are cleared, so a null from dialogText means this start opened no message
            // box.
            ShadowDialog.reset();
            Employee_TabActivity next = Robolectric.buildActivity(Employee_TabActivity.class).setup().get();
            assertNull(dialogText());
            assertEquals(View.VISIBLE, visible(next, R.id.linearpunchin));
            assertEquals(View.INVISIBLE, visible(next, R.id.linearpunchout));
        }
        // After both passes, a real punch-in from the original screen is accepted.
        punch(home, R.id.punchin, "", "A new day", "Punchin successful");
    }

    /** The profile tab's menu item, chosen as a tap on it does. */
    static void menu(Employee_TabActivity home, int item) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    JSONObject employeeOnServer() throws Exception {
        // Index 0 is used because each test's company here has one employee.
        return Api.get(companyId + "/getEmployeeList").getJSONObject(0);
    }

    /** The profile tab, edit profile, update with the server's answer, a new photo. */
    @Test
    public void ownProfileEditedAndNewPhoto() throws Exception {
        Employee_TabActivity home = login(10);
        // The profile tab shows the name and mobile number, and the menu item starts
        // EmpProfileActivity.
        menu(home, R.id.nav_manage1);
        assertEquals("Eve Field", text(home, R.id.empProfileName));
        assertEquals(MOBILE, text(home, R.id.empProfileMobile));
        EmpProfileActivity profile = next(home, EmpProfileActivity.class);
        assertEquals("Rep", text(profile, R.id.txtDesig));
        type(profile, R.id.txtEmp_email, "eve@acme.example");
        type(profile, R.id.txtDesig, "Senior Rep");
        tap(profile, R.id.btnEmp_update);
        // A successful update shows both a dialog and a toast, writes the new designation on the
        // server and saves it in the empDesignation preference.
        waitFor("the success dialog", () -> "Details successfully updated".equals(dialogText()));
        assertEquals("Employee details updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Senior Rep", employeeOnServer().getString("designation"));
        assertEquals("Senior Rep", pref("empDesignation"));

        tap(profile, R.id.empCameraButton);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // A click on position 0 of the options list leads to a camera request, which cameraAnswers
        // then answers.
        options.getListView().performItemClick(null, 0, 0);
        cameraAnswers(profile);
        // The photo is stored under the empId preference plus ".jpg". The test polls until the
        // server's empImage path ends with that name.
        String image = pref("empId") + ".jpg";
        waitFor("the photo on the server", () -> employeeOnServer().optString("empImage").endsWith("/" + image));
        assertEquals(200, httpStatus("getimage/" + image));
        // The image view now holds the 40-pixel-wide thumbnail, and the photo is also kept in the
        // profileStringImg preference.
        assertEquals(40, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.empCameraButton)).getDrawable()).getBitmap().getWidth());
        assertTrue(!pref("profileStringImg").isEmpty());
    }

    static String error(Activity activity, int id) {
        // Null when the field shows no error.
        CharSequence e = ((EditText) activity.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The profile form's messages, each one stopping the update. */
    @Test
    public void profileFormMessages() throws Exception {
        Employee_TabActivity home = login(10);
        menu(home, R.id.nav_manage1);
        EmpProfileActivity profile = next(home, EmpProfileActivity.class);
        // The checks run in order: name, then email, then password. Each failure shows its own
        // error and the update goes no further.
        type(profile, R.id.txtName, "");
        tap(profile, R.id.btnEmp_update);
        assertEquals("please enter name", error(profile, R.id.txtName));
        type(profile, R.id.txtName, "Eve F");
        tap(profile, R.id.btnEmp_update);
        // No email was typed, yet this error appears, so the email the form held did not pass the
        // check.
        assertEquals("enter a valid email address", error(profile, R.id.txtEmp_email));
        type(profile, R.id.txtEmp_email, "eve@acme.example");
        type(profile, R.id.txtPass, "abc");
        tap(profile, R.id.btnEmp_update);
        // "abc" has 3 characters, one fewer than the minimum of 4.
        assertEquals("between 4 and 10 alphanumeric characters", error(profile, R.id.txtPass));
        // After a second of idling, the server still has the old name, so no refused tap sent an
        // update.
        idleFor(1000);
        assertEquals("Eve Field", employeeOnServer().getString("employeeName"));
    }

    /** An update that reaches no server says so. */
    @Test
    public void profileUpdateWithoutServerSaysSo() throws Exception {
        Employee_TabActivity home = login(10);
        menu(home, R.id.nav_manage1);
        EmpProfileActivity profile = next(home, EmpProfileActivity.class);
        pref("accountIp", "http://127.0.0.1:9/");
        type(profile, R.id.txtEmp_email, "eve@acme.example");
        tap(profile, R.id.btnEmp_update);
        // When the request cannot reach the server, the failure shows as a toast and no success
        // dialog opens.
        waitFor("the failure message", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogText());
    }

    /** The chat item opens the company's chat; logout drops the token and goes back to login. */
    @Test
    public void profileMenuChatAndLogout() throws Exception {
        Employee_TabActivity home = login(10);
        menu(home, R.id.nav_chat);
        SocketActivity chat = next(home, SocketActivity.class);
        // The chat screen's title comes from the company name, Acme.
        assertEquals("Acme Chat", chat.getSupportActionBar().getTitle().toString());
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) ; // its chat's SocketLogin
        // Logout opens AdminLoginActivity, finishes the home screen and sets empSignedIn to false.
        menu(home, R.id.nav_logout1);
        waitFor("the login screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        next(home, AdminLoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(false, AppSharedPrefs.getInstance(context).getBoolean("empSignedIn"));
    }

    /** Each push message replaces the notification, whose tap opens the dashboard showing the latest text. */
    @Test
    public void pushMessageOpensDashboardDialog() throws Exception {
        // This test builds its own company and logs in as the admin, so the dashboard is the
        // screen the notification will reopen.
        String cid = Api.company("acme@example.com");
        StubServer.setCompanyPlan(cid, 10, "Premium");
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        type(login, R.id.email_id, "acme@example.com");
        type(login, R.id.pwd, "secret1");
        tap(login, R.id.btn_submit);
        waitFor("the dashboard", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        next(login, Dashboard_Tab_Activity.class);
        // A full-size picture, 12 MB once decoded.
        String icon = upload("news.png", 2000, 1500);
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Checks that the package's service for this action is MessagingService, then starts it
        // directly with the push intent as the platform would.
        ResolveInfo service = context.getPackageManager().queryIntentServices(event, 0).get(0);
        assertEquals(MessagingService.class.getName(), service.serviceInfo.name);
        for (String message : new String[]{"Message three", "Message four"}) {
            Intent push = new Intent(event).putExtra("google.message_id", message).putExtra("message", message).putExtra("icon", icon);
            Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
            // Exactly one notification is present each time, with the newest text, so the second
            // push replaces the first instead of adding a second.
            waitFor("the notification", () -> notifications.size() == 1
                    && message.equals(notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        }

        // Sending the content intent and running the looper records the activity start that a tap
        // would cause.
        notifications.getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent open = Shadows.shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Dashboard_Tab_Activity.class.getName(), open.getComponent().getClassName());
        // The intent's extras cross to the system in one binder transaction, whose buffer holds 1 MB.
        assertTrue(((Bitmap) open.getParcelableExtra("bitmap")).getByteCount() < 1024 * 1024);
        Robolectric.buildActivity(Dashboard_Tab_Activity.class, open).setup();
        Dialog dialog = null;
        // The last shown dialog with the notification text view is used. If none were shown,
        // dialog would be null and the next line would fail.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.text_dialog_noti) != null) dialog = d;
        assertEquals("Message four", ((TextView) dialog.findViewById(R.id.text_dialog_noti)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(R.id.imageViewNoti)).getDrawable() instanceof BitmapDrawable);
    }

    /** An image on the server as an upload leaves it; returns the URL it is served at. */
    static String upload(String name, int width, int height) throws Exception {
        // A blank width by height bitmap encoded as PNG at quality 100, sent as the file part of
        // the upload.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "uploadAttnImage").openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            // One multipart part named "file" with the given filename, closed by the final XyZ
            // boundary. The stream is closed before the response code is read.
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
            out.write(png.toByteArray());
            out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        // The URL is built from the filename that was sent, under the same getimage path that
        // httpStatus checks.
        return StubServer.BASE + "getimage/" + name;
    }
}
