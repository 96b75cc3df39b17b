/*
 * Maps a class to an int type id, alongside named int constants running from UNKNOWN at -1 to
 * DELETED at 6.
 */
package com.melvarex.sqlite;

public interface DbTypeMapper {
    public static final int BATCH = 2;
    public static final int CACHED = 4;
    public static final int DELETED = 6;
    public static final int DIRTY = 5;
    public static final int NORMAL = 0;
    public static final int PAGED = 3;
    public static final int SINGLE = 1;
    public static final int UNKNOWN = -1;

    int getTypeId(Class<?> cls);
}
