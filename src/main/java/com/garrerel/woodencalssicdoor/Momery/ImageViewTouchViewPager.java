/*
 * A plain ViewPager that keeps only the two-argument constructor, so it can be inflated from XML
 * but not built in code from a Context alone.
 */
package com.garrerel.woodencalssicdoor.Momery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of both image viewers.
 */
public class ImageViewTouchViewPager extends ViewPager {

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
