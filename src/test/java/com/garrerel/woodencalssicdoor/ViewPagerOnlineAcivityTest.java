/*
 * Robolectric tests for ViewPagerOnlineAcivity, which pages through images given as URLs. Before
 * each test, PromotionServer serves the files in stubs/promotion on a free loopback port, and
 * start() builds the URLs against it. The activity loads them on background threads through
 * Universal Image Loader, and Settle.until runs the main looper until a loaded image shows.
 * Favourites, shares and downloads are checked in the ORMLite DesignDetails table and in the files
 * its rows point to. After each test, every started activity is destroyed, the ImageLoader
 * singleton is torn down and the server is stopped, so the next test begins afresh.
 */
package com.garrerel.woodencalssicdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrerel.woodencalssicdoor.Activity.ViewPagerOnlineAcivity;
import com.garrerel.woodencalssicdoor.Check.CheckArraylist;
import com.garrerel.woodencalssicdoor.Momery.ImageViewTouchViewPager;
import com.garrerel.woodencalssicdoor.data.DatabaseHelper;
import com.garrerel.woodencalssicdoor.data.DesignDetails;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import promotion.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerOnlineAcivityTest {
    /**
     * The star's pixel colour is YELLOW for a favourite and WHITE otherwise; GREEN is the top-left
     * pixel colour the tests look for once a served image has loaded into the pager.
     */
    private static final int YELLOW = 0xFFFFC107, WHITE = 0xFFFFFFFF, GREEN = 0xFF2E7D32;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity that start() builds is recorded here so that close() can destroy it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void serveImages() throws Exception {
        // Port 0 makes the server take a free port; base is then built from the port it actually
        // bound.
        server = PromotionServer.start(0, Paths.get("stubs/promotion"));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // the promotion, which the promotion test runs, is not fetched here
        CheckArraylist.setCachecheck(1);
    }

    @After
    public void close() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        // ImageLoader is a process-wide singleton, so destroying it lets the next test's activity
        // set it up again, not reuse this one's loader.
        ImageLoader.getInstance().destroy();
        server.stop(0);
    }

    /**
     * Here key1 travels as a String, and each name becomes a URL under base; the title extra is
     * what the activity shows as its title.
     */
    private ViewPagerOnlineAcivity start(String key1, String... names) {
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(base + name);
        }
        Intent intent = new Intent(app, ViewPagerOnlineAcivity.class)
                .putStringArrayListExtra("data", urls).putExtra("key1", key1).putExtra("title", "Doors");
        ActivityController<ViewPagerOnlineAcivity> controller = Robolectric.buildActivity(ViewPagerOnlineAcivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static int colour(Drawable drawable) {
        // Anything other than a BitmapDrawable, such as a placeholder or no drawable at all, gives
        // 0, which matches none of the three colours.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    /**
     * Checks only the pages the pager currently holds as children, each cast to ImageView, and
     * reports whether any of them shows the given top-left colour.
     */
    private static boolean shows(ViewGroup pager, int colour) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (colour(((ImageView) pager.getChildAt(i)).getDrawable()) == colour) {
                return true;
            }
        }
        return false;
    }

    private static int starColour(ViewPagerOnlineAcivity activity) {
        return colour(activity.findViewById(R.id.star1).getBackground());
    }

    private List<DesignDetails> rows() throws Exception {
        try {
            // Each call opens the ORMLite helper and releases it in finally, so its use count goes
            // back down even when the query throws.
            return OpenHelperManager.getHelper(app, DatabaseHelper.class).getDesignDao().queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Flips between pages 0 and 1, so each pass counts as one page change.
     */
    private static void swipe(ViewPagerOnlineAcivity activity, int times) {
        ImageViewTouchViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < times; i++) {
            pager.setCurrentItem(1 - pager.getCurrentItem(), false);
        }
    }

    @Test
    public void thePagerShowsTheImagesFromKey1UnderTheTitle() throws Exception {
        // With key1 "1", the pager opens on the second URL, door2.png.
        ViewPagerOnlineAcivity activity = start("1", "door1.png", "door2.png");
        ImageViewTouchViewPager pager = activity.findViewById(R.id.pager);

        // The images load off the main thread, so the test waits until one shows GREEN, or until
        // Settle's 10 s run out.
        Settle.until(() -> shows(pager, GREEN));

        assertEquals("Doors", activity.getTitle().toString());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(pager, GREEN));
    }

    @Test
    public void theStarDownloadsAFavouriteClearsItAndSetsItAgainOnTheSavedFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerOnlineAcivity activity = start("0", "door1.png");
        assertEquals(WHITE, starColour(activity));

        // The first tap downloads the image and stores a row for its URL, marked fav, whose
        // imageaddress is an existing file.
        activity.findViewById(R.id.star).performClick();
        assertEquals("Add To Favourite List", ShadowToast.getTextOfLatestToast());
        assertEquals(YELLOW, starColour(activity));
        DesignDetails row = rows().get(0);
        assertEquals(base + "door1.png", row.imageurl);
        assertTrue(row.fav);
        assertTrue(new File(row.imageaddress).isFile());

        // The second tap only clears fav on that same row.
        activity.findViewById(R.id.star).performClick();
        assertEquals("Remove To Favourite List", ShadowToast.getTextOfLatestToast());
        assertEquals(WHITE, starColour(activity));
        assertFalse(rows().get(0).fav);

        // The third tap sets fav again on the same row and saved file without adding a row, and a
        // new activity for the same URL shows the star yellow.
        activity.findViewById(R.id.star).performClick();
        assertEquals(YELLOW, starColour(activity));
        assertTrue(rows().get(0).fav);
        assertEquals(row.imageaddress, rows().get(0).imageaddress);
        assertEquals(1, rows().size());
        assertEquals(YELLOW, starColour(start("0", "door1.png")));
    }

    @Test
    public void theStarDownloadsAgainWhenTheSavedFileIsGone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerOnlineAcivity activity = start("0", "door1.png");
        activity.findViewById(R.id.star).performClick();
        activity.findViewById(R.id.star).performClick();
        String gone = rows().get(0).imageaddress;
        // With the saved file deleted, the next tap must download again to a new path, not mark
        // the row's old address as a favourite.
        assertTrue(new File(gone).delete());
        Thread.sleep(2);

        activity.findViewById(R.id.star).performClick();

        DesignDetails row = rows().get(0);
        assertTrue(row.fav);
        assertNotEquals(gone, row.imageaddress);
        assertTrue(new File(row.imageaddress).isFile());
        assertEquals(YELLOW, starColour(activity));
    }

    @Test
    public void withoutStoragePermissionTheStarStoresNothing() throws Exception {
        ViewPagerOnlineAcivity activity = start("0", "door1.png");

        // Without the permission, the tap only requests it: no row is stored and the star stays
        // white.
        activity.findViewById(R.id.star).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(rows().isEmpty());
        assertEquals(WHITE, starColour(activity));
    }

    @Test
    public void shareSendsTheSavedImageWithTheStoreLink() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerOnlineAcivity activity = start("0", "door1.png");

        // Sharing twice must reuse the image: afterwards there is one row, not marked as a
        // favourite, whose file exists.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.share).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/jpeg", share.getType());
            assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(1, rows().size());
        assertFalse(rows().get(0).fav);
        assertTrue(new File(rows().get(0).imageaddress).isFile());
    }

    @Test
    public void shareOfAnImageThatCantBeHadSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // missing.png is not in the served folder, so the server answers 404 and the image never
        // loads.
        ViewPagerOnlineAcivity activity = start("0", "missing.png");

        activity.findViewById(R.id.share).performClick();

        assertEquals("image not loaded", ShadowToast.getTextOfLatestToast());
        // Null means no share chooser was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadSavesTheImageOnceAndRecordsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerOnlineAcivity activity = start("0", "door1.png");

        // The toast gives the saved path, in a folder named "Door Gallery"; a second tap must give
        // the same path and leave only one row recording it.
        activity.findViewById(R.id.dwonload).performClick();
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(new File(path).isFile());
        assertEquals("Door Gallery", new File(path).getParentFile().getName());
        activity.findViewById(R.id.dwonload).performClick();

        assertEquals(path, ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertEquals(path, rows().get(0).imageaddress);
    }

    @Test
    public void downloadFetchesAnImageMissingFromTheCacheOffTheMainThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerOnlineAcivity activity = start("0", "door2.png");
        // The image must be loaded into the pager first; only then is it removed from the disk
        // cache, so the download can't read it from there and has to fetch it again.
        Settle.until(() -> shows(activity.findViewById(R.id.pager), GREEN));
        ImageLoader.getInstance().getDiskCache().remove(base + "door2.png");
        final ProxySelector proxies = ProxySelector.getDefault();
        // as on Android, a connection from the main thread fails
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The JDK's URL connections ask the default ProxySelector before connecting, so a
                // fetch attempted on the main thread fails here.
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            activity.findViewById(R.id.dwonload).performClick();
        } finally {
            // The default selector is put back even if the click throws, so no later test inherits
            // the check.
            ProxySelector.setDefault(proxies);
        }

        // An existing file at the toasted path shows the image was fetched again without touching
        // the network on the main thread.
        assertTrue(new File(ShadowToast.getTextOfLatestToast()).isFile());
    }

    @Test
    public void the15thPageChangeAsksForARating() {
        ViewPagerOnlineAcivity activity = start("0", "door1.png", "door2.png");
        // With two pages alternating, 14 changes show no dialog, and the 15th opens the rating
        // prompt.
        swipe(activity, 14);
        assertNull(ShadowDialog.getLatestDialog());

        swipe(activity, 1);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upAndBackCloseTheScreen() {
        ViewPagerOnlineAcivity activity = start("0", "door1.png");
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());

        ViewPagerOnlineAcivity other = start("0", "door1.png");
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theCacheAndTheAppsDataAreClearedButLib() throws Exception {
        ViewPagerOnlineAcivity activity = start("0", "door1.png");
        // data is the app's data folder, taken as the parent of its cache folder; lib/c is created
        // there to check that clearing keeps lib.
        File cached = new File(app.getCacheDir(), "a/b"), data = app.getCacheDir().getParentFile();
        assertTrue(cached.mkdirs());
        assertTrue(new File(data, "lib/c").mkdirs());
        assertTrue(new File(app.getFilesDir(), "d.txt").createNewFile());

        // deleteCache must remove the nested cache folder a together with its contents.
        ViewPagerOnlineAcivity.deleteCache(app);
        assertFalse(cached.getParentFile().exists());
        activity.clearApplicationData();

        // After clearApplicationData, lib is the only entry left in the data folder, and its
        // contents stay intact.
        assertEquals(Arrays.asList("lib"), Arrays.asList(data.list()));
        assertTrue(new File(data, "lib/c").isDirectory());
        // deleteDir returns false for a folder that does not exist.
        assertFalse(ViewPagerOnlineAcivity.deleteDir(new File(data, "none")));
    }
}
