package com.garrerel.woodencalssicdoor.Model;

/**
 * One favourite image, by its drawable id.
 */
public class ModelFileRead {
    /**
     * No equals is defined, so two entries with one id are distinct.
     */
    private int imgid;

    public ModelFileRead(int imgid) {
        this.imgid = imgid;
    }

    public int getImgid() {
        return imgid;
    }
}
