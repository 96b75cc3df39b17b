/*
 * Binds the shared location database helper to CollectHistory rows, opening the file at
 * LocationUtils.getDbPath(context) with the caller's schema version.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.location.tables.CollectHistory;

public class CollectHistoryDao extends LocationDbHelper<CollectHistory> {

    public CollectHistoryDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
