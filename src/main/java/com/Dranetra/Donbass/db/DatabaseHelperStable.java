/*
 * Opens stable.db through OrmLite, with tables for HistoryItem and FavoriteItem, and hands out a
 * cached DAO for each. It deletes history rows either by age or all at once. Age-based deletes
 * keep favourite-flagged rows, and clearHistory keeps them only when asked to. SQL errors are
 * logged and swallowed, so callers get no sign that a delete failed.
 */
package com.Dranetra.Donbass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Dranetra.Donbass.data.FavoriteItem;
import com.Dranetra.Donbass.data.HistoryItem;
import com.Dranetra.utils.LogHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelperStable extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelperStable";
    private static final String DATABASE_NAME = "stable.db";
    private static final int DATABASE_VERSION = 1;
    private Dao<HistoryItem, Integer> historyDao;
    private Dao<FavoriteItem, Integer> favoritesDao;

    public DatabaseHelperStable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, HistoryItem.class);
            TableUtils.createTableIfNotExists(connectionSource, FavoriteItem.class);
        } catch (SQLException e) {
            LogHelper.e(TAG, "onCreate ", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /**
     * The DAO is created on first use and reused afterwards. If getDao throws, the field stays
     * null and the next call tries again.
     */
    public Dao<HistoryItem, Integer> getHistoryDao() throws SQLException {
        if (historyDao == null) {
            historyDao = getDao(HistoryItem.class);
        }
        return historyDao;
    }

    public Dao<FavoriteItem, Integer> getFavoritesDao() throws SQLException {
        if (favoritesDao == null) {
            favoritesDao = getDao(FavoriteItem.class);
        }
        return favoritesDao;
    }

    public void removeOldHistory(long maxAgeMs) {
        try {
            DeleteBuilder<HistoryItem, Integer> deleteBuilder = getHistoryDao().deleteBuilder();
            // Example: with maxAgeMs 86400000 at time T, non-favourite rows whose time is before T
            // minus one day are removed. The values are passed through SelectArg, so they are
            // bound as query arguments.
            deleteBuilder.where().lt("time", new SelectArg(System.currentTimeMillis() - maxAgeMs))
                    .and().eq("isFavorite", new SelectArg(false));
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogHelper.e(TAG, "removeOldHistory ", e);
        }
    }

    public void clearHistory(boolean keepFavorites) {
        try {
            DeleteBuilder<HistoryItem, Integer> deleteBuilder = getHistoryDao().deleteBuilder();
            // Without a where clause the builder deletes every history row, favourites included.
            if (keepFavorites) {
                deleteBuilder.where().eq("isFavorite", new SelectArg(false));
            }
            deleteBuilder.delete();
        } catch (SQLException e) {
            LogHelper.e(TAG, "clearHistory ", e);
        }
    }
}
