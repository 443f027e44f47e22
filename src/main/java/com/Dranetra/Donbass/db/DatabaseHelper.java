/*
 * Opens the SQLite database radio.db through OrmLite and creates the RadioChannel table when the
 * database is first made.
 */
package com.Dranetra.Donbass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.utils.LogHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "radio.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, RadioChannel.class);
        } catch (SQLException e) {
            // A failure is only logged, so the helper still opens with the table missing.
            LogHelper.e(TAG, "onCreate ", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade keeps the existing data and only creates the table if it is missing. Changed
        // columns in RadioChannel are not applied to an existing table.
        onCreate(database, connectionSource);
    }
}
