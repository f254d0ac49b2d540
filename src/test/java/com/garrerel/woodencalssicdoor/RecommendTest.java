/*
 * Drives the Recommend screen under Robolectric against a two-app database. Before each test the
 * database is written to a temporary JSON file, and that file's path goes into a system property.
 * The tests cover the rows and progress bar after loading, the toast shown without a network, and
 * a row tap starting the market intent or the store's web page. They also cover a screen destroyed
 * before data arrives, and up navigation.
 */
package com.garrerel.woodencalssicdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrerel.woodencalssicdoor.Activity.Recommend;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void writeDatabase() throws Exception {
        File database = folder.newFile("database.json");
        // Both apps have an empty imageurl, so the adapter shows its error drawable and no network
        // image is needed. The tests expect Clock at row 0 and Themes at row 1.
        Files.write(database.toPath(), ("{\"recommended\": {"
                + "\"a\": {\"title\": \"Clock\", \"imageurl\": \"\", \"numberofdwonload\": \"10K+\", \"rating\": \"4.5\", \"size\": \"3 MB\", \"packgeurl\": \"com.example.clock\"},"
                + "\"b\": {\"title\": \"Themes\", \"imageurl\": \"\", \"numberofdwonload\": \"5K+\", \"rating\": \"4.1\", \"size\": \"5 MB\", \"packgeurl\": \"com.example.themes\"}}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", database.getPath());
    }

    @After
    public void releaseLoader() {
        // The loader is a process-wide singleton; destroying it after each test lets the next
        // test's screen set it up afresh.
        ImageLoader.getInstance().destroy();
    }

    private Recommend start() {
        Recommend activity = Robolectric.buildActivity(Recommend.class).setup().get();
        // Idling runs the work posted to the main thread, so rows are bound and laid out before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tapRow(Recommend activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Child indexes match adapter positions here only because the list is not scrolled and
        // both rows fit on screen.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, 10 ms apart, form a single tap for the screen's
        // touch listener; event times are in uptime milliseconds.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void handle(String scheme) {
        // Registers an activity in another package that handles VIEW intents for the given scheme.
        // With checkActivities on, only that scheme resolves, and a start for any other scheme
        // throws ActivityNotFoundException.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName handler = new ComponentName("com.example.store", "Store" + scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void eachAppBecomesARowAndTheBarGoes() {
        Recommend activity = start();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The two nodes in the JSON give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Themes", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("5K+", ((TextView) row.findViewById(R.id.downloads)).getText().toString());
        assertEquals("4.1", ((TextView) row.findViewById(R.id.rating)).getText().toString());
        assertEquals("5 MB", ((TextView) row.findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void withoutNetworkNothingLoadsAndTheScreenSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen should skip loading altogether: the bar hides, a toast
        // explains, and no adapter is set.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Recommend activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void aTapOpensTheAppsMarketPage() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only market intents resolve, so the first start succeeds with row 1's package,
        // com.example.themes.
        handle("market");
        Recommend activity = start();

        tapRow(activity, 1);

        assertEquals("market://details?id=com.example.themes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAMarketATapOpensTheStoresWebPage() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only http resolves, so the market intent throws and the web page for row 0's package,
        // com.example.clock, is started instead.
        handle("http");
        Recommend activity = start();

        tapRow(activity, 0);

        assertEquals("http://play.google.com/store/apps/details?id=com.example.clock",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aScreenLeftBeforeTheDataArrivesIsNoLongerUpdated() {
        // create() alone, with no start or resume, and then destroy before any data could be
        // delivered.
        ActivityController<Recommend> controller = Robolectric.buildActivity(Recommend.class).create();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The bar stays visible and no adapter is set, so nothing that arrives later was applied
        // to the destroyed screen.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progressBar).getVisibility());
        assertNull(((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void upClosesTheScreen() {
        Recommend activity = start();

        // Up navigation is expected to finish the screen rather than open another one.
        activity.onSupportNavigateUp();

        assertTrue(activity.isFinishing());
    }
}
