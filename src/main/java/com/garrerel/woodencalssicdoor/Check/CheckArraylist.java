package com.garrerel.woodencalssicdoor.Check;

import com.garrerel.woodencalssicdoor.Model.ModelFileRead;

import java.util.ArrayList;

/**
 * The app's state shared by its screens for one run.
 */
public class CheckArraylist {
    // the favourite images of the bundled-images viewer
    private static ArrayList<ModelFileRead> fileReads = new ArrayList<>();
    // how many times the online viewer has been entered
    private static int adshow;
    // 0 before the promotion is fetched, 1 once its fetch has started, 2 once its image is cached
    private static int cachecheck;
    // 1 once a promotion has been shown
    private static int promotioncheck;

    /**
     * The live list is returned, so callers' edits are the shared favourites; like every field
     * here it lasts only while the process does.
     */
    public static ArrayList<ModelFileRead> getFileReads() {
        return fileReads;
    }

    /**
     * Counts up by one per call; this class never resets it.
     */
    public static void setAdshow() {
        adshow++;
    }

    public static int getAdshow() {
        return adshow;
    }

    public static int getCachecheck() {
        return cachecheck;
    }

    public static void setCachecheck(int cachecheck) {
        CheckArraylist.cachecheck = cachecheck;
    }

    public static int getPromotioncheck() {
        return promotioncheck;
    }

    public static void setPromotioncheck(int promotioncheck) {
        CheckArraylist.promotioncheck = promotioncheck;
    }
}
