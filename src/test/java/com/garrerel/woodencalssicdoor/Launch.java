/*
 * Runs one activity, chosen by -Dscreen, under Robolectric for inspection by hand. It builds the
 * Intent from system properties, starts the screen the requested number of times, and lets the
 * main looper run for about three seconds after each start. It then prints the captured log, the
 * latest toast and every activity started, and renders the last window to a PNG.
 */
package com.garrerel.woodencalssicdoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: runs one screen in Robolectric, its Intent built from system properties, e.g.
 * mvn test -Dtest=Launch -Dscreen=ViewPagerAcivity -Ddata=ys,ws -Dkey1=0
 * It prints the app's log, the last toast and the activities started, and draws the screen
 * into target/SCREEN.png. -Dtimes=N enters the screen N times, leaving each earlier entry with back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "Recommend");
        // The name must be a class in the Activity package: an unknown name fails with
        // ClassNotFoundException, and a class that is not an activity fails with
        // ClassCastException.
        Class<? extends Activity> type = Class.forName("com.garrerel.woodencalssicdoor.Activity." + screen).asSubclass(Activity.class);
        Intent intent = new Intent(app, type);
        String data = System.getProperty("data");
        // The bundled-images viewer takes drawable ids and an int key1, so names such as ys,ws are
        // resolved to ids, with 0 for an unknown name. This branch needs -Ddata, since data is
        // split without a null check. Every other screen gets the names as strings and key1 as a
        // String.
        if ("ViewPagerAcivity".equals(screen)) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (String name : data.split(",")) {
                ids.add(app.getResources().getIdentifier(name, "drawable", app.getPackageName()));
            }
            intent.putIntegerArrayListExtra("data", ids);
            intent.putExtra("key1", Integer.parseInt(System.getProperty("key1", "0")));
        } else if (data != null) {
            intent.putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(data.split(","))));
            intent.putExtra("key1", System.getProperty("key1", "0"));
        }
        // An unset property puts a null extra, which getStringExtra reads back as null.
        for (String key : new String[]{"title", "link", "img"}) {
            intent.putExtra(key, System.getProperty(key));
        }

        Activity activity = null;
        // With -Dtimes=3 the screen is started, left with back and started again, for three starts
        // in all; only the last start stays open for the report.
        for (int i = Integer.getInteger("times", 1); i > 0; i--) {
            if (activity != null) {
                activity.onBackPressed();
            }
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Thirty rounds of idling the main looper, each followed by a 100 ms sleep, give
            // background threads about three seconds to post results to the main thread.
            for (int wait = 0; wait < 30; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        // Drains, in start order, the queue of activities started through the application.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (OutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn into target/" + screen + ".png");
    }
}
