/*
 * Feeds a ViewPager one ImageView per URL in the list. Each image loads asynchronously through the
 * shared Universal Image Loader instance, so a page is attached blank and filled when its image
 * arrives. Pages are built in instantiateItem and removed in destroyItem, and each page view
 * doubles as the key object the pager tracks.
 */
package com.garrerel.woodencalssicdoor.Adopter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garrerel.woodencalssicdoor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per image URL. The images are cached on disk, since the viewer's download() copies
 * them from that cache.
 */
public class ADopterViewPagerOnline extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> data;
    /**
     * One options object serves every page; bigerror is shown both for a null or empty URL and for
     * any load that fails, so a page is never left blank on error.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.bigerror)
            .showImageOnFail(R.drawable.bigerror)
            .build();

    public ADopterViewPagerOnline(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page belongs to an object only when they are the very same view, because
        // instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Caching on disk here is what lets the loader's disk cache hold every viewed page's file
        // afterwards.
        ImageLoader.getInstance().displayImage(data.get(position), imageView, options);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page view, so it can be cast straight back to a View and detached.
        container.removeView((View) object);
    }
}
