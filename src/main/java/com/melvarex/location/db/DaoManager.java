package com.melvarex.location.db;

import android.content.Context;

import com.melvarex.sqlite.DbManager;
import com.melvarex.sqlite.EntityDbHelper;

/**
 * The location.db name for {@link DbManager}: both share one helper per class.
 */
public class DaoManager extends DbManager {

    public static <T extends EntityDbHelper> T getDao(Class<T> cls, Context context, int version) {
        return obtain(cls, context, version);
    }
}
