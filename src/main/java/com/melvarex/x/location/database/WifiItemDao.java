/*
 * Location database helper for WifiItem2 entities, built on the file that
 * LocationUtils.getDbPath(context) returns and the given version.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.collect.entities.WifiItem2;

public class WifiItemDao extends LocationDbHelper<WifiItem2> {

    public WifiItemDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
