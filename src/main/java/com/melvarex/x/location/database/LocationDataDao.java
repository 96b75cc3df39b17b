/*
 * Gives LocationData entities a helper over the location database file that
 * LocationUtils.getDbPath(context) names, at the supplied version.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.collect.entities.LocationData;

public class LocationDataDao extends LocationDbHelper<LocationData> {

    public LocationDataDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
