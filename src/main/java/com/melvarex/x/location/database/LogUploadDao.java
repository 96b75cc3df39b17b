/*
 * Ties LogUpload entities to the location database at LocationUtils.getDbPath(context), opened
 * with the version the caller passes.
 */
package com.melvarex.x.location.database;

import android.content.Context;

import com.melvarex.x.location.coordinate.LocationUtils;
import com.melvarex.x.collect.entities.LogUpload;

public class LogUploadDao extends LocationDbHelper<LogUpload> {

    public LogUploadDao(Context context, int version) {
        super(context, version, LocationUtils.getDbPath(context));
    }
}
