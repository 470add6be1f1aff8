package com.ixvelor.salestrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.ixvelor.salestrack.chat.ChatApplication;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Shared set-up for the app tests: the stand-in servers, the app's prefs and waiting on the app. */
@RunWith(AppRunner.class)
public abstract class AppTestCase {
    protected Context context;

    @Before
    public void startServers() {
        StubServer.start();
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
        pref("accountIp", context.getString(R.string.accountIp_url));
    }

    /** Robolectric never destroys the test's activities: close the app's chat socket that they opened. */
    @After
    public void closeChat() {
        ((ChatApplication) context).getSocket().disconnect();
    }

    protected void pref(String key, String value) {
        AppSharedPrefs.getInstance(context).putString(context, key, value);
    }

    protected String pref(String key) {
        return AppSharedPrefs.getInstance(context).getString(context, key);
    }

    /** Runs the main looper and lets the app's network threads answer until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    protected void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the given one started last, created and resumed as the app would. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The user's pull on a SwipeRefreshLayout ends in its listener's onRefresh. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
