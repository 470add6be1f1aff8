/*
 * Each test seeds a sign-in state, then the shared helper starts SplashActivity under Robolectric,
 * waits until the splash stores the accountIp_url resource as the server address, calls
 * idleFor(3000) and returns the class name of the activity the splash started next. The seeded
 * states are none, the employee flag set through AppSharedPrefs, and an admin flag written as the
 * string true straight into the testapp preferences file.
 */
package com.ixvelor.salestrack;

import android.content.Context;
import android.content.Intent;

import com.ixvelor.salestrack.activity.Dashboard_Tab_Activity;
import com.ixvelor.salestrack.activity.Employee_TabActivity;
import com.ixvelor.salestrack.activity.SplashActivity;
import com.ixvelor.salestrack.activity.WelcomeActivity;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The splash takes the server address and routes to the screen that fits who is signed in. */
public class StartTest extends AppTestCase {

    private String routeFromSplash() throws Exception {
        // Clearing accountIp first means the wait below can only end once the splash itself writes
        // an address.
        pref("accountIp", "");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the server address", () -> !pref("accountIp").isEmpty());
        assertEquals(context.getString(R.string.accountIp_url), pref("accountIp"));
        idleFor(3000);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsWelcome() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash());
        assertEquals(false, pref("tokenId").isEmpty());
    }

    @Test
    public void signedInEmployeeGoesToEmployeeHome() throws Exception {
        AppSharedPrefs.getInstance(context).putBoolean("empSignedIn", true);
        assertEquals(Employee_TabActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void adminGoesToDashboard() throws Exception {
        context.getSharedPreferences("testapp", Context.MODE_PRIVATE).edit().putString("registerAsAdmin", "true").commit();
        assertEquals(Dashboard_Tab_Activity.class.getName(), routeFromSplash());
    }
}
