/*
 * Drives the app headlessly under Robolectric. It keeps idling the main looper, and whenever the
 * current activity has started another one it builds and sets up that activity from the same
 * Intent. The loop ends after 8 s with no new screen, or 5 s after the latest switch. The last
 * activity's decor view is then drawn into a bitmap, and is first laid out at 720×1280 if it was
 * never measured.
 */
package com.ixvelor.salestrack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixvelor.salestrack.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): starts the stand-in servers, launches SplashActivity as the
 * manifest and ChatApplication join it, follows the screens it routes to, then writes a PNG of the
 * screen that shows and prints which screen it is. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Wall-clock deadline: the splash screen gets 8 s to route onward.
        long quiet = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < quiet) {
            ShadowLooper.idleMainLooper();
            // The first call runs the tasks already due; the second advances the looper clock by
            // 100 ms so that delayed posts such as timers fire.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent from the queue, so each start is followed
            // once.
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            // Intents with no component, such as a chooser or a view intent, are not followed.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Each switch resets the deadline to 5 s from now.
                quiet = System.currentTimeMillis() + 5000;
            }
            // The real sleep gives background network threads time to make progress between idles.
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            // 720×1280 px is the 360×640 dp of the @Config qualifiers at xhdpi's 2× density.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (picture: " + png + ")");
    }
}
