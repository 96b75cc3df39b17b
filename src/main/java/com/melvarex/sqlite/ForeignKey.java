package com.melvarex.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a column a foreign key to the given table's column. Read by both ORMs,
 * {@link EntityDbHelper} and {@code com.melvarex.location.db.BaseDao}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ForeignKey {
    String table();

    String column() default "_id";
}
