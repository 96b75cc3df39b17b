package com.melvarex.x.log;

import android.util.Log;

/**
 * Prints the SDK's log lines to the Android log; lines without a tag go under {@link #TAG}.
 */
public class AndroidLogPrinter extends SWLog.Tree {
    public static final String TAG = "SWLog";

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String text = t == null ? message : message + '\n' + Log.getStackTraceString(t);
        Log.println(priority, tag == null ? TAG : tag, text);
    }
}
