/*
 * Base helper for the location database: subclasses fix the entity type T and the file path, and
 * this class handles schema version changes plus two maintenance operations. On an upgrade to
 * version 5, or on any downgrade, it drops a fixed list of tables and then passes each of
 * CollectHistoryDao, ConfigDao, LocationDataDao, LocationResultDao and WifiItemDao to
 * DbManager.obtain at version 5. The repair method drops one table through a writable handle that
 * it closes afterward. The static backupDatabase copies the database file to a timestamped file in
 * a given directory and returns that file's path.
 */
package com.melvarex.x.location.database;

import android.Manifest;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvarex.x.log.SWLog;
import com.melvarex.sqlite.DbManager;
import com.melvarex.sqlite.EntityDbHelper;
import com.melvarex.x.permission.PermissionUtils;
import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.LocationResult;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.location.tables.CollectHistory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据库升级,增删表时使用参考
 */
public abstract class LocationDbHelper<T> extends EntityDbHelper<T> {
    /**
     * Kept because onUpgrade and onDowngrade receive only the database and the version numbers,
     * yet DbManager.obtain needs a Context.
     */
    private final Context context;

    public LocationDbHelper(Context context, int version) {
        super(context, version);
        this.context = context;
    }

    /**
     * Each DAO subclass calls this form with LocationUtils.getDbPath(context), so they all share
     * one database file.
     */
    public LocationDbHelper(Context context, int version, String dbPath) {
        super(context, version, dbPath);
        this.context = context;
    }


