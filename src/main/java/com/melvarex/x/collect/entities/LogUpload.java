package com.melvarex.x.collect.entities;

import com.melvarex.sqlite.Id;

/**
 * The day's log-upload count and the time it was last raised; LogUploader keeps one such row.
 */
public class LogUpload {
    @Id(autoIncrement = true)
    private long _id;
    private long time;
    private int count;

    public LogUpload() {
    }

    public LogUpload(long time, int count) {
        this.time = time;
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }
}
