/*
 * Shows a swipeable set of drawable images whose ids arrive in the "data" intent extra, and lets
 * the user share the visible image, save it to public storage, or star it as a favourite.
 * Favourite ids live in the list from CheckArraylist.getFileReads(): onCreate fills it from
 * PicFile.txt when it is empty, and onStop and onDestroy write it back with one id per line. Each
 * of the three buttons shows its own interstitial ad when one is loaded, and that ad's onAdClosed
 * listener then does the button's work; otherwise the work runs at once. The page listener keeps
 * currentImageId and checkstaron in step with the visible page for the star handlers, and on the
 * 17th page selection it may show a rate dialog governed by two preference keys.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.garrerel.woodencalssicdoor.Adopter.AdopterViewPager;
import com.garrerel.woodencalssicdoor.BuildConfig;
import com.garrerel.woodencalssicdoor.Check.CheckArraylist;
import com.garrerel.woodencalssicdoor.Model.ModelFileRead;
import com.garrerel.woodencalssicdoor.Momery.ImageViewTouchViewPager;
import com.garrerel.woodencalssicdoor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewPagerAcivity extends AppCompatActivity {

    /**
     * Adapter built in onCreate from data, so pages appear in the same order as the ids in that
     * list.
     */
    AdopterViewPager pageViewAdopter;
    ImageViewTouchViewPager mViewPager;
    /**
     * Drawable resource ids, replaced in onCreate by the "data" extra; every handler treats
     * data.get(currentItem) as the id of the visible page.
     */
    ArrayList<Integer> data=new ArrayList<>();
    Button share;
    Button useAS;
    /**
     * Bitmap of the visible page, refilled by both share paths just before it is compressed into
     * the MediaStore entry.
     */
    Bitmap myLogo;
    Button star;
    /**
     * 1 when currentImageId is in the favourites list, 0 otherwise; the star handlers flip it.
     * Being static, it is shared by every instance of this activity.
     */
    static int checkstaron;
    /**
     * Drawable id of the page last reported by onPageScrolled, or 0 when that position is outside
     * data; the star toggles act on this id.
     */
    int currentImageId;

    /**
     * Each ad gates one button: this one gates share, rateInterstitialAd gates the star and
     * shareinterstitialAd gates the save button.
     */
    InterstitialAd mInterstitialAd;
    InterstitialAd rateInterstitialAd;
    InterstitialAd shareinterstitialAd;

    /**
     * Counts onPageSelected calls in this instance; only the exact value 17 triggers the rate
     * check, so it can fire at most once per instance.
     */
    int swipeCount = 0;
    public String lastShownDate;
    public SharedPreferences prefs;
    /**
     * Set from alertDialog.show() and dismissed by both dialog buttons, which can only be clicked
     * after show has returned and this field is set.
     */
    public AlertDialog rateDialog = null;

    public  String pckgename;
    /**
     * Name of the preferences file that holds the "lastShownDate" and "check" keys used by the
     * rate dialog.
     */
    public String MY_PREFS_NAME="lastPage";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        // Each ad starts loading here; the click handlers later test isLoaded to choose between
        // showing the ad and acting right away.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(BuildConfig.fav_more_interstitial);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);

        shareinterstitialAd = new InterstitialAd(this);
        shareinterstitialAd.setAdUnitId(BuildConfig.fav_share_interstitial);
        AdRequest adRequest = new AdRequest.Builder().build();
        shareinterstitialAd.loadAd(adRequest);

        rateInterstitialAd = new InterstitialAd(this);
        rateInterstitialAd.setAdUnitId(BuildConfig.fav_rate_interstitial);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        rateInterstitialAd.loadAd(adRequest2);

        // The up arrow is routed through onSupportNavigateUp to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.prefs=this.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        lastShownDate = prefs.getString("lastShownDate", "67");
        pckgename=  getPackageName();

        // The favourites that onStop wrote are read back once a run, while the list is empty.
        if (CheckArraylist.getFileReads().isEmpty()) {
            // On a first run the file does not exist; the resulting FileNotFoundException is an
            // IOException, so it is only logged and the list stays empty.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("PicFile.txt")))) {
                for (String line; (line = reader.readLine()) != null; )
                    CheckArraylist.getFileReads().add(new ModelFileRead(Integer.parseInt(line)));
            } catch (IOException e) {
                Log.e("Exception", "File read failed: " + e.toString());
            }
        }

        mViewPager = findViewById(R.id.pager);
        share=findViewById(R.id.share);
        useAS=findViewById(R.id.setas);
        star=findViewById(R.id.star);

        // The adapter and every handler index this list by pager position, so it has to be present
        // and has to match the order the adapter shows.
        data=getIntent().getIntegerArrayListExtra("data");
        Log.d("kay5",data.size()+"");

        pageViewAdopter=new AdopterViewPager(this,data);
        mViewPager.setAdapter(pageViewAdopter);

        // "key1" picks the starting page; without the extra the pager opens at position 0.
        int getFavImg=getIntent().getIntExtra("key1",0);

            mViewPager.setCurrentItem(getFavImg);




        Log.d("kay2",mViewPager.getCurrentItem()+"");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                checkstaron=0;
                Log.d("check5",i+"");
                // A position past the end of data falls back to id 0, which leaves the star white
                // unless 0 itself is stored.
                try {
                    currentImageId=data.get(i);
                }catch (Exception e){
                    currentImageId=0;
                }
                for (int j=0;j<CheckArraylist.getFileReads().size();j++){
                    ModelFileRead modelFileRead=CheckArraylist.getFileReads().get(j);
                    int fileRead= modelFileRead.getImgid();
                    if (currentImageId==fileRead)
                        checkstaron=1;
                }
                Log.d("key6",checkstaron+"");
                if (checkstaron==1)
                    star.setBackgroundResource(R.drawable.yellowstart);
                else
                    star.setBackgroundResource(R.drawable.whitestart);

                // Registered again on every scroll callback, which replaces the previous listener;
                // it reads checkstaron and currentImageId when it is clicked, not when it is set.
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the rate ad is ready, the click only shows it and the toggle runs
                        // in that ad's onAdClosed; otherwise the toggle happens here.
                        if (rateInterstitialAd.isLoaded()){
                            rateInterstitialAd.show();
                        }
                        else{

                        Log.d("key6",checkstaron+"");
                        // Adds only when the page is not yet starred, so the list gets no
                        // duplicate id while checkstaron matches the list.
                        if (checkstaron==0){
                            checkstaron=1;

                            Toast.makeText(ViewPagerAcivity.this, "Add To Favourite List" ,Toast.LENGTH_SHORT).show();
                            CheckArraylist.getFileReads().add(new ModelFileRead(currentImageId));
                                star.setBackgroundResource(R.drawable.yellowstart);

                        }
                        else   if (checkstaron==1){
                            checkstaron=0;

                            Toast.makeText(ViewPagerAcivity.this, "Remove To Favourite List",Toast.LENGTH_SHORT).show();
                            // Removes the entries whose id equals currentImageId, then whitens the
                            // star.
                            for (int i=0;i<CheckArraylist.getFileReads().size();i++){
                                ModelFileRead modelFileRead=CheckArraylist.getFileReads().get(i);
                                if (currentImageId==modelFileRead.getImgid()){
                                    Log.d("key9","yes");
                                    CheckArraylist.getFileReads().remove(i);
                                }
                            }
                            star.setBackgroundResource(R.drawable.whitestart);
                        }
                        }
                    }
                });

            }

            @Override
            public void onPageSelected(int position) {

                // Each settled page change counts toward the swipe total that can open the rate
                // dialog.
                Log.d("check5","sleclt" + position);
                swipeCount++;
                Log.d("swif","" + swipeCount);
                if (swipeCount == 17) {

                    Date currentTime = Calendar.getInstance().getTime();
                    // Builds a day key as day-of-month/month/getYear(); getMonth is 0-based, so
                    // January gives 1, and getYear counts years from 1900. Equal keys mean the
                    // same calendar day.
                    String nowtime = currentTime.getDate() + "/" + (currentTime.getMonth() + 1) + "/" + currentTime.getYear();

                    // Both keys are read fresh here, so a choice made in the dialog earlier is
                    // seen.
                    prefs=ViewPagerAcivity.this.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                    lastShownDate = prefs.getString("lastShownDate", "67");

                    int check=prefs.getInt("check",0);

                    Log.d("check45",lastShownDate+"");
                    Log.d("check45",check+"");
                    Log.e("StringPut","Get : " + nowtime);

                    // The dialog appears only if "yes" was never pressed (check is 0) and "later"
                    // was not pressed on the same day.
                    if (check == 0 && !nowtime.equals(lastShownDate)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewPagerAcivity.this);
                        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate, null);

                        // Not cancelable, so only the two buttons close it, and each of them
                        // records the user's choice before dismissing.
                        alertDialog.setCancelable(false);
                        Button yesButton = dialogView.findViewById(R.id.yesButton);
                        Button laterButton = dialogView.findViewById(R.id.laterButton);
                        alertDialog.setView(dialogView);

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Storing check = 1 stops the dialog from ever showing again, in
                                // any later session.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("check", 1);
                                editor.apply();

                                // Opens this package's store page through the market scheme; when
                                // no app handles that scheme, the web store page for the same
                                // package is opened.
                                Uri uri = Uri.parse("market://details?id=" + pckgename);
                                Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
                                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + pckgename)));
                                }
                                rateDialog.dismiss();
                            }
                        });
                        laterButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stores today's key so that the dialog is held back for the rest
                                // of the day; on a later day the keys differ and a 17th swipe can
                                // show it again.
                                Date currentTime = Calendar.getInstance().getTime();
                                String nowtime = currentTime.getDate() + "/" + (currentTime.getMonth() + 1) + "/" + currentTime.getYear();
                                Log.d("check45", nowtime+"");

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("lastShownDate", nowtime);
                                Log.e("StringPut","Put : " + nowtime);
                                editor.apply();
                                rateDialog.dismiss();
                            }
                        });

                        rateDialog=alertDialog.show();
                    }
                }




            }

            @Override
            public void onPageScrollStateChanged(int state) {



            }
        });

        // Shares at once when the ad is not ready; when it is, the same sharing runs in
        // mInterstitialAd's onAdClosed.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    try {
                        int imageId=data.get(mViewPager.getCurrentItem());

                        // The drawable must be a BitmapDrawable; any other type throws
                        // ClassCastException, which the outer catch only logs.
                        Drawable myLogo1 = getResources().getDrawable(imageId);
                        myLogo = ((BitmapDrawable) myLogo1).getBitmap();
                        if (myLogo== null)
                        Toast.makeText(ViewPagerAcivity.this, "image not loaded",Toast.LENGTH_LONG).show();
                                else{
                        // If permission is missing, the check requests it and returns false, so
                        // nothing is shared on this click and the user has to tap again.
                        if (isStoragePermissionGranted()) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "title");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            // Every share inserts a new MediaStore image row, and the bitmap is
                            // written into it as JPEG at quality 100.
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            try {
                                OutputStream outstream = getContentResolver().openOutputStream(uri);
                                myLogo.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                                outstream.close();
                            } catch (Exception e) {
                                System.err.println(e.toString());
                                Toast.makeText(ViewPagerAcivity.this, "image not shared", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The text extra carries the store page address for this app's
                            // package, next to the image stream.
                            share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getApplication().getPackageName());

                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, "Share Image"));
                        }
                    }
                    } catch (Exception e) {
                        Log.d("check45", "" + e);
                    }

                }
            }
        });
        // Saves the visible image to the app folder and asks the media scanner to index it, or
        // shows the ad first and leaves that work to shareinterstitialAd's onAdClosed.
        useAS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareinterstitialAd.isLoaded()) {
                    shareinterstitialAd.show();
                } else {

                    int imageId=data.get(mViewPager.getCurrentItem());

                    Drawable bitmapDrawable = getResources().getDrawable(imageId);
                    Bitmap bitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();

                    // download returns an empty path when nothing was written, and the toast
                    // then says so.
                    String t = download(bitmap);

                    try {
                        // From KitKat on, only the new file is scanned; older versions broadcast a
                        // media-mounted intent for the whole external storage root. Any exception
                        // from the broadcast is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(new File(t));
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                    }
                    Toast.makeText(ViewPagerAcivity.this, t.isEmpty() ? "image not saved" : t, Toast.LENGTH_LONG).show();


                }
            }
        });
        // Repeats the share flow from the share button once the ad is closed; any exception is
        // swallowed without a message.
        mInterstitialAd.setAdListener(new AdListener()  {


            @Override
            public void onAdClosed() {
                try{
                int imageId=data.get(mViewPager.getCurrentItem());
                Drawable myLogo1 = getResources().getDrawable(imageId);
                myLogo = ((BitmapDrawable) myLogo1).getBitmap();
                if (myLogo== null)
                    Toast.makeText(ViewPagerAcivity.this, "image not loaded",Toast.LENGTH_LONG).show();
        else{
        if (isStoragePermissionGranted()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                OutputStream outstream = getContentResolver().openOutputStream(uri);
                myLogo.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.close();
            } catch (Exception e) {
                System.err.println(e.toString());
                Toast.makeText(ViewPagerAcivity.this, "image not shared", Toast.LENGTH_LONG).show();
                return;
            }
            share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getApplication().getPackageName());

            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Image"));
        }
}
                }
                catch(Exception e){

                }
            }

        });


        rateInterstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdClosed() {
                Log.d("key6",checkstaron+"");
                // Same favourite toggle as the star click, deferred until the rate ad is closed;
                // it uses currentImageId from the last scroll callback.
                if (checkstaron==0){
                    checkstaron=1;

                    Toast.makeText(ViewPagerAcivity.this, "Add To Favourite List" ,Toast.LENGTH_SHORT).show();
                    CheckArraylist.getFileReads().add(new ModelFileRead(currentImageId));
                    star.setBackgroundResource(R.drawable.yellowstart);

                }
                else   if (checkstaron==1){
                    checkstaron=0;

                    Toast.makeText(ViewPagerAcivity.this, "Remove To Favourite List",Toast.LENGTH_SHORT).show();
                    for (int i=0;i<CheckArraylist.getFileReads().size();i++){
                        ModelFileRead modelFileRead=CheckArraylist.getFileReads().get(i);
                        if (currentImageId==modelFileRead.getImgid()){
                            Log.d("key9","yes");
                            CheckArraylist.getFileReads().remove(i);
                        }
                    }
                    star.setBackgroundResource(R.drawable.whitestart);
                }
            }

        });


        // Repeats the save-and-scan flow from the save button once the ad is closed.
        shareinterstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdClosed() {

                int imageId=data.get(mViewPager.getCurrentItem());

                Drawable bitmapDrawable = getResources().getDrawable(imageId);
                Bitmap bitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();

                String t = download(bitmap);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(t));
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                }
                Toast.makeText(ViewPagerAcivity.this, t.isEmpty() ? "image not saved" : t, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Returns true below API 23, or when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * starts a request with code 0 and returns false at once without waiting for the answer, so
     * callers skip their work for that tap.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues","Permission is granted");
                return true;
            } else {

                Log.v("ContentValues","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues","Permission is granted");
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Log.v("ContentValues","Permission: "+permissions[0]+ "was "+grantResults[0]);
            }
        }catch(Exception e){}
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }



    @Override
    protected void onDestroy() {
        writeFavourites();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Saving in onStop stores the favourites each time the screen leaves view, not only when
        // the activity is destroyed.
        writeFavourites();
        super.onStop();
    }

    /**
     * Writes each favourite id as decimal text followed by a newline, the format the onCreate
     * reader parses with Integer.parseInt. MODE_PRIVATE replaces the old file, so an empty list
     * leaves an empty file and nothing is loaded next time. Write failures are only logged.
     */
    private void writeFavourites() {
        try{
            ArrayList<ModelFileRead> myArr= CheckArraylist.getFileReads();

            Log.d("key4",myArr.size()+"");

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getApplication().openFileOutput("PicFile.txt", Context.MODE_PRIVATE));
            try {
                for (int i = 0; i < myArr.size(); i++)
                {
                    ModelFileRead file=myArr.get(i);
                    Log.d("key4",file.getImgid()+"");
                    outputStreamWriter.write(file.getImgid()+"");
                    outputStreamWriter.write("\n");
                }
            } finally {
                outputStreamWriter.close();
            }
        }

        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Clears data before finishing; the pager handlers index data, so they are not expected to
        // run after this.
        data=null;
        finish();
        super.onBackPressed();
    }

    //download image//
    String download(Bitmap bitmap) {
        String localpath = "";
        String folder_name = ViewPagerAcivity.this.getString(R.string.app_name);
        File directory = new File(Environment.getExternalStoragePublicDirectory("" + folder_name).getAbsolutePath());
        // Create imageDir
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws and the path stays empty.
            directory.mkdirs();
        }

        File mypath1 = new File(Environment.getExternalStoragePublicDirectory("" + folder_name).getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        try {
            if (isStoragePermissionGranted()) {
                try {
                    FileOutputStream fos = new FileOutputStream(mypath1);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // the path is returned only once the image is written
                    localpath = mypath1.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        return localpath;
    }



}
