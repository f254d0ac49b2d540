/*
 * Opens the SQLite file designs.db through ORMLite and hands out the DesignDetails DAO. The
 * DesignDetails table is created only when the file is first made. Raising DATABASE_VERSION would
 * route existing files into onUpgrade, which changes nothing, so any schema change needs code
 * there.
 */
package com.garrerel.woodencalssicdoor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The database of the online viewer, with its one table of images.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "designs.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DesignDetails.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a failed create is rethrown unchecked;
            // opening the database then fails instead of leaving it without its table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // there is only the first version
    }

    public Dao<DesignDetails, Integer> getDesignDao() throws SQLException {
        // ORMLite's DaoManager keeps the one DAO
        return getDao(DesignDetails.class);
    }
}
