/*
 * Feeds a ViewPager one ImageView per drawable resource id, set synchronously from the app's own
 * resources. Each page view is its own key: it is added to the container when created and removed
 * when the pager drops it.
 */
package com.garrerel.woodencalssicdoor.Adopter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One page per bundled drawable id.
 */
public class AdopterViewPager extends PagerAdapter {
    private final Context context;
    private final ArrayList<Integer> data;

    public AdopterViewPager(Context context, ArrayList<Integer> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Each entry must be a drawable id. An id of 0, which getIdentifier returns for an unknown
        // name, leaves the page without an image.
        imageView.setImageResource(data.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key returned by instantiateItem is the page view, so the cast always holds.
        container.removeView((View) object);
    }
}