    // drops the given tables, then recreates the tables of the given helpers at version 5
    private void recreateTables(SQLiteDatabase db, Context context, Class<?>[] recreatedDaos, String[] droppedTables) {
        // A null or empty array skips the drop step. A failed DROP, for example on a table that
        // does not exist, is logged and the remaining names are still tried.
        if (droppedTables != null && droppedTables.length > 0) {
            for (int i = 0; i < droppedTables.length; i++) {
                String name = droppedTables[i];
                try {
                    db.execSQL("DROP TABLE " + name);
                } catch (SQLException e1) {
                    SWLog.d(e1,
                            "failed with SQLException");
                }
            }
        }
        // Runs only after every drop has been attempted. A SQLException from one class is logged,
        // and the next class is still passed to DbManager.obtain.
        if (recreatedDaos != null && recreatedDaos.length > 0) {
            for (int i = 0; i < recreatedDaos.length; i++) {
                Class clazz = recreatedDaos[i];
                try {
                    DbManager.obtain(clazz, context, 5);
                } catch (SQLException e1) {
                    SWLog.d(e1,
                            "failed with SQLException");
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A read-only handle cannot run DROP, so nothing is changed; the same guard opens
        // onDowngrade.
        if (db.isReadOnly()) return;
        Context context = this.context;
        // Only upgrades ending at version 5 act. From 3 or 4 the names DL, GC, HC and IW are
        // dropped (CollectHistory maps to HC and points its foreign key at GC); from below 3 a
        // list of older names is dropped. Any other pair, for example 4 to 6, leaves the schema
        // unchanged.
        if (oldVersion == 3 && newVersion == 5) {
            recreateTables(db, context, new Class[]{CollectHistoryDao.class, ConfigDao.class, LocationDataDao.class, LocationResultDao.class, WifiItemDao.class}, new String[]{"DL", "GC", "HC", "IW"});
        } else if (oldVersion < 3 && newVersion == 5) {
            recreateTables(db, context, new Class[]{CollectHistoryDao.class, ConfigDao.class, LocationDataDao.class, LocationResultDao.class, WifiItemDao.class}, new String[]{"a", "CollectHistory", "Config", "LocationData", "LocationResult", "WifiItem2"});
        } else if (oldVersion == 4 && newVersion == 5) {
            recreateTables(db, context, new Class[]{CollectHistoryDao.class, ConfigDao.class, LocationDataDao.class, LocationResultDao.class, WifiItemDao.class}, new String[]{"DL", "GC", "HC", "IW"});
        }
        return;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db.isReadOnly()) return;
        Context context = this.context;
        // Any real downgrade, for example 6 to 5, drops tables named after each entity's simple
        // class name, such as CollectHistory or WifiItem2, and then rebuilds them through the same
        // five helpers.
        if (oldVersion != newVersion) {
            recreateTables(db, context, new Class[]{CollectHistoryDao.class, ConfigDao.class, LocationDataDao.class, LocationResultDao.class, WifiItemDao.class}, new String[]{CollectHistory.class.getSimpleName(), Config.class.getSimpleName(), LocationData.class.getSimpleName(), LocationResult.class.getSimpleName(), WifiItem2.class.getSimpleName()});
        }
        return;
    }

    /**
     * Drops a table whose rows can no longer be read; the next open creates it again, empty. As
     * in onUpgrade, foreign keys are off for the drop, so rows of other tables that point at it
     * cannot block it.
     */
    public void repair(String tableName) {
        // Declared outside the try so the finally block can close it even when the DROP throws. If
        // getWritableDatabase itself fails, db stays null and nothing is closed.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys=OFF;");
            // IF EXISTS makes repairing an absent table a no-op instead of an error; tableName
            // goes into the SQL text unchanged.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            SWLog.d(e, "failed with SQLException");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Synchronized on the class, so two concurrent backups cannot choose the same timestamped
     * name. Returns the backup's absolute path, or an empty string when the database file is
     * missing or the copy fails.
     */
    public synchronized static String backupDatabase(Context context, String backupPath) {
        String result = "";
        File originPath = new File(LocationUtils.getDbPath(context));
        File targetPath = new File(backupPath);
        // Splits the database file name at dots: split[0] is the base name and split[1] the first
        // extension, so a name such as loc.db gives loc and db.
        String[] split = originPath.getName().split("\\.");
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd-HH-mm-ss-SSS");
        String timeTail = format.format(new Date(System.currentTimeMillis()));
        // For base loc, extension db and package p, the name is loc-<timestamp>-p.db. A null
        // context leaves the package part empty, giving loc-<timestamp>-.db.
        File targetFile = new File(targetPath, String.format("%s-%s-%s.%s", split[0], timeTail, context == null ? "" : context.getPackageName(), split[1]));
        // Storage permissions are required only when backupPath is non-empty. A missing grant
        // throws IllegalStateException before any directory is created or any file is written.
        if (!TextUtils.isEmpty(backupPath) && !PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
            throw new IllegalStateException("Require permission android.permission.WRITE_EXTERNAL_STORAGE and android.permission.READ_EXTERNAL_STORAGE.");
        }
        // Without a database file, no directory or file is created and the empty result is
        // returned.
        if (originPath.exists()) {
            if (!targetPath.exists()) {
                targetPath.mkdirs();
            }
            // The timestamp has millisecond resolution, so on a name clash the loop re-reads the
            // clock until it finds a free name.
            while (targetFile.exists()) {
                timeTail = format.format(new Date(System.currentTimeMillis()));
                targetFile = new File(targetPath, String.format("%s-%s-%s.%s", split[0], timeTail, context == null ? "" : context.getPackageName(), split[1]));
            }
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(originPath));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                // Copies in 1 MiB chunks and writes only the first length bytes of each read,
                // since the last read usually fills just part of the buffer.
                byte[] buffer = new byte[1024 * 1024];
                int length = -1;
                while ((length = bufferedInputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, length);
                }
                // Set only after the whole copy succeeds, so an IOException partway through leaves
                // the result empty even if a partial file was written.
                result = targetFile.getAbsolutePath();
            } catch (IOException e) {
                SWLog.d(e, "failed with IOException");
            } finally {
                // Each stream is closed in its own try, so a failure while closing the output,
                // which flushes buffered bytes, still lets the input be closed.
                try {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                } catch (IOException e) {
                    SWLog.d(e, "failed with IOException");
                }
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (IOException e) {
                    SWLog.d(e, "failed with IOException");
                }
            }
        }
        return result;
    }
}
