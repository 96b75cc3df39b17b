/*
 * Helper for LogEntity rows in the same database file, found through
 * LocationUtils.getDbPath(context), at the version given.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.collect.entities.LogEntity;

public class LogEntityDao extends LocationDbHelper<LogEntity> {

    public LogEntityDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
