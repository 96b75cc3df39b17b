/*
 * Typed helper for LocationResult rows, passing the database path from
 * LocationUtils.getDbPath(context) and the caller's version to LocationDbHelper.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.collect.entities.LocationResult;

public class LocationResultDao extends LocationDbHelper<LocationResult> {

    public LocationResultDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
