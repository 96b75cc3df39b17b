/*
 * Binds CollectDbHelper to WifiItem2 and opens the database at the path that
 * ResponseParser.getDbFilePath gives for the context.
 */
package com.melvarex.x.collect.db;

import android.content.Context;

import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.location.collect.util.ResponseParser;

public class WifiItemDbHelper extends CollectDbHelper<WifiItem2> {
    public WifiItemDbHelper(Context context, int dbVersion) {
        super(context, dbVersion, ResponseParser.getDbFilePath(context));
    }
}
