/*
 * Binds a list of recommended-app records to RecyclerView rows. onCreateViewHolder inflates
 * row_recommend and caches its five views in a holder, and onBindViewHolder copies the record at a
 * position into them, with the icon URL loaded asynchronously. The adapter keeps the caller's list
 * itself, so later changes to that list show only after the adapter is notified.
 */
package com.garrerel.woodencalssicdoor.Adopter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrerel.woodencalssicdoor.Model.ModelAdList;
import com.garrerel.woodencalssicdoor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A row per recommended app: its icon, title, downloads, rating and size.
 */
public class AdopterRecommened extends RecyclerView.Adapter<AdopterRecommened.MyViewHolder> {
    private final ArrayList<ModelAdList> data;
    private final Context context;
    /**
     * Memory cache only, unlike the online pager. An empty icon URL, as in the recommendation
     * tests' records, shows bigerror instead of starting a load.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.bigerror)
            .showImageOnFail(R.drawable.bigerror)
            .build();

    public AdopterRecommened(ArrayList<ModelAdList> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Each child view is looked up once per inflated row, so rebinding a recycled row needs no
     * further findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, downloads, rating, size;

        MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            downloads = view.findViewById(R.id.downloads);
            rating = view.findViewById(R.id.rating);
            size = view.findViewById(R.id.size);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's width and height params are honoured.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ModelAdList app = data.get(position);
        holder.title.setText(app.getTitle());
        // The counts are stored as text, such as "10K+", so they go straight to setText; an int
        // passed here would be taken as a resource id.
        holder.downloads.setText(app.getNumberofdwonload());
        holder.rating.setText(app.getRating());
        holder.size.setText(app.getSize());
        // A recycled row's ImageView gets a new request, and the loader tracks requests per view,
        // so the old row's icon does not land on the new row.
        ImageLoader.getInstance().displayImage(app.getImageurl(), holder.icon, options);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
