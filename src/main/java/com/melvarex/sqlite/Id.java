package com.melvarex.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the _id primary key field. Read by both ORMs, {@link EntityDbHelper} and
 * {@code com.melvarex.location.db.BaseDao}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    boolean autoIncrement() default false;
}
