package com.garrerel.woodencalssicdoor.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One online image that the user starred, shared or downloaded.
 */
@DatabaseTable(tableName = "DesignDetails")
public class DesignDetails {

    /**
     * Set by the database on insert; 0 until then.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "image url")
    public String imageurl;

    @DatabaseField(columnName = "fav")
    public boolean fav;

    // the saved file's path
    @DatabaseField(columnName = "image address")
    public String imageaddress;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public DesignDetails() {
    }
}
