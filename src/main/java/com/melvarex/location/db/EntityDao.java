/*
 * Declares the entity operations over one type T as an interface with no shared state: single and
 * bulk inserts, an update, lookups by id or raw where-clause text, ordered or limited and distinct
 * queries, counts, and deletes by id, column equality or clause. Its implementer decides how rows
 * map to T.
 */
package com.melvarex.location.db;

import android.database.SQLException;

import java.util.Collection;
import java.util.List;

/**
 * The entity operations of {@link BaseDao}: its names for what
 * {@code com.melvarex.sqlite.Dao} declares for EntityDbHelper.
 */
public interface EntityDao<T> {
    void insert(T obj);

    long insertAndGetId(T obj);

    /**
     * The declared android.database.SQLException is unchecked, so callers are not forced to catch
     * it.
     */
    void insertAll(Collection<T> list) throws SQLException;

    int getFieldTypeCode(Class<?> fieldType);

    List<T> queryAll();

    void update(T obj);

    List<T> queryList(String where);

    List<T> queryListWithLimit(String where, int limit);

    T findById(Object value);

    int queryDistinctCount(String columnName, String where, String[] whereArgs);

    /**
     * Each boolean flag states whether the matching where, order or limit argument that follows it
     * is supplied.
     */
    List<T> queryAllByOrderOrLimit(boolean hasWhere, String where, String[] whereArgs, boolean hasOrderField, Boolean isAscOrder, String orderField, boolean hasLimitField, int limit);

    List<T> queryDistinctAllByOrderOrLimit(String distinctColumnNames, String[] selectionColumnNames, boolean hasWhere, String where, String[] whereArgs, boolean hasOrderField, Boolean isAscOrder, String orderField, boolean hasLimitField, int limit);

    void deleteById(Object value);

    long deleteRowById(Object value);

    void deleteWhereEquals(String whereColumn, Object value);

    void deleteWhereAllEquals(String[] whereColumns, Object[] values);

    void deleteWhere(boolean hasWhere, String where);

    void clearTable();
}
