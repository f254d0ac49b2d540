/*
 * Shows a list of recommended apps read from a Firebase Realtime Database node and opens the store
 * page of a tapped entry. onCreate checks connectivity first, and only when a network is active
 * does it attach a value listener and a touch listener to the list. Each value callback refills
 * the shared data list and builds a fresh adapter from it. The click handler indexes into that
 * same list, so a tap maps to the entry from the latest snapshot. onDestroy detaches the listener
 * that onCreate stored.
 */
package com.garrerel.woodencalssicdoor.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrerel.woodencalssicdoor.Adopter.AdopterRecommened;
import com.garrerel.woodencalssicdoor.Model.ModelAdList;
import com.garrerel.woodencalssicdoor.Other.RecyclerTouchListener;
import com.garrerel.woodencalssicdoor.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class Recommend extends AppCompatActivity {
    ProgressBar progressBar;


    private RecyclerView recyclerView;
    AdopterRecommened recommendAdapter;


    DatabaseReference databaseReference;
    ValueEventListener valueEventListener;
    /**
     * Shared by the value callback, which refills it, and the click handler, which reads from it
     * by row position.
     */
    ArrayList<ModelAdList> data = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        Log.d("check85", "yes");

        // Up presses in the action bar take the same path as the back button, and returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);


        // Sets up the ImageLoader singleton with a default configuration built from this
        // activity's context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));


        // Enables the Up arrow, whose presses reach onSupportNavigateUp. This expects the theme to
        // supply an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Null when there is no active network; in that case nothing is loaded, no click
        // handling is set up, the bar is hidden and a toast says why.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            String topic = getString(R.string.Recom_Topic);
            // Kept in a field so that onDestroy can detach the listener from the same node.
            databaseReference = FirebaseDatabase.getInstance().getReference(topic);


            // The returned listener is the one passed in, and it is stored for removal. It fires
            // once with the current data and then again after each change under the node.
            valueEventListener = databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Hidden on the first callback.
                    progressBar.setVisibility(View.GONE);
                    // the listener fires again on every change, so start from an empty list
                    data.clear();

                    //iterating through all the nodes
                    for (DataSnapshot appSnapshot : dataSnapshot.getChildren()) {
                        Log.e("TAG", "Snapshot");
                        //getting the app
                        ModelAdList app = appSnapshot.getValue(ModelAdList.class);

                        // app is null if a child node has no value, and this line would then
                        // throw a NullPointerException.
                        Log.d("check1", app.getTitle() + "");
                        Log.d("check1", app.getImageurl() + "");
                        Log.d("check1", app.getNumberofdwonload() + "");
                        Log.d("check1", app.getRating() + "");
                        Log.d("check1", app.getSize() + "");
                        Log.d("check1", app.getPackgeurl() + "");


                        //adding the app to the list
                        data.add(app);
                    }

                    //creating adapter

                    recommendAdapter = new AdopterRecommened(data, Recommend.this);

                    // A new layout manager and adapter replace the old ones on each callback, so
                    // the rows always match the latest snapshot in child order.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Recommend.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // Runs on every data change, so the divider between the rows is added only once.
                    if (recyclerView.getItemDecorationCount() == 0) {
                        recyclerView.addItemDecoration(new DividerItemDecoration(Recommend.this, DividerItemDecoration.VERTICAL));
                    }
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(recommendAdapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On cancellation the spinner is hidden and the database error is shown, while
                    // the list keeps whatever it last showed.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Recommend.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            // Added once here rather than in the data callback, so repeated data changes don't
            // stack touch listeners.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                    recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {

                    // The adapter is built from this same list, so row positions line up with it:
                    // tapping the third row gives data.get(2).
                    ModelAdList app = data.get(position);


                    Uri uri = Uri.parse("market://details?id=" + app.getPackgeurl());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen off the back stack once it is left.
                    // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the market scheme, so the store's
                        // web page for the same id opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackgeurl())));
                    }
                }

                // Long presses are ignored.
                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "no internet connection", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener would otherwise keep this screen alive and update its views after it is gone.
        if (databaseReference != null) {
            // databaseReference is assigned only on the connected path, so when the screen opened
            // offline there is nothing to remove.
            databaseReference.removeEventListener(valueEventListener);
        }
    }

}
