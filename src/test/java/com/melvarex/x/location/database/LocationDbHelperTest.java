/*
 * Exercises both ORM layers, DbManager with EntityDbHelper and DaoManager with BaseDao, on the
 * same databases at version 5. The first test runs the log, upload and config DAOs through save,
 * count, newest-first query, trim and repair. leaveOldTable writes a table directly with
 * SQLiteDatabase at the path from LocationUtils.getDbPath and stamps an older version, so the next
 * helper to open the file runs its upgrade. The remaining tests check that old tables are rebuilt,
 * that the foreign key to GC is declared and enforced, and that byte and @Ignore fields map the
 * same way in both layers.
 */
package com.melvarex.x.location.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvarex.location.db.BaseDao;
import com.melvarex.location.db.DaoManager;
import com.melvarex.sqlite.DbManager;
import com.melvarex.sqlite.EntityDbHelper;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;
import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.collect.db.WifiItemDbHelper;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.x.collect.entities.LogUpload;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.location.coordinate.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved LogEntity from occur time, level and message.
     */
    private static LogEntity log(long time, int level, String msg) {
        LogEntity entity = new LogEntity();
        entity.setOccurTime(time);
        entity.setLogLevel(level);
        entity.setLogMsg(msg);
        return entity;
    }

    /** The calls both LogUploaders make: save, count, read the newest, trim, clear. */
    @Test
    public void logRowsGoInComeBackAndGoOutAsLogUploaderUsesThem() {
        LogEntityDao logs = DbManager.obtain(LogEntityDao.class, context, 5);
        // DbManager.obtain and DaoManager.getDao hand back the very same instance for the same
        // class, context and version.
        assertSame(logs, DaoManager.getDao(LogEntityDao.class, context, 5));
        logs.insertAndGetId(log(100, 5, "a"));
        logs.insertAndGetId(log(300, 6, "c"));
        // The middle time is inserted last, so the ordering checked below comes from the time
        // column and not from insertion order.
        logs.save(log(200, 5, "b"));
        assertEquals(3, logs.countAll());

        // Ordered on column "t" with a limit of 2, the rows with times 100, 300 and 200 come back
        // as 300 then 200.
        List<LogEntity> newest = logs.query(false, null, new String[0], true, false, "t", true, 2);
        assertEquals(2, newest.size());
        assertEquals(300L, (long) newest.get(0).getOccurTime());
        assertEquals(6, (int) newest.get(0).getLogLevel());
        assertEquals("c", newest.get(0).getLogMsg());
        assertEquals("b", newest.get(1).getLogMsg());

        // Deleting all rows and reinserting the kept two trims the table from 3 rows to 2.
        logs.deleteAll();
        logs.insertAll(newest);
        assertEquals(2, logs.countAll());
        logs.deleteAll();
        assertEquals(0, logs.countAll());

        LogUploadDao uploads = DbManager.obtain(LogUploadDao.class, context, 5);
        uploads.save(new LogUpload(1234L, 4));
        // Reads back the first row ordered by "_id".
        LogUpload upload = uploads.query(false, null, new String[0], true, false, "_id", true, 1).get(0);
        assertEquals(1234L, upload.getTime());
        assertEquals(4, upload.getCount());

        ConfigDao configs = DaoManager.getDao(ConfigDao.class, context, 5);
        Config config = new Config();
        config.logLevel = 3;
        config.logNumber = 12;
        configs.insertAndGetId(config);
        Config read = configs.query(false, null, new String[0], true, false, "_id", true, 1).get(0);
        assertEquals(3, read.logLevel);
        assertEquals(12, read.logNumber);
        // After a corrupt read LogUploader repairs the table: it comes back empty and usable.
        configs.repair("GC");
        assertEquals(0, configs.countAll());
        // insertAndGetId returns -1 when the insert fails, so any other value shows the rebuilt
        // table accepts rows.
        assertNotEquals(-1L, configs.insertAndGetId(new Config()));
    }

    /** Opens the database file as an older release left it: at the given version, with one table. */
    private void leaveOldTable(int version, String createSql) {
        String path = LocationUtils.getDbPath(context);
        // The database directory may not exist yet on a fresh Robolectric file system, so it is
        // created before SQLite opens the file.
        new File(path).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL(createSql);
        // A version below 5 makes the helper's upgrade run the next time it opens the file.
        db.setVersion(version);
        db.close();
    }

    /** Tables left by an older schema lack columns; the upgrade to 5 drops and rebuilds them. */
    @Test
    public void upgradeToVersionFiveRebuildsOldTablesInBothOrms() {
        // The GC table here has only _id and fw, so storing logUploadNumber works only if the
        // upgrade rebuilt it.
        leaveOldTable(4, "CREATE TABLE GC(_id INTEGER PRIMARY KEY, fw TEXT)");
        ConfigDao configs = new ConfigDao(context, 5);
        Config config = new Config();
        config.logUploadNumber = 7;
        assertNotEquals(-1L, configs.insertAndGetId(config));
        assertEquals(7, configs.queryAll().get(0).logUploadNumber);

        // IW is left at version 1 with only a ds column.
        leaveOldTable(1, "CREATE TABLE IF NOT EXISTS IW(_id INTEGER PRIMARY KEY, ds TEXT)");
        WifiItemDbHelper wifi = new WifiItemDbHelper(context, 5);
        // The rebuilt table starts empty.
        assertEquals(0, wifi.count());
        WifiItem2 item = new WifiItem2("00:11", "net", -60);
        // IW rows point at a GC row, so a config is inserted first and its id is used as the
        // item's foreign config id.
        item.setForeignConfigId(configs.insertAndGetId(new Config()));
        assertNotEquals(-1L, wifi.insertAndGetId(item));
        assertEquals("net", wifi.queryAll().get(0).getSsid());
    }

    /** Both ORMs declare the annotated foreign key, and SQLite enforces it. */
    @Test
    public void foreignKeyColumnIsCreatedAsAnnotated() {
        // Opening and closing CollectHistoryDao's database creates its HC table for the
        // foreign-key check below.
        new CollectHistoryDao(context, 5).getWritableDatabase().close();
        WifiItemDbHelper wifi = new WifiItemDbHelper(context, 5);
        SQLiteDatabase db = wifi.getWritableDatabase();
        for (String table : new String[]{"IW", "HC"}) {
            Cursor cursor = db.rawQuery("PRAGMA foreign_key_list(" + table + ")", null);
            assertTrue(cursor.moveToFirst());
            assertEquals("GC", cursor.getString(cursor.getColumnIndex("table")));
            assertEquals("icf", cursor.getString(cursor.getColumnIndex("from")));
            assertEquals("_id", cursor.getString(cursor.getColumnIndex("to")));
            cursor.close();
        }
        db.close();
        WifiItem2 orphan = new WifiItem2("00:11", "net", -60);
        orphan.setForeignConfigId(99);
        // No config with id 99 exists, so SQLite rejects the row and insertAndGetId returns -1.
        assertEquals(-1L, wifi.insertAndGetId(orphan));
        long configId = new ConfigDao(context, 5).insertAndGetId(new Config());
        WifiItem2 item = new WifiItem2("00:11", "net", -60);
        item.setForeignConfigId(configId);
        assertNotEquals(-1L, wifi.insertAndGetId(item));
    }

    /** A row with a byte field and an @Ignore field, which has no column. */
    public static class Reading {
        /**
         * The id is generated by the database on insert.
         */
        @Id(autoIncrement = true)
        private long _id;
        private byte level;
        @Ignore
        private String note;

        public Reading() {
        }
    }

    public static class ReadingHelper extends EntityDbHelper<Reading> {
        public ReadingHelper(Context context) {
            // The helper and the DAO below both use readings.db at version 5, so the DAO reads the
            // rows the helper wrote.
            super(context, 5, "readings.db");
        }
    }

    public static class ReadingDao extends BaseDao<Reading> {
        public ReadingDao(Context context) {
            super(context, 5, "readings.db");
        }
    }

    /** Both ORMs read back byte fields and pass over @Ignore fields. */
    @Test
    public void byteAndIgnoredFieldsReadBackInBothOrms() {
        Reading reading = new Reading();
        reading.level = 7;
        reading.note = "not stored";
        // The note is set but has no column, so only level is stored.
        new ReadingHelper(context).save(reading);
        // Fresh instances read back from the file, not from any object held in memory.
        assertEquals(7, new ReadingHelper(context).queryAll().get(0).level);
        assertEquals(7, new ReadingDao(context).queryAll().get(0).level);
    }
}
