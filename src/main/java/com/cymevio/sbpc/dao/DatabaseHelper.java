/*
 * Opens the local SQLite database through ORMLite and manages the user table's schema. onCreate
 * builds the table from the UserClass mapping on first open, and any version change drops the
 * table and rebuilds it.
 */
package com.cymevio.sbpc.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cymevio.sbpc.dataclass.UserClass;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database, holding the "user" table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "sbpc.db";
    /**
     * Raising this makes onUpgrade run, which drops the user table with its stored rows and
     * recreates it empty.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserClass.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores errors, so a missing table does not abort the rebuild.
            TableUtils.dropTable(connectionSource, UserClass.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
