/*
 * Tests the online viewer's promotion flow end to end under Robolectric. A local HTTP server, set
 * as the JVM's HTTP proxy, answers the promotion lookup and serves its image. Each test enters and
 * leaves the viewer repeatedly, counting fetches from the log and reading the static
 * CheckArraylist counters. Those counters live for the whole process, so each test starts by
 * zeroing them; otherwise counts would carry over between tests.
 */
package com.garrerel.woodencalssicdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garrerel.woodencalssicdoor.Activity.PromotionAcvity;
import com.garrerel.woodencalssicdoor.Activity.ViewPagerOnlineAcivity;
import com.garrerel.woodencalssicdoor.Check.CheckArraylist;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import promotion.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * A .invalid host never resolves, so requests for this URL can only succeed through the proxy
     * that promote sets.
     */
    private static final String IMAGE = "http://promotions.invalid/promo.png";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void newRun() {
        // adshow has no setter, so it is zeroed by reflection; the fourth-entry rule the tests
        // check depends on it starting from 0.
        ReflectionHelpers.setStaticField(CheckArraylist.class, "adshow", 0);
        CheckArraylist.setCachecheck(0);
        CheckArraylist.setPromotioncheck(0);
    }

    @After
    public void close() {
        // The loader, server and proxy properties are process-wide, so each is released here,
        // keeping the next test off this test's configuration and closed port. Every test calls
        // promote, so server is set by this point.
        ImageLoader.getInstance().destroy();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Runs the promotion stand-in with the promotion of link, as the app's proxy.
     */
    private void promote(String link) throws Exception {
        // Each call serves its own fresh folder, holding the image file and a properties file
        // whose doorgallery key lists one promotion with the given link and the IMAGE URL.
        Path data = folder.newFolder().toPath();
        Files.copy(Paths.get("stubs/promotion/promo.png"), data.resolve("promo.png"));
        Files.write(data.resolve("promotions.properties"), ("doorgallery=[{\"link\": \"" + link + "\", \"image\": \"" + IMAGE + "\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address for the proxy setting.
        server = PromotionServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * Enters the online viewer, waits for the app's background work, and goes back; returns the
     * screen that back opened, if any.
     */
    private Intent enterAndLeave() throws Exception {
        Intent intent = new Intent(app, ViewPagerOnlineAcivity.class)
                .putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(IMAGE))).putExtra("key1", "0");
        ActivityController<ViewPagerOnlineAcivity> controller = Robolectric.buildActivity(ViewPagerOnlineAcivity.class, intent).setup();
        // The condition turns true once cachecheck leaves 1, the state of a promotion fetch that
        // has started but not yet cached its image. Entries that start no fetch leave it at 0 or
        // 2, so the condition already holds.
        Settle.until(() -> CheckArraylist.getCachecheck() != 1);
        controller.get().onBackPressed();
        // Ending this activity's lifecycle before returning keeps each entry separate from the
        // next one built.
        controller.destroy();
        // Back may start the promotion screen; the result is null when back started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private static long fetches() {
        // Counts log lines tagged yes5 with the message entry, which these tests take as one per
        // promotion fetch.
        return ShadowLog.getLogsForTag("yes5").stream().filter(log -> log.msg.equals("entry")).count();
    }

    @Test
    public void theFourthEntryFetchesThePromotionOnceAndPreloadsItsImage() throws Exception {
        promote("com.example.doorclock");
        // Entries one to three raise adshow to 3 without a fetch. The fourth entry is the first to
        // fetch, and the fifth must not fetch again.
        for (int entry = 1; entry <= 3; entry++) {
            enterAndLeave();
        }
        assertEquals(0, fetches());

        enterAndLeave();
        assertEquals(1, fetches());
        assertEquals(2, CheckArraylist.getCachecheck());
        assertTrue(ImageLoader.getInstance().getDiskCache().get(IMAGE).isFile());

        enterAndLeave();
        assertEquals(1, fetches());
    }

    @Test
    public void backOpensThePromotionWhichOpensTheStoreAndIsNotPromotedAgain() throws Exception {
        promote("com.example.doorclock");
        for (int entry = 1; entry <= 3; entry++) {
            enterAndLeave();
        }
        Intent promotion = enterAndLeave();
        assertEquals(PromotionAcvity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("com.example.doorclock", promotion.getStringExtra("link"));
        assertEquals(IMAGE, promotion.getStringExtra("img"));

        // The Intent that back produced is replayed as is, so the screen receives exactly the
        // extras the viewer set.
        PromotionAcvity activity = Robolectric.buildActivity(PromotionAcvity.class, promotion).setup().get();
        ImageView image = activity.findViewById(R.id.promotionImage);
        Settle.until(() -> image.getDrawable() instanceof BitmapDrawable);
        // The expected value is the colour the served promo.png holds at its top-left pixel, which
        // can only match if the image really came through the proxy.
        assertEquals(0xFF1565C0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        image.performClick();
        // Robolectric records starts without checking for a handler by default, so the market URI
        // is started and the web fallback is never reached.
        assertEquals("market://details?id=com.example.doorclock", shadowOf(activity).getNextStartedActivity().getDataString());

        // promotioncheck is 1 once the promotion screen has run, so this entry's back opens
        // nothing.
        assertNull(enterAndLeave());
        CheckArraylist.setPromotioncheck(0);
        // Even with the run flag cleared, back opens nothing, because the link is now recorded as
        // seen in MyPref.
        assertNull(enterAndLeave());
        SharedPreferences seen = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The newest promotionN key, with N read from check, holds the promoted link.
        assertEquals("com.example.doorclock", seen.getString("promotion" + seen.getInt("check", 0), null));
    }

    @Test
    public void thisAppsOwnPackageIsNotPromoted() throws Exception {
        // The promotion names this app's own package.
        promote(app.getPackageName());
        for (int entry = 1; entry <= 3; entry++) {
            enterAndLeave();
        }

        // The fetch still runs and caches the image, leaving cachecheck at 2, yet back opens
        // nothing for the app's own package.
        assertNull(enterAndLeave());
        assertEquals(2, CheckArraylist.getCachecheck());
    }
}
