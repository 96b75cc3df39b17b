/*
 * Package-private contract for saving, querying, counting and deleting entities of one type in an
 * Android SQLite database. Rows can be addressed by id, by a where clause with arguments, by
 * column-value pairs, or as a whole table.
 */
package com.melvarex.sqlite;

import android.database.SQLException;

import java.util.Collection;
import java.util.List;

interface Dao<T> {
    void delete(T t);

    int deleteWhere(String table, String whereClause, String[] whereArgs);

    void save(T t);

    long insertAndGetId(T t);

    void insertAll(Collection<T> collection) throws SQLException;

    /**
     * ascending is a boxed Boolean, so null can be passed as well as true or false. The flags
     * distinct, grouped and limited sit beside the values they govern.
     */
    List<T> query(boolean distinct, String selection, String[] selectionArgs, boolean grouped, Boolean ascending, String orderBy, boolean limited, int limit);

    List<T> queryAll();

    T queryById(Object id);

    List<T> queryDetailed(String table, String[] columns, boolean distinct, String selection, String[] selectionArgs, boolean grouped, Boolean ascending, String orderBy, boolean limited, int limit);

    List<T> queryLimit(String selection, int limit);

    List<T> queryWhere(String selection);

    void update(T t);

    int countAll();

    long countById(Object id);

    void deleteAll();

    void deleteById(Object id);

    int deleteWhereArgs(String whereClause, String[] whereArgs);

    void deleteWhereEquals(String column, Object value);

    void deleteWhereAllEquals(String[] columns, Object[] values);
}
