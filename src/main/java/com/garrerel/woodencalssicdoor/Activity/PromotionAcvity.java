package com.garrerel.woodencalssicdoor.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrerel.woodencalssicdoor.Check.CheckArraylist;
import com.garrerel.woodencalssicdoor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the promotion that the online viewer fetched: extra "img" is its image, already in the
 * loader's cache, and extra "link" the promoted app's package, whose store page a tap opens.
 */
public class PromotionAcvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        // Needed before displayImage; UIL ignores an init while the loader is already set up, so
        // the configuration of the first screen to init stays.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        final String link = getIntent().getStringExtra("link");
        ImageView imageView = findViewById(R.id.promotionImage);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), imageView);

        // The link is recorded as seen under the next "promotionN" key, with N under "check", as
        // the online viewer's onBackPressed reads them; and no other promotion shows this run.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // With "check" at 2, the link goes under "promotion3" and "check" becomes 3; on a first
        // run the missing "check" reads 0, giving "promotion1".
        int count = pref.getInt("check", 0) + 1;
        pref.edit().putString("promotion" + count, link).putInt("check", count).apply();
        CheckArraylist.setPromotioncheck(1);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
                // Each tap opens the store page in a new document task, which is not kept in
                // history once left.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Reached when no app handles market: links; the same package then opens as a
                    // web page.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
                }
            }
        });
    }
}
