/*
 * Shows a swipeable pager of online design images whose URLs arrive in the launching intent, and
 * lets the user mark the current image as a favourite, share it or save it to a public folder
 * named after the app. Each of the three actions first checks its own interstitial ad; if one is
 * loaded, the ad is shown and that ad's onAdClosed listener repeats the action's logic. An ORMLite
 * table of DesignDetails rows, matched on the "image url" column, records each image's local file
 * path and favourite flag, and download() writes the files. The page listener sets imageUrl,
 * position1, checkstaron and detailsesList, and the click and ad listeners then read them. A
 * background PromotionTask fills the static link and img fields, which onBackPressed uses to
 * decide whether to open PromotionAcvity before finishing.
 */
package com.garrerel.woodencalssicdoor.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.garrerel.woodencalssicdoor.Adopter.ADopterViewPagerOnline;
import com.garrerel.woodencalssicdoor.BuildConfig;
import com.garrerel.woodencalssicdoor.Check.CheckArraylist;
import com.garrerel.woodencalssicdoor.Momery.ImageViewTouchViewPager;
import com.garrerel.woodencalssicdoor.R;
import com.garrerel.woodencalssicdoor.data.DatabaseHelper;
import com.garrerel.woodencalssicdoor.data.DesignDetails;
import com.garrerel.woodencalssicdoor.json.ServiceHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class ViewPagerOnlineAcivity extends AppCompatActivity {
    ImageViewTouchViewPager mViewPager;
    ADopterViewPagerOnline pageViewAdopter;
    Button share, useAS;
    String imageUrl;
    /**
     * Obtained lazily by getHelper() and released in onDestroy; null means no helper is currently
     * held by this activity.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * URLs of the pager's images, taken from the intent's "data" extra; index i is the URL shown
     * on page i, which is how every action finds its URL from mViewPager.getCurrentItem().
     */
    ArrayList<String> data = new ArrayList<String>();
    /**
     * Shared singleton loader; PromotionTask uses it to preload the promotion image into the
     * hidden imageView, and download() reads its disk cache.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Hidden target for the promotion image preload; it is set INVISIBLE in onCreate, so the load
     * only fills the loader's caches and fires the completion callback.
     */
    ImageView imageView;
    /**
     * Result of the most recent queryForEq on "image url". The page listener, the share and save
     * paths and the ad listeners all overwrite it and read its size or first row straight away.
     */
    private List<DesignDetails> detailsesList;
    /**
     * Reassigned from getHelper().getDesignDao() before each use; the re-download branches reuse
     * whatever instance the preceding query stored here.
     */
    private Dao<DesignDetails, Integer> designDao;

    /**
     * Preferences file named by MY_PREFS_NAME that hold the rating prompt state: "lastShownDate"
     * holds the day string stored by Later, and "check" becomes 1 once the user agrees to rate.
     */
    public SharedPreferences prefs;
    public String lastShownDate;
    public AlertDialog rateDialog = null;
    public String MY_PREFS_NAME = "lastPage";
    public String pckgename;

    /**
     * The star's background shows favourite state: ys when the current image is a favourite, ws
     * otherwise. Taps are taken by starLayout, not by this button.
     */
    Button star;
    RelativeLayout starLayout;
    /**
     * The "MyPref" file is only read here: onBackPressed reads a count under "check" and
     * previously seen links under "promotion1" upward.
     */
    SharedPreferences pref;
    /**
     * Favourite state of the page under the pager: 1 means a row exists with fav true, 2 means a
     * row exists with fav false, 3 means no row. It is static, so every instance shares the value,
     * and the share and save paths set it to 2 when they create a row.
     */
    static int checkstaron;
    /**
     * mInterstitialAd gates the share button, shareinterstitialAd gates the save button (useAS),
     * and rateInterstitialAd gates the star toggle.
     */
    InterstitialAd mInterstitialAd, shareinterstitialAd, rateInterstitialAd;
    /**
     * Page index from the latest onPageScrolled call; the rate ad's close handler uses it to build
     * a new row, because it cannot see that callback's position argument.
     */
    int position1;

    /**
     * Static promotion target and image URL, written by PromotionTask on its worker thread and
     * read in onBackPressed; both stay null until a fetch parses successfully.
     */
    static String link, img;
    /**
     * Counts onPageSelected calls for this instance only; the rating prompt is considered when the
     * count equals exactly 15, so at most once per activity instance.
     */
    int swipeCount = 0;


    /**
     * Wires up ads, preferences, the pager and all listeners. Intent extras "data" (URL list),
     * "title" and "key1" (start index as a decimal string) are expected to be present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_online_acivity);
        // The loader must be configured before PromotionTask calls displayImage and before
        // download() asks it for its disk cache.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // All three ads are requested here, once. Each action shows its ad only if loading has
        // finished by the time of the tap, and otherwise runs directly.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(BuildConfig.more_interstitial);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        shareinterstitialAd = new InterstitialAd(this);
        shareinterstitialAd.setAdUnitId(BuildConfig.share_interstitial);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        shareinterstitialAd.loadAd(adRequest1);

        rateInterstitialAd = new InterstitialAd(this);
        rateInterstitialAd.setAdUnitId(BuildConfig.rate_interstitial);
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        rateInterstitialAd.loadAd(adRequest2);

        // Read in onBackPressed to find promotion links that were already shown.
        pref = getApplicationContext().getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // The default "67" contains no "/", so it can never equal a day string built in
        // onPageSelected; until Later is tapped, the prompt therefore counts as not shown today.
        lastShownDate = prefs.getString("lastShownDate", "67");
        // Package name used to build the store links in the rating dialog.
        pckgename = this.getPackageName();
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is routed through onSupportNavigateUp to onBackPressed, so it runs the same
        // promotion check as the back key.
        actionBar.setDisplayHomeAsUpEnabled(true);


        mViewPager = findViewById(R.id.pager);
        share = findViewById(R.id.share);
        useAS = findViewById(R.id.dwonload);
        star = findViewById(R.id.star1);
        starLayout = findViewById(R.id.star);
        imageView = findViewById(R.id.imageloader);
        // The view takes part in layout but is not visible; it only serves as a target for the
        // promotion image.
        imageView.setVisibility(View.INVISIBLE);

        // getActiveNetworkInfo returns null when no network is active, so isOnline stays 0 in that
        // case and for a network that is not connected or connecting.
        ConnectivityManager manager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=manager.getActiveNetworkInfo();
        int isOnline = 0;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isOnline = 1;
        }

        // A promotion fetch starts only when getAdshow() is above 3, getCachecheck() is 0 and the
        // device is online. Setting cachecheck to 1 straight away stops later openings from
        // starting another fetch; PromotionTask later moves it to 2 once the image has loaded.
        CheckArraylist.setAdshow();
        Log.d("yes5",""+CheckArraylist.getAdshow());
        if(CheckArraylist.getAdshow()> 3) {
            if (CheckArraylist.getCachecheck() == 0) {
                if(isOnline == 1) {
                    Log.d("yes5", "entry");
                    new PromotionTask().execute();
                    CheckArraylist.setCachecheck(1);
                }
            }
        }

        Intent intent = getIntent();
        // The caller must put the "data" list into the intent; if the extra is absent, data is
        // null and the size log throws.
        data = intent.getStringArrayListExtra("data");
        Log.d("kay5", "" + data.size());
        // The adapter receives this same list, so pager positions and data indexes line up.
        pageViewAdopter = new ADopterViewPagerOnline(this, data);
        mViewPager.setAdapter(pageViewAdopter);

        String name = intent.getStringExtra("title");
        setTitle(name);
        // "key1" must parse as an int or parseInt throws; the value "3", for example, opens the
        // fourth image.
        int key = Integer.parseInt(intent.getStringExtra("key1"));
        mViewPager.setCurrentItem(key);
        Log.d("kay2", "" + mViewPager.getCurrentItem());

        // onPageScrolled refreshes the star state for the page under the scroll position, and
        // onPageSelected drives the rating prompt.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                               // Runs on every scroll frame and also when scrolling
                                               // settles. position is the leftmost visible page, so
                                               // while the user drags toward the next page the
                                               // state still describes the current one until that
                                               // page becomes the leftmost.
                                               @Override
                                               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                   try {
                                                       imageUrl = data.get(position);
                                                       position1 = position;
                                                       // Reset before the query; if the query throws,
                                                       // detailsesList keeps the previous result and the
                                                       // branch below uses it.
                                                       checkstaron = 0;
                                                       designDao = getHelper().getDesignDao();
                                                       detailsesList = designDao.queryForEq("image url", imageUrl);
                                                   } catch (Exception e) {

                                                   }
                                                   // Maps the query to the three states: fav true gives
                                                   // 1 with a filled star, fav false gives 2, and no
                                                   // row gives 3.
                                                   if (detailsesList.size() > 0) {
                                                       boolean fav = detailsesList.get(0).fav;
                                                       if (fav) {
                                                           checkstaron = 1;
                                                           star.setBackgroundResource(R.drawable.ys);
                                                       } else {
                                                           checkstaron = 2;
                                                           star.setBackgroundResource(R.drawable.ws);
                                                       }
                                                   } else {
                                                       checkstaron = 3;
                                                       star.setBackgroundResource(R.drawable.ws);
                                                   }
                                                   // The listener is replaced on every scroll callback,
                                                   // so a tap always uses the latest position, imageUrl
                                                   // and checkstaron.
                                                   starLayout.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           // With a loaded ad the toggle is not done here; the
                                                           // ad's onAdClosed handler performs it with the state
                                                           // as it stands when the ad closes.
                                                           if (rateInterstitialAd.isLoaded()) {
                                                               rateInterstitialAd.show();
                                                           } else {
                                                               // Unfavouriting only clears the fav column; the row
                                                               // and its file stay, so the state becomes 2, not 3.
                                                               if (checkstaron == 1) {
                                                                   try {
                                                                       designDao = getHelper().getDesignDao();
                                                                       UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();
                                                                       updateBuilder.where().eq("image url", imageUrl);
                                                                       updateBuilder.updateColumnValue("fav", false);
                                                                       updateBuilder.update();
                                                                       star.setBackgroundResource(R.drawable.ws);
                                                                       checkstaron = 2;
                                                                       Toast.makeText(ViewPagerOnlineAcivity.this, "Remove To Favourite List", Toast.LENGTH_SHORT).show();
                                                                   } catch (Exception e) {

                                                                   }
                                                               } else if (checkstaron == 2) {

                                                                   // Re-queries the row to get its file path. If the
                                                                   // file no longer decodes, the image is downloaded
                                                                   // again to a new timestamped file and the row gets
                                                                   // both fav true and the new path; if that download
                                                                   // also fails, nothing changes and no toast appears.
                                                                   try {
                                                                       designDao = getHelper().getDesignDao();
                                                                       UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();

                                                                       // If the row has vanished since the page was
                                                                       // scrolled, get(0) throws and the catch below only
                                                                       // logs.
                                                                       detailsesList = designDao.queryForEq("image url", imageUrl);
                                                                       String image = detailsesList.get(0).imageaddress;
                                                                       Bitmap bitmap = BitmapFactory.decodeFile(image);
                                                                       if (bitmap == null) {
                                                                           image = download(imageUrl);
                                                                           bitmap = BitmapFactory.decodeFile(image);
                                                                           if (bitmap != null) {
                                                                               updateBuilder.where().eq("image url", imageUrl);
                                                                               updateBuilder.updateColumnValue("fav", true);
                                                                               updateBuilder.updateColumnValue("image address", image);
                                                                               updateBuilder.update();
                                                                               star.setBackgroundResource(R.drawable.ys);
                                                                               checkstaron = 1;
                                                                               Toast.makeText(ViewPagerOnlineAcivity.this, "Add To Favourite List", Toast.LENGTH_SHORT).show();
                                                                           }
                                                                       } else {
                                                                           updateBuilder.where().eq("image url", imageUrl);
                                                                           updateBuilder.updateColumnValue("fav", true);
                                                                           updateBuilder.update();
                                                                           star.setBackgroundResource(R.drawable.ys);
                                                                           checkstaron = 1;
                                                                           Toast.makeText(ViewPagerOnlineAcivity.this, "Add To Favourite List", Toast.LENGTH_SHORT).show();
                                                                       }
                                                                   } catch (Exception e) {
                                                                       Log.d("key3", "" + e);
                                                                   }
                                                               } else if (checkstaron == 3) {

                                                                   // With no row, the image is downloaded first and a
                                                                   // row with fav true is created only if the new file
                                                                   // decodes. The download blocks this click handler
                                                                   // until the copy finishes.
                                                                   String image = download(imageUrl);
                                                                   Bitmap bitmap1 = BitmapFactory.decodeFile(image);
                                                                   if (bitmap1 != null) {

                                                                       DesignDetails store = new DesignDetails();
                                                                       // position is the onPageScrolled argument captured
                                                                       // when this listener was installed, so it matches
                                                                       // imageUrl.
                                                                       store.imageurl = data.get(position);
                                                                       store.fav = true;
                                                                       store.imageaddress = image;
                                                                       try {
                                                                           getHelper().getDesignDao().create(store);
                                                                       } catch (Exception e) {

                                                                       }
                                                                       star.setBackgroundResource(R.drawable.ys);
                                                                       checkstaron = 1;
                                                                       Toast.makeText(ViewPagerOnlineAcivity.this, "Add To Favourite List", Toast.LENGTH_SHORT).show();
                                                                   }


                                                               }
                                                           }
                                                       }
                                                   });

                                               }

                                               // Counts completed page changes; on the fifteenth,
                                               // the rating dialog is shown unless the user already
                                               // agreed to rate ("check" is 1) or tapped Later
                                               // earlier on the same day.
                                               @Override
                                               public void onPageSelected(int position) {
                                                   swipeCount++;
                                                   Log.d("swif", "" + swipeCount);
                                                   if (swipeCount == 15) {
                                                       Calendar calendar = Calendar.getInstance();
                                                       Date date = calendar.getTime();

                                                       // The day string is day of month, month plus one
                                                       // (getMonth is zero-based) and getYear (years since
                                                       // 1900), joined by "/". Day 5 with month index 2,
                                                       // for example, gives a string starting 5/3/.
                                                       String nowtime = date.getDate() + "/" + (date.getMonth() + 1) + "/" + date.getYear();
                                                       // Preferences are read again here so that values
                                                       // written by an earlier instance's dialog are seen.
                                                       prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                                                       lastShownDate = prefs.getString("lastShownDate", "67");
                                                       int check = prefs.getInt("check", 0);

                                                       Log.d("check45", "" + lastShownDate);
                                                       Log.d("check45", "" + check);
                                                       Log.e("StringPut", "Get : " + nowtime);
                                                       if (check == 0 && !nowtime.equals(lastShownDate)) {
                                                           //show dialog
                                                           AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewPagerOnlineAcivity.this);
                                                           LayoutInflater inflater = getLayoutInflater();
                                                           View dialogView = inflater.inflate(R.layout.dialog_rate, null);
                                                           // The dialog cannot be cancelled, so it closes only
                                                           // through one of its two buttons.
                                                           dialogBuilder.setCancelable(false);
                                                           Button yesButton = dialogView.findViewById(R.id.yesButton);
                                                           Button laterButton = dialogView.findViewById(R.id.laterButton);
                                                           dialogBuilder.setView(dialogView);

                                                           yesButton.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   // Storing check 1 stops this prompt for good,
                                                                   // because the show condition requires check to be 0.
                                                                   SharedPreferences.Editor editor = prefs.edit();
                                                                   editor.putInt("check", 1);
                                                                   editor.apply();
                                                                   // Tries the market scheme first; if no app handles
                                                                   // it, ActivityNotFoundException triggers the web
                                                                   // fallback. The flags keep the store page out of
                                                                   // this task's back stack and open it as a separate
                                                                   // document task.
                                                                   Uri uri = Uri.parse("market://details?id=" + pckgename);
                                                                   Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                                   goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                           Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                           Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                   try {
                                                                       startActivity(goToMarket);
                                                                   } catch (ActivityNotFoundException e) {
                                                                       startActivity(new Intent(Intent.ACTION_VIEW,
                                                                               Uri.parse("http://play.google.com/store/apps/details?id=" + pckgename)));
                                                                   }

                                                                   // rateDialog was assigned by the show() call below
                                                                   // before any button could be tapped.
                                                                   rateDialog.dismiss();
                                                               }
                                                           });

                                                           laterButton.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {

                                                                   // Later stores today's day string, so on the same
                                                                   // day a new instance that reaches fifteen swipes
                                                                   // will not show the dialog again.
                                                                   Calendar calendar1 = Calendar.getInstance();
                                                                   Date date1 = calendar1.getTime();

                                                                   String nowtime = date1.getDate() + "/" + (date1.getMonth() + 1) + "/" + date1.getYear();
                                                                   Log.d("check45", "" + nowtime);
                                                                   SharedPreferences.Editor editor = prefs.edit();
                                                                   editor.putString("lastShownDate", nowtime);
                                                                   Log.e("StringPut", "Put : " + nowtime);
                                                                   editor.apply();
                                                                   rateDialog.dismiss();
                                                               }
                                                           });
                                                           // Kept so the button handlers can dismiss the dialog
                                                           // they belong to.
                                                           rateDialog = dialogBuilder.show();

                                                       }
                                                   }
                                               }

                                               @Override
                                               public void onPageScrollStateChanged(int state) {

                                               }
                                           }

        );

        // Sharing uses the stored file for the current image, downloading it first when there is
        // no row. The image is re-encoded into a new MediaStore entry, and that content URI is
        // sent through a chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a loaded ad, only the ad is shown; mInterstitialAd's onAdClosed handler
                // then runs this same share logic.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    String url = data.get(mViewPager.getCurrentItem());
                    String image = null;
                    try {
                        designDao = getHelper().getDesignDao();
                        detailsesList = designDao.queryForEq("image url", url);
                        Log.d("bit", "" + url);
                    } catch (Exception e) {
                        Log.d("check45", "yes" + e);
                    }
                    // An existing row supplies the stored path. Otherwise the image is downloaded
                    // and a non-favourite row is created, so the state becomes 2 even if the
                    // download produced no file.
                    if (detailsesList.size() > 0) {
                        Log.d("bit", "" + detailsesList.size());
                        Log.d("check45", "yes1");
                        image = detailsesList.get(0).imageaddress;
                    } else {
                        Log.d("check45", "yes2");
                        image = download(url);
                        DesignDetails store = new DesignDetails();
                        store.imageurl = url;
                        store.fav = false;
                        store.imageaddress = image;
                        checkstaron = 2;
                        try {
                            Log.d("check45", "" + image);
                            getHelper().getDesignDao().create(store);
                        } catch (Exception e) {

                        }
                    }

                    try {
                        // Decoding checks that the file is really there. When it fails, the image
                        // is downloaded once more and only the row's path is updated, using the
                        // designDao from the query above.
                        Bitmap bmp = BitmapFactory.decodeFile(image);
                        if (bmp == null) {
                            image = download(url);

                            UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();
                            bmp = BitmapFactory.decodeFile(image);
                            Log.d("check45", "yes" + image);
                            updateBuilder.where().eq("image url", url);
                            updateBuilder.updateColumnValue("image address", image);
                            updateBuilder.update();
                        }

                        // If the permission check has to request access, it returns false and
                        // nothing is shared on this tap; the user taps again after granting.
                        if (bmp == null) {
                            Toast.makeText(ViewPagerOnlineAcivity.this, "image not loaded", Toast.LENGTH_LONG).show();
                        } else if (isStoragePermissionGranted()) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            // Each share inserts a new gallery entry and writes the bitmap into it
                            // as JPEG at quality 100. A write failure shows "image not shared" and
                            // returns before any intent is sent.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "title");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            OutputStream outstream;
                            try {
                                outstream = getContentResolver().openOutputStream(uri);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                                outstream.close();
                            } catch (Exception e) {
                                System.err.println(e.toString());
                                Toast.makeText(ViewPagerOnlineAcivity.this, "image not shared", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The text extra carries the app's store link alongside the image
                            // stream.
                            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, "Share Image"));
                        }
                    } catch (Exception e) {

                    }

                }
            }

        });
        // Saving reuses the downloaded file in the public folder as the result, so nothing is
        // re-encoded; after a fresh download a media scan makes the file visible in galleries, and
        // a toast shows the path.
        useAS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad, only the ad is shown, and the save happens in
                // shareinterstitialAd's onAdClosed handler.
                if (shareinterstitialAd.isLoaded()) {
                    shareinterstitialAd.show();
                } else {
                    String url = data.get(mViewPager.getCurrentItem());
                    String image = null;
                    try {
                        designDao = getHelper().getDesignDao();
                        detailsesList = designDao.queryForEq("image url", url);
                    } catch (Exception e) {

                    }
                    if (detailsesList.size() > 0) {
                        image = detailsesList.get(0).imageaddress;
                    } else {
                        image = download(url);
                        // From KitKat on, only the new file is scanned; older versions broadcast
                        // MEDIA_MOUNTED for the whole external storage directory to trigger a
                        // rescan.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File f = new File(image);
                            Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }

                        // Records the new file as a non-favourite row so later taps reuse it
                        // instead of downloading again.
                        DesignDetails store = new DesignDetails();
                        store.imageurl = url;
                        store.fav = false;
                        store.imageaddress = image;
                        checkstaron = 2;
                        try {
                            getHelper().getDesignDao().create(store);
                        } catch (Exception e) {

                        }

                    }
                    try {
                        Bitmap bmp = BitmapFactory.decodeFile(image);
                        // The stored file is missing or unreadable, so the image is fetched again,
                        // scanned and the row's path replaced.
                        if (bmp == null) {
                            image = download(url);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File f = new File(image);
                                Uri contentUri = Uri.fromFile(f);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }

                            UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();
                            updateBuilder.where().eq("image url", url);
                            updateBuilder.updateColumnValue("image address", image);
                            updateBuilder.update();
                            // The toast shows the saved file path, or that the download failed too.
                            Toast.makeText(ViewPagerOnlineAcivity.this, BitmapFactory.decodeFile(image) == null ? "image not saved" : "" + image, Toast.LENGTH_LONG).show();
                        } else {
                            // The file already decodes, so only its path is reported and no new
                            // scan is sent.
                            Toast.makeText(ViewPagerOnlineAcivity.this, "" + image, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        // Performs the star toggle after the rate ad closes, reading checkstaron and imageUrl as
        // they stand then. Because loadAd is called only in onCreate, once this ad has been shown
        // isLoaded turns false and later taps toggle directly in the star handler.
        rateInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Same three branches as the star tap: 1 clears fav, 2 sets fav (re-downloading if
                // the stored file no longer decodes), and 3 downloads and creates a favourite row.
                if (checkstaron == 1) {
                    try {
                        designDao = getHelper().getDesignDao();
                        UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();
                        updateBuilder.where().eq("image url", imageUrl);
                        updateBuilder.updateColumnValue("fav", false);
                        updateBuilder.update();
                        star.setBackgroundResource(R.drawable.ws);
                        checkstaron = 2;
                        Toast.makeText(ViewPagerOnlineAcivity.this, "Remove To Favourite List", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                } else if (checkstaron == 2) {

                    try {
                        designDao = getHelper().getDesignDao();
                        UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();

                        detailsesList = designDao.queryForEq("image url", imageUrl);
                        String image = detailsesList.get(0).imageaddress;
                        Bitmap bitmap = BitmapFactory.decodeFile(image);
                        if (bitmap == null) {
                            image = download(imageUrl);
                            bitmap = BitmapFactory.decodeFile(image);
                            if (bitmap != null) {
                                updateBuilder.where().eq("image url", imageUrl);
                                updateBuilder.updateColumnValue("fav", true);
                                updateBuilder.updateColumnValue("image address", image);
                                updateBuilder.update();
                                star.setBackgroundResource(R.drawable.ys);
                                checkstaron = 1;
                                Toast.makeText(ViewPagerOnlineAcivity.this, "Add To Favourite List", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            updateBuilder.where().eq("image url", imageUrl);
                            updateBuilder.updateColumnValue("fav", true);
                            updateBuilder.update();
                            star.setBackgroundResource(R.drawable.ys);
                            checkstaron = 1;
                            Toast.makeText(ViewPagerOnlineAcivity.this, "Add To Favourite List", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("key3", "" + e);
                    }
                } else if (checkstaron == 3) {

                    String image = download(imageUrl);
                    Bitmap bitmap1 = BitmapFactory.decodeFile(image);
                    if (bitmap1 != null) {

                        DesignDetails store = new DesignDetails();
                        // Uses position1 because this listener has no page position of its own; it
                        // holds the index from the last scroll callback.
                        store.imageurl = data.get(position1);
                        store.fav = true;
                        store.imageaddress = image;
                        try {
                            getHelper().getDesignDao().create(store);
                        } catch (Exception e) {

                        }
                        star.setBackgroundResource(R.drawable.ys);
                        checkstaron = 1;
                        Toast.makeText(ViewPagerOnlineAcivity.this, "Add To Favourite List", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
        // Runs the share flow after the share ad closes, for whatever page is current at that
        // moment.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                String image = null;
                String url = data.get(mViewPager.getCurrentItem());
                try {
                    designDao = getHelper().getDesignDao();
                    detailsesList = designDao.queryForEq("image url", url);
                    Log.d("bit", "" + url);
                } catch (Exception e) {

                }
                if (detailsesList.size() > 0) {
                    Log.d("bit", "" + detailsesList.size());
                    image = detailsesList.get(0).imageaddress;
                } else {
                    image = download(url);

                    DesignDetails store = new DesignDetails();
                    store.imageurl = url;
                    store.fav = false;
                    store.imageaddress = image;
                    checkstaron = 2;
                    try {
                        getHelper().getDesignDao().create(store);
                    } catch (Exception e) {

                    }
                }
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(image);
                    if (bmp == null) {
                        image = download(url);

                        UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();
                        bmp = BitmapFactory.decodeFile(image);
                        updateBuilder.where().eq("image url", url);
                        updateBuilder.updateColumnValue("image address", image);
                        updateBuilder.update();
                    }

                    if (bmp == null) {
                        Toast.makeText(ViewPagerOnlineAcivity.this, "image not loaded", Toast.LENGTH_LONG).show();
                    } else if (isStoragePermissionGranted()) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "title");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        OutputStream outstream;
                        try {
                            outstream = getContentResolver().openOutputStream(uri);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                            outstream.close();
                        } catch (Exception e) {
                            System.err.println(e.toString());
                            Toast.makeText(ViewPagerOnlineAcivity.this, "image not shared", Toast.LENGTH_LONG).show();
                            return;
                        }

                        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    }
                } catch (Exception e) {

                }

            }
        });

        // Runs the save flow after the save ad closes, for whatever page is current at that
        // moment.
        shareinterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                String url = data.get(mViewPager.getCurrentItem());
                String image = null;
                try {
                    designDao = getHelper().getDesignDao();
                    detailsesList = designDao.queryForEq("image url", url);
                } catch (Exception e) {

                }
                if (detailsesList.size() > 0) {
                    image = detailsesList.get(0).imageaddress;
                } else {
                    image = download(url);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(image);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    DesignDetails store = new DesignDetails();
                    store.imageurl = url;
                    store.fav = false;
                    store.imageaddress = image;
                    checkstaron = 2;
                    try {
                        getHelper().getDesignDao().create(store);
                    } catch (Exception e) {

                    }

                }
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(image);
                    if (bmp == null) {
                        image = download(url);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File f = new File(image);
                            Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }

                        UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();
                        updateBuilder.where().eq("image url", url);
                        updateBuilder.updateColumnValue("image address", image);
                        updateBuilder.update();
                        Toast.makeText(ViewPagerOnlineAcivity.this, BitmapFactory.decodeFile(image) == null ? "image not saved" : "" + image, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ViewPagerOnlineAcivity.this, "" + image, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Copies the image for url1 into the public folder named after app_name, as a file named by
     * the current time in milliseconds plus ".jpg". The path is returned even when permission is
     * missing or the copy fails, so every caller decodes the file to learn whether it exists. The
     * caller's thread waits for the copy.
     */
    String download(final String url1) {
        File rootFolder = null;
        String image = null;
        String folder = getString(R.string.app_name);
        rootFolder = new File("" + Environment.getExternalStoragePublicDirectory(folder).getAbsolutePath());
        // Creates the app's public folder the first time so the file write can succeed.
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        final File file = new File(Environment.getExternalStoragePublicDirectory("" + folder).getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        // Fixed before any copy happens, so it is the return value whether or not a file is
        // written.
        image = file.getAbsolutePath();
        try {

            // Without permission no copy happens; the check also raises a permission request, and
            // the returned path names a file that does not exist.
            if (!isStoragePermissionGranted()) {

            } else {
                // Android refuses network access on the UI thread, so the copy runs on a worker
                // thread that this call waits for.
                Thread copy = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // prefer the image loader's disk cache, otherwise fetch the image again
                            File cacheFile = ImageLoader.getInstance().getDiscCache().get(url1);
                            // A cached file is used when the image loader already stored this URL
                            // on disk; otherwise the stream is opened through the loader's
                            // downloader.
                            boolean exists = cacheFile != null && cacheFile.exists();
                            InputStream is;
                            if (exists) {
                                is = new FileInputStream(cacheFile);
                            } else {
                                is = new BaseImageDownloader(getApplication()).getStream(url1, null);
                            }
                            // The nested finally blocks close both streams even when the copy
                            // throws; any exception is swallowed, which can leave a partial or
                            // empty file that later fails to decode.
                            if (is != null) {
                                try {
                                    OutputStream outstream = new FileOutputStream(file);
                                    try {
                                        IoUtils.copyStream(is, outstream, null);
                                    } finally {
                                        outstream.close();
                                    }
                                } finally {
                                    is.close();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                copy.start();
                // join blocks until the copy ends; an interruption is caught by the outer handler
                // and the path is still returned.
                copy.join();
            }

        } catch (Exception e) {
        }


        return image;
    }

    /**
     * Returns whether external storage writes are allowed. On Android 6 and above it also asks for
     * the permission with request code 1 when it is missing and returns false at once; the answer
     * arrives later in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked at run time from Android 6 onward, since only then can the permission be
            // missing after install.
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Only logs a granted result and does not re-run the blocked action. A cancelled request can
     * deliver empty arrays, and the catch absorbs the resulting index error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Acquires the ORMLite helper on first use and reuses it, so this activity holds one
     * reference, which onDestroy releases.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Releases the helper only if one was acquired and clears the field so it is not released
     * twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
    /**
     * Before leaving, it opens PromotionAcvity when all of these hold: the promotion image has
     * loaded (cachecheck 2), getPromotioncheck() is 0, link is set and is not this app's package,
     * link is not among the links already seen, the device is online, link is not "yes" and img is
     * set.
     */
    @Override
    public void onBackPressed() {
        data = null;
        Log.d("yes5","yes");
        // Same connectivity test as in onCreate, evaluated again at the moment of leaving.
        ConnectivityManager manager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=manager.getActiveNetworkInfo();
        int isOnline = 0;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isOnline = 1;
        }
        int promotioncheck = CheckArraylist.getPromotioncheck();
        int cachecheck = CheckArraylist.getCachecheck();
        int seen = 0;

        Log.d("chechr","" +cachecheck);
        if(cachecheck == 2) {
            Log.d("chechrp","" +promotioncheck);
            if (promotioncheck == 0) {
                Log.d("chechrp","" +link);
                // String.matches treats its argument as a regular expression, so each "." in the
                // package name matches any character, and the whole link must match.
                if (link != null && !link.matches("" + getPackageName())) {
                    // The count defaults to 1, so at least "promotion1" is checked; a count of 3
                    // checks "promotion1" through "promotion3". A missing key gives null, which
                    // the concatenation turns into the text "null".
                    int promotionCount = pref.getInt("check", 1);
                    Log.d("yes51", "" + promotionCount);
                        for (int i = 1; i <= promotionCount; i++) {
                            Log.d("yes51", "yes");
                            String seenLink = pref.getString("promotion" + i, null);
                            Log.d("yes51", "" + seenLink);
                            // Any match marks the link as seen; the loop keeps running but cannot
                            // clear the flag.
                            if (link.matches("" + seenLink)) {
                                Log.d("yes51", "" + link);
                                seen = 1;
                            }
                        }
                    if (seen == 0 && isOnline == 1) {
                        Log.d("chechr", "" + link);
                        if (!link.matches("yes") && img != null) {
                            Intent intent = new Intent(this, PromotionAcvity.class);
                            intent.putExtra("link", link);
                            intent.putExtra("img", img);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        // The activity finishes whether or not a promotion was started.
        finish();
        super.onBackPressed();
    }

    /**
     * Sends a "name" value taken from the promotionname string to BuildConfig.promotionurl through
     * ServiceHandler, and reads the first object of the JSON array it returns. The object's "link"
     * and "image" go into the static fields, then the image is loaded into the hidden view;
     * cachecheck becomes 2 only when that load completes, which onBackPressed requires.
     */
    class PromotionTask extends AsyncTask<String, String, String> {
        JSONObject jsonp = new JSONObject();
        JSONArray jsonA = null;
        /**
         * Display settings for the promotion image: cached in memory and on disk, with bigerror
         * shown for an empty or failed URI.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.bigerror)
                .showImageOnFail(R.drawable.bigerror)
                .showImageOnLoading(R.color.colorAccent)
                .build();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String name = getString(R.string.promotionname);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String urlpath = BuildConfig.promotionurl;
            nameValuePairs.add(new BasicNameValuePair("name", name));
            String response = new ServiceHandler().makeServiceCall(urlpath, 1, nameValuePairs);
            Log.d("check85", "" + urlpath);
            Log.d("check85",""+response);
            try {
                // A response that is not a JSON array, or an empty array, throws here; the error
                // is printed and link and img keep whatever they held before.
                jsonA = new JSONArray(response);
                jsonp = jsonA.getJSONObject(0);
                Log.d("yes5",""+jsonp);
                link = jsonp.getString("link");
                img = jsonp.getString("image");
                Log.d("check85","" +link);
                Log.d("check85","" +img);
                // Load failure leaves cachecheck at 1, so onBackPressed shows no promotion and
                // onCreate starts no new fetch while the value stays 1.
                imageLoader.displayImage(img, imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        CheckArraylist.setCachecheck(2);
                        Log.d("yes5",""+CheckArraylist.getCachecheck());

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("yes5",link+img);
        }
    }

    /**
     * Recursively deletes the app's cache directory; any exception is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file or a directory tree depth first: each child is removed before its parent. A
     * directory holding file a and folder b with file c loses a, then c, then b, then itself. The
     * first failed deletion stops the walk and returns false, leaving the rest in place; null or a
     * missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The parent of the cache directory is the app's private data directory; every entry there
     * except "lib" is deleted recursively, and each deletion's result is ignored.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Makes the action bar's up arrow behave exactly like the back key, including the promotion
     * check.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Log.d("check85","yes");
        onBackPressed();
        return true;
    }



}
