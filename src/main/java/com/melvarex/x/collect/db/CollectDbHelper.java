/*
 * Base DAO that handles schema version changes by dropping named tables and then recreating them
 * through DbManager.obtain for the given DAO classes. Both constructors keep the Context so the
 * upgrade and downgrade callbacks can pass it on. The path variant lets a subclass choose the
 * database file. A read-only database is left unchanged.
 */
package com.melvarex.x.collect.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.LocationResult;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.location.db.BaseDao;
import com.melvarex.sqlite.DbManager;
import com.melvarex.x.location.database.CollectHistoryDao;
import com.melvarex.x.location.database.ConfigDao;
import com.melvarex.x.location.database.LocationDataDao;
import com.melvarex.x.location.database.LocationResultDao;
import com.melvarex.x.location.database.WifiItemDao;
import com.melvarex.x.log.SWLog;

public abstract class CollectDbHelper<T> extends BaseDao<T> {
    private final Context context;

    public CollectDbHelper(Context context, int dbVersion) {
        super(context, dbVersion);
        this.context = context;
    }

    public CollectDbHelper(Context context, int dbVersion, String dbPath) {
        super(context, dbVersion, dbPath);
        this.context = context;
    }

    /**
     * All drops run before any recreation. Each failed drop, such as a missing table, is logged
     * and the loop moves on, so one bad name does not stop the rest. Every class is then passed to
     * DbManager.obtain with the fixed argument 5, whatever the target version.
     */
    private void rebuildTables(SQLiteDatabase database, Context context, Class[] tableClassNames, String[] tableNames) {
        if (tableNames != null && tableNames.length > 0) {
            for(int i = 0; i < tableNames.length; ++i) {
                String tableName = tableNames[i];

                try {
                    database.execSQL("DROP TABLE " + tableName);
                } catch (SQLException e) {
                    SWLog.tag("e").w(e, "drop fail 1");
                }
            }
        }

        if (tableClassNames != null && tableClassNames.length > 0) {
            for(int i = 0; i < tableClassNames.length; ++i) {
                Class tableClassName = tableClassNames[i];

                try {
                    DbManager.obtain(tableClassName, context, 5);
                } catch (SQLException e) {
                    SWLog.tag("e").w(e, "rebuild fail");
                }
            }
        }

    }

    /**
     * A table that does not exist makes execSQL throw SQLException, which is logged and swallowed.
     */
    public void dropTable(String tableName) {
        try {
            this.getWritableDatabase().execSQL("DROP TABLE " + tableName);
        } catch (SQLException e) {
            SWLog.tag("e").w(e, "drop fail 2");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (!database.isReadOnly()) {
            Context context = this.context;

            // Only an upgrade from 1 to 2, or any upgrade to 5, rebuilds tables; other pairs, such
            // as 3 to 4, change nothing.
            if (newVersion == 2 && oldVersion == 1) {
                this.rebuildTables(database, context, new Class[]{ConfigDao.class, LocationDataDao.class, WifiItemDao.class, CollectHistoryDao.class}, new String[]{"DL", "GC", "HC", "IW", "DC"});
            } else if (newVersion == 5) {
                this.rebuildTables(database, context, new Class[]{ConfigDao.class, LocationDataDao.class, WifiItemDao.class, CollectHistoryDao.class}, new String[]{"HC", "GC", "DL", "IW", "DC"});
            }

        }
    }

    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (!database.isReadOnly()) {
            Context context = this.context;
            // Any differing pair of versions rebuilds, with table names taken from the entity
            // classes' simple names instead of the short names used for upgrades.
            if (oldVersion != newVersion) {
                this.rebuildTables(database, context, new Class[]{ConfigDao.class, LocationDataDao.class, LocationResultDao.class, WifiItemDao.class}, new String[]{Config.class.getSimpleName(), LocationData.class.getSimpleName(), LocationResult.class.getSimpleName(), WifiItem2.class.getSimpleName()});
            }

        }
    }
}
