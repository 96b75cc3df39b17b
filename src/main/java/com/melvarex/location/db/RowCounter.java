package com.melvarex.location.db;

/**
 * Row counts of {@link BaseDao}'s table, as EntityDbHelper's countAll and deleteWhereArgs give
 * them.
 */
public interface RowCounter {
    int count();

    int countWhere(String whereClause, String[] whereArgs);
}
