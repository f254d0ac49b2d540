/*
 * Robolectric tests that start ViewPagerAcivity with an Intent holding three drawable ids and a
 * start index, then check where the pager opens, the star's favourite toggle and how it persists,
 * the share and set-as actions that depend on storage permission, the rating prompt after page
 * changes, and closing by up and back. Each test builds fresh activities through start(). Several
 * tests start a second activity to check state that outlives the first, which is kept in
 * PicFile.txt or in the "lastPage" shared preferences.
 */
package com.garrerel.woodencalssicdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garrerel.woodencalssicdoor.Activity.ViewPagerAcivity;
import com.garrerel.woodencalssicdoor.Check.CheckArraylist;
import com.garrerel.woodencalssicdoor.Momery.ImageViewTouchViewPager;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAcivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * CheckArraylist's favourites sit in a list reached statically through getFileReads, so an
     * entry added in one test could still be there in the next; clearing it first keeps each
     * test's star colour independent.
     */
    @Before
    public void forgetFavourites() {
        CheckArraylist.getFileReads().clear();
    }

    /**
     * The pages are ys, ws and bigerror in that order, and key1 is the index to open at; setup()
     * runs the activity through create, start and resume, so its views exist when this returns.
     */
    private ActivityController<ViewPagerAcivity> start(int key1) {
        Intent intent = new Intent(app, ViewPagerAcivity.class)
                .putIntegerArrayListExtra("data", new ArrayList<>(Arrays.asList(R.drawable.ys, R.drawable.ws, R.drawable.bigerror)))
                .putExtra("key1", key1);
        return Robolectric.buildActivity(ViewPagerAcivity.class, intent).setup();
    }

    private static int starColour(ViewPagerAcivity activity) {
        // Pixel (0,0) of the star's background bitmap is 0xFFFFFFFF when the page is not a
        // favourite and 0xFFFFC107 when it is, as the toggle test asserts.
        return ((BitmapDrawable) activity.findViewById(R.id.star).getBackground()).getBitmap().getPixel(0, 0);
    }

    /**
     * Flips between pages 0 and 1 without smooth scrolling, so each pass is exactly one page
     * change: from 0 it goes to 1 - 0 = 1, and from 1 it goes to 1 - 1 = 0.
     */
    private static void swipe(ViewPagerAcivity activity, int times) {
        ImageViewTouchViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < times; i++) {
            pager.setCurrentItem(1 - pager.getCurrentItem(), false);
        }
    }

    @Test
    public void thePagerOpensAtKey1() {
        // Index 2 is the last of the three pages, bigerror.
        ViewPagerAcivity activity = start(2).get();

        assertEquals(2, ((ImageViewTouchViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theStarTogglesTheFavouriteWhichOutlivesARestart() throws Exception {
        // key1 = 1 opens on R.drawable.ws, so ws is the id that gets saved.
        ActivityController<ViewPagerAcivity> controller = start(1);
        ViewPagerAcivity activity = controller.get();
        assertEquals(0xFFFFFFFF, starColour(activity));

        activity.findViewById(R.id.star).performClick();
        assertEquals("Add To Favourite List", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFFC107, starColour(activity));
        activity.findViewById(R.id.star).performClick();
        assertEquals("Remove To Favourite List", ShadowToast.getTextOfLatestToast());
        // After adding and then removing, the favourites list must be empty again, not holding a
        // duplicate or a stale entry.
        assertTrue(CheckArraylist.getFileReads().isEmpty());
        activity.findViewById(R.id.star).performClick();
        // The third tap leaves ws as a favourite; PicFile.txt is read only after pause and stop,
        // so at the latest those steps must have written it, one id per line.
        controller.pause().stop();

        assertEquals(R.drawable.ws + "\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "PicFile.txt").toPath())));
        // Clearing the list before restarting proves that the new activity reloads the favourite
        // from the file and does not find the old in-memory entry.
        CheckArraylist.getFileReads().clear();
        ViewPagerAcivity restarted = start(1).get();
        assertEquals(R.drawable.ws, CheckArraylist.getFileReads().get(0).getImgid());
        assertEquals(0xFFFFC107, starColour(restarted));
    }

    @Test
    public void shareSendsTheImageWithTheStoreLink() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerAcivity activity = start(0).get();

        // The second pass checks that sharing still works once the first tap has produced its
        // image.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.share).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The started activity is a chooser, and the actual share intent is wrapped inside it
            // as EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/jpeg", share.getType());
            assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void withoutStoragePermissionShareAsksAndSharesNothing() {
        ViewPagerAcivity activity = start(0).get();

        activity.findViewById(R.id.share).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action, so
        // once that is taken off, a null next activity proves no share chooser was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setAsSavesTheImageIntoTheAppsFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerAcivity activity = start(0).get();

        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.setas).performClick();
            // The toast text is the path of the saved image, which must sit directly in the public
            // "Door Gallery" folder and decode as JPEG on both taps.
            String path = ShadowToast.getTextOfLatestToast();
            assertEquals(Environment.getExternalStoragePublicDirectory("Door Gallery"), new File(path).getParentFile());
            assertEquals("image/jpeg", decodeType(path));
        }
    }

    private static String decodeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outMimeType is set without loading the pixels; it stays
        // null if the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    @Test
    public void the17thPageChangeAsksForARatingThatOpensTheStore() {
        ViewPagerAcivity activity = start(0).get();
        // With swipe alternating pages, 16 changes show nothing and the 17th opens the prompt.
        swipe(activity, 16);
        assertNull(ShadowDialog.getLatestDialog());

        swipe(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesButton).performClick();

        assertFalse(dialog.isShowing());
        // Yes dismisses the dialog and opens the store's market page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        ViewPagerAcivity again = start(0).get();
        swipe(again, 17);
        // A new activity going through 17 changes leaves the latest dialog the same, so after Yes
        // the prompt does not come back.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterKeepsTheRatingAwayForTheDay() {
        ViewPagerAcivity activity = start(0).get();
        swipe(activity, 17);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Later only dismisses the dialog.
        dialog.findViewById(R.id.laterButton).performClick();
        assertFalse(dialog.isShowing());

        ViewPagerAcivity again = start(0).get();
        swipe(again, 17);
        // Right after Later, a fresh activity reaching 17 changes shows no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // Overwriting lastShownDate with a value that can't match today makes the next activity
        // ask again; commit() writes synchronously, so the value is stored before that activity
        // starts.
        app.getSharedPreferences("lastPage", Context.MODE_PRIVATE).edit().putString("lastShownDate", "yesterday").commit();
        swipe(start(0).get(), 17);
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void upAndBackCloseTheScreen() {
        ViewPagerAcivity activity = start(0).get();
        // Up and back are each checked on their own activity, since one finishing call would leave
        // the other untested.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());

        ViewPagerAcivity other = start(0).get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
