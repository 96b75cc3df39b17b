/*
 * Location database helper typed to Config, opened at the path from
 * LocationUtils.getDbPath(context) with the given version.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.location.coordinate.LocationUtils;

public class ConfigDao extends LocationDbHelper<Config> {

    public ConfigDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
