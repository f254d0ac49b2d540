package com.garrerel.woodencalssicdoor.Model;

/**
 * One recommended app as the database holds it; the database maps a node's keys onto these
 * fields, which needs the no-argument constructor.
 */
public class ModelAdList {
    /**
     * Field names must stay spelled as the database keys, e.g. numberofdwonload and packgeurl, or
     * those values won't map.
     */
    private String title;
    private String imageurl;
    private String numberofdwonload;
    private String rating;
    private String size;
    private String packgeurl;

    public ModelAdList() {
    }

    public String getTitle() {
        return title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getNumberofdwonload() {
        return numberofdwonload;
    }

    public String getRating() {
        return rating;
    }

    public String getSize() {
        return size;
    }

    public String getPackgeurl() {
        return packgeurl;
    }
}
