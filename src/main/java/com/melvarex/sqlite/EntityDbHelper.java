/*
 * Maps entity class T, the type argument the concrete subclass gives EntityDbHelper, onto one
 * SQLite table through reflection, and offers insert, update, delete, count and query operations
 * over it. The table name comes from a non-empty @Table name or the entity's simple class name,
 * and column names come from a non-empty @Column name or the field name. Writes build SQL text
 * with escaped values, while reads create an entity per row and fill its fields by the codes from
 * getTypeId. Each operation opens the database, runs in its own transaction where it writes, and
 * closes it again, so every later open passes through onOpen and re-runs the table creation. All
 * public operations synchronize on the helper instance, so two helpers on the same file do not
 * lock each other out.
 */
package com.melvarex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 实现{@link com.melvarex.sqlite.Dao Dao<T>}的基类， 提供基本的一些数据库操作
 */
@SuppressWarnings("unchecked")
public abstract class EntityDbHelper<T> extends SQLiteOpenHelper implements Dao<T>, DbTypeMapper {

    /**
     * Default file name used by the two-argument constructor; every helper built that way shares
     * this one file, each with its own table.
     */
    public static final String DB_PATH = "shuweidb.db";

    /**
     * Primary key column name, and also the exact entity field name getIdField looks up, so the
     * entity must declare a field literally named _id.
     */
    public static final String ID_COLUMN = "_id";
    private final Context context;

    private static final int MAX_NAME_LENGTH = 255;

    private String getTableName() {
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Table table = entityClass.getAnnotation(Table.class);
        if (table != null) {
            String tn = table.name();
            if (tn != null && !"".equals(tn)) {
                return tn;
            }
            return entityClass.getSimpleName();
        }
        return entityClass.getSimpleName();
    }

    /**
     * Same generic resolution as getTableName; the query methods use this class to create one
     * entity per result row.
     */
    protected final Class<T> getEntityClass() {
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];

        return entityClass;
    }

    public EntityDbHelper(Context ctx, int version) {
        this(ctx, version, DB_PATH);
    }

    /**
     * 实体表继承此构造方法
     * 
     * @param ctx
     *            上下文
     * @param name
     *            数据库文件名
     * @param version
     *            数据库版本
     */
    public EntityDbHelper(Context ctx, int version, String name) {
        // Null cursor factory and null error handler leave SQLiteOpenHelper on its default cursor
        // creation and default corruption handling.
        this(ctx, name, null, version, null);

    }

    /**
     * 实体表继承此构造方法
     * 
     * @param context
     *            上下文
     * @param name
     *            数据库文件名
     * @param version
     *            数据库版本
     */

    private EntityDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);

        this.context = context;

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * Left empty, so raising the version changes no schema; because creation uses CREATE TABLE IF
     * NOT EXISTS, fields added to an entity later do not add columns to a table that already
     * exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Left empty because the table is created in onOpen instead, which runs on every open, not
     * only when the file is first made.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Runs on every writable open; since each operation closes the database afterwards,
            // this fires again on the next call and relies on IF NOT EXISTS to do nothing once the
            // table exists.
            createTable(db);
        }
    }

    protected final synchronized void createTable(SQLiteDatabase db) {
        db.execSQL(buildCreateTableSql());
    }

    private String buildCreateTableSql() {
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Field idField = getIdField(entityClass);

        if (idField == null) {
            // 没有id字段也不符合常理
            throw new RuntimeException("没有id字段，请设置id字段！");
        }

        // The _id field must carry @Id; the next branch dereferences it without a check.
        Id id = idField.getAnnotation(Id.class);

        StringBuilder result = new StringBuilder();
        String tableName = getTableName();
        if (TextUtils.isEmpty(tableName)) {
            throw new RuntimeException("请在getTableName方法中返回一个有效的表名!");
        }

        result.append("CREATE TABLE IF NOT EXISTS " + tableName + "(");
        if (id.autoIncrement()) {
            result.append(ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        } else {
            result.append(ID_COLUMN + " INTEGER PRIMARY KEY,");
        }

        // Foreign key triples of column, referenced table and referenced column are held back,
        // because SQLite requires table constraints after all column definitions.
        List<String[]> foreignKeyList = new ArrayList<String[]>(1);
        String columnName;
        // getFields with false already drops _id and ignored fields, so every column except _id
        // and CreatedTime is declared in field-name order.
        for (Field field : getFields(entityClass, false)) {

            columnName = getColumnName(field);
            // Every entity column is declared TEXT whatever its Java type; readers convert back
            // through typed Cursor getters.
            if (!ID_COLUMN.equals(columnName) && !isIgnoredField(field, columnName)) {
                result.append(columnName).append(" TEXT,");
            }

            // deal with foreign key
            ForeignKey foreignKey = field.getAnnotation(ForeignKey.class);
            if (foreignKey == null) {
                continue;
            }

            String foreignTable = foreignKey.table();
            if (TextUtils.isEmpty(foreignTable)) {
                throw new RuntimeException("Please Offer A Table Name For Creating A Foreign Column!");
            }
            String foreignColumn = foreignKey.column();
            foreignKeyList.add(new String[]{columnName, foreignTable, foreignColumn});

        }

        // Every table gets a CreatedTime column that SQLite fills with the local time at insert,
        // since no write method sets it.
        result.append("CreatedTime TimeStamp NOT NULL DEFAULT (datetime('now','localtime')),");

        // generate foreign constraints
        for (int i = 0; i < foreignKeyList.size(); i++) {
            String[] fks = foreignKeyList.get(i);
            result.append("FOREIGN KEY(").append(fks[0]).append(") REFERENCES ").append(fks[1]).append("(")
                    .append(fks[2]).append("),");
        }
        // Drops the comma after the last item; CreatedTime always adds one, so there is always a
        // trailing comma to remove.
        result.deleteCharAt(result.length() - 1);

        result.append(")");
        return result.toString();
    }

    /**
     * Single mapping from field to column used by table creation, every write and every read, so
     * all of them agree on column names.
     */
    private String getColumnName(Field field) {
        String columnName;
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            String tn = column.name();
            if (tn == null || "".equals(tn)) {
                columnName = field.getName();
            } else {
                columnName = tn;
            }
        } else {
            columnName = field.getName();
        }
        return columnName;
    }

    /**
     * Looks only at fields declared on the given class itself, not on superclasses; when absent it
     * logs and returns null.
     */
    public final Field getIdField(Class<?> entityClass) {
        Field field = null;
        try {
            field = entityClass.getDeclaredField(ID_COLUMN);
        } catch (NoSuchFieldException e) {
            SWLog.d(e,"failed with NoSuchFieldException");
        }
        return field;
    }

    /**
     * Opens a writable database, runs the statement in a transaction, and marks it successful only
     * if execSQL returns. An SQLException, including one from opening, is logged and swallowed, so
     * callers get no signal. The finally block ends the transaction, rolling it back when
     * unmarked, and closes the database.
     */
    protected final synchronized void execSql(String sql) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.d(e,"failed with SQLException");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when insert fails or an
     * SQLException is caught.
     */
    protected final synchronized long insert(String table, ContentValues contentValues) {
        SQLiteDatabase db = null;
        long ret = -1;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ret = db.insert(table, null, contentValues);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.d(e,"failed with SQLException");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }

    /**
     * Returns the number of rows removed, or -1 when an SQLException is caught.
     */
    protected final synchronized long delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        long ret = -1;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ret = db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.d(e,"failed with SQLException");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }

    /**
     * Runs on a database the caller already opened, with no transaction or catch of its own, so an
     * SQLException reaches the caller and lets its transaction roll back; insertAll relies on
     * this.
     */
    protected final synchronized void execSqlOn(SQLiteDatabase db, String sql) throws SQLException {
        db.execSQL(sql);
    }

    protected final synchronized void execBatch(Collection<T> collection, String sql, Object... args) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (T t : collection) {
                db.execSQL(String.format(sql, args));
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.d(e,"failed with SQLException");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Any exception is logged and turned into a null cursor, which every caller tests for; the
     * caller owns and must close a returned cursor.
     */
    protected final synchronized Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            SWLog.d(e,"failed with Exception");
        }
        return cursor;
    }

    private Field[] getFields(Class<T> entityClass, boolean containIdField) {
        Field[] fields = getSortedFields(entityClass);
        if (fields == null) {
            return new Field[0];
        }
        List<Field> fieldList = new ArrayList<Field>();
        Field field;
        for (int i = 0; i < fields.length; i++) {
            field = fields[i];

            if ("_id".equals(field.getName()) && !containIdField) {
                continue;
            }

            Ignore ignore = field.getAnnotation(Ignore.class);
            if (ignore == null && !isIgnoredField(field, field.getName())) {
                fieldList.add(field);
            }
        }
        return fieldList.toArray(new Field[0]);
    }

    /**
     * Sorting by name gives one fixed order, since getDeclaredFields returns fields in no
     * particular order; the readers use this unfiltered list and skip ignored fields themselves.
     */
    protected Field[] getSortedFields(Class<T> entityClass) {
        Field[] fields = entityClass.getDeclaredFields();
        Arrays.sort(fields, new Comparator<Field>() {

            @Override
            public int compare(Field left, Field right) {
                return left.getName().compareTo(right.getName());
            }
        });
        return fields;
    }

    /**
     * Builds an INSERT with every value inlined as an escaped literal and leaves _id out so SQLite
     * assigns it. Example: age=3 and name=null give INSERT INTO Pet(age,name) values('3',''),
     * because a null field is written as an empty string. The statement runs through execSql, so a
     * failure is only logged.
     */
    @Override
    public final synchronized void save(T t) {
        Field[] fields = getFields((Class<T>) t.getClass(), false);
        String sql;
        String tableName = getTableName();
        if (fields == null) {
            return;
        }

        StringBuffer names = new StringBuffer();
        names.append("INSERT INTO " + tableName + "(");
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            String columnName = getColumnName(field);
            names.append(columnName);
            if (i != fields.length - 1) {
                names.append(",");
            }

            field.setAccessible(true);

            try {
                Object obj = field.get(t);
                values.append(DatabaseUtils.sqlEscapeString(obj == null ? "" : obj.toString()));
            } catch (IllegalAccessException e) {
                SWLog.d(e,"failed with IllegalAccessException");
            }

            if (i != fields.length - 1) {
                values.append(",");
            }
        }
        names.append(") values(").append(values.toString()).append(")");
        sql = names.toString();
        execSql(sql);
    }

    @Override
    public final synchronized long insertAndGetId(T t) {

        Field[] fields = getFields((Class<T>) t.getClass(), false);

        if (fields == null)
            return -1;

        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            String columnName = getColumnName(field);
            field.setAccessible(true);
            Object obj;
            try {
                obj = field.get(t);
                contentValues.put(columnName, obj == null ? "" : obj.toString());
            } catch (IllegalAccessException e) {
                SWLog.d(e,"failed with IllegalAccessException");
            }

        }

        return insert(getTableName(), contentValues);

    }

    @Override
    public final synchronized void insertAll(Collection<T> list) throws SQLException {
        // A null or empty collection returns before any database is opened.
        if (list == null || list.size() <= 0) {
            return;
        }
        Iterator<T> iterator = list.iterator();
        Field[] fields = null;
        boolean mFirst = true;
        SQLiteDatabase db = null;
        String tableName = getTableName();
        // The prefix stays in the names buffer between rows; only the text after it is rebuilt for
        // each element.
        String prefix = "INSERT INTO " + tableName + "(";
        StringBuffer names = new StringBuffer();
        StringBuffer values = new StringBuffer();

        names.append(prefix);

        try {
            db = getWritableDatabase();
            // All rows go into one transaction, and nothing here catches an SQLException from
            // execSqlOn, so a single failing row propagates, the finally block ends the
            // transaction unmarked, and every row of the batch is rolled back.
            db.beginTransaction();
            while (iterator.hasNext()) {
                Object obj;
                T t = iterator.next();

                // the field list is taken from the first element only
                if (mFirst) {
                    fields = getFields((Class<T>) t.getClass(), false);
                    mFirst = false;
                }

                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];

                    String columnName = getColumnName(field);
                    names.append(columnName);
                    if (i != fields.length - 1) {
                        names.append(",");
                    }

                    field.setAccessible(true);

                    try {
                        obj = field.get(t);
                        // String.valueOf turns a null field into the text null before escaping, so
                        // such a column stores 'null'.
                        values.append(DatabaseUtils.sqlEscapeString(String.valueOf(obj)));
                    } catch (IllegalAccessException e) {
                        SWLog.d(e,"failed with IllegalAccessException");
                    }

                    if (i != fields.length - 1) {
                        values.append(",");
                    }

                }
                names.append(") values(").append(values.toString()).append(")");
                execSqlOn(db, names.toString());

                values.delete(0, values.length());
                // Truncates back to the prefix length. Example: for table Pet, INSERT INTO Pet( is
                // 16 characters, so names is cut to those 16 before the next element.
                names.delete(prefix.length(), names.length());
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }

    }

    /**
     * 获取字段的类型的常数
     */
    @Override
    public int getTypeId(Class<?> clazz) {
        // Only the primitives int, float, long, byte, double and short and String get codes 0 to
        // 6; boxed types such as Integer, and boolean, char and any other type get -1. The
        // readers' switch statements depend on these exact code values.
        int result = -1;
        if (clazz == int.class) {
            result = 0;
        } else if (clazz == float.class) {
            result = 1;
        } else if (clazz == long.class) {
            result = 2;
        } else if (clazz == byte.class) {
            result = 3;
        } else if (clazz == double.class) {
            result = 4;
        } else if (clazz == short.class) {
            result = 5;
        } else if (clazz == String.class) {
            result = 6;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public final synchronized List<T> queryAll() {
        Class<T> entityClass = getEntityClass();
        String sql = "SELECT * FROM " + getTableName();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            cursor = rawQuery(db, sql, new String[0]);

            if (cursor == null || cursor.getCount() == 0) {
                return Collections.emptyList();
            }

            List<T> models = new ArrayList<>();
            Field[] fields = getSortedFields(entityClass);

            T model;

            while (cursor.moveToNext()) {
                model = null;
                try {
                    // If the entity cannot be created, the rows built so far are discarded and an
                    // empty list is returned.
                    model = entityClass.newInstance();
                } catch (InstantiationException e) {
                    SWLog.d(e,"failed with InstantiationException");
                    if (model == null) {
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    SWLog.d(e,"failed with IllegalAccessException");
                    if (model == null) {
                        return Collections.emptyList();
                    }
                }

                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    field.setAccessible(true);
                    String columnName = getColumnName(field);

                    if (isIgnoredField(field, columnName)) {
                        continue;
                    }

                    int columnIndex = cursor.getColumnIndex(columnName);
                    Class<?> type = field.getType();
                    // Values come back through typed Cursor getters, so SQLite converts the stored
                    // TEXT; for example '3' read with getInt gives 3.
                    int typeId = getTypeId(type);

                    try {
                        switch (typeId) {
                            case 0:
                                field.set(model, cursor.getInt(columnIndex));
                                break;
                            case 1:
                                field.set(model, cursor.getFloat(columnIndex));
                                break;
                            case 2:
                                field.set(model, cursor.getLong(columnIndex));
                                break;
                            case 3:
                                // Bytes are read as int and narrowed, so a stored 300 becomes
                                // (byte) 300, which is 44.
                                field.set(model, (byte) cursor.getInt(columnIndex));
                                break;
                            case 4:
                                field.set(model, cursor.getDouble(columnIndex));
                                break;
                            case 5:
                                field.set(model, cursor.getShort(columnIndex));
                                break;
                            case 6:
                                field.set(model, cursor.getString(columnIndex));
                                break;
                            default:
                                // An unsupported type is thrown as IllegalAccessException and
                                // caught just below, so that field keeps its default value and the
                                // row is still added.
                                throw new IllegalAccessException(type.getSimpleName() + "TYPE_NOT_SUPPORT_YET");
                        }
                    } catch (IllegalAccessException e) {
                        SWLog.d(e,"failed with IllegalAccessException");
                    }
                }
                models.add(model);
            }
            return models;
        } catch (SecurityException e) {
            SWLog.d(e,"failed with SecurityException");
        } catch (IllegalArgumentException e) {
            SWLog.d(e,"failed with IllegalArgumentException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Static fields, the names serialVersionUID and $change, and @Ignore fields never become
     * columns or get filled.
     */
    private boolean isIgnoredField(Field field, String columnName) {
        return Modifier.isStatic(field.getModifiers()) || "serialVersionUID".equals(columnName)
                || "$change".equals(columnName) || field.getAnnotation(Ignore.class) != null;
    }

    @Override
    public final synchronized void update(T t) {
        Class<T> entityClass = (Class<T>) t.getClass();
        String tableName = getTableName();
        Field[] fields = getFields(entityClass, true);

        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE " + tableName + " SET ");
        StringBuffer sets = new StringBuffer();
        long id = 0;
        for (int i = 0; i < fields.length; i++) {

            try {
                Field field = fields[i];
                field.setAccessible(true);

                String columnName = getColumnName(field);
                Object obj;
                if (ID_COLUMN.equals(columnName)) {
                    // getLong works only when _id is a primitive integral field; on a boxed Long
                    // it throws IllegalArgumentException, which this method does not catch.
                    id = field.getLong(t);
                    obj = id;
                } else {
                    obj = field.get(t);
                }
                sets.append(columnName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(obj)));
                if (i < fields.length - 1) {
                    sets.append(",");
                }
            } catch (IllegalAccessException e) {
                SWLog.d(e,"failed with IllegalAccessException");
            }

        }

        sql.append(sets.toString());
        sql.append(" WHERE ");

        sql.append(ID_COLUMN + "=" + id);
        execSql(sql.toString());

    }

    @Override
    public final synchronized List<T> queryWhere(String s) {
        Class<T> entityClass = getEntityClass();
        return null;
    }

    @Override
    public final synchronized List<T> queryLimit(String selection, int offset) {
        Class<T> entityClass = getEntityClass();
        return null;
    }

    @Override
    public final synchronized T queryById(Object id) {
        Class<T> entityClass = getEntityClass();
        return null;
    }

    @Override
    public final synchronized int deleteWhere(String column, String selection, String[] selectionArgs) {
        StringBuffer sb = new StringBuffer("SELECT DISTINCT ");
        sb.append(column);
        sb.append(" FROM ");
        sb.append(getTableName());
        sb.append(" WHERE ");
        sb.append(selection);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = rawQuery(db, sb.toString(), selectionArgs);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    @Override
    public final synchronized List<T> query(boolean whereFlag, String selection, String[] selectionArgs,
            boolean orderFlag, Boolean ascFlag, String orderBy, boolean limitFlag, int limit) {
        Class<T> entityClass = getEntityClass();
        String sql = "SELECT * FROM " + getTableName();

        StringBuffer param = new StringBuffer();
        param.append(sql);

        if (whereFlag) {
            param.append(" WHERE ").append(selection);
        }

        if (orderFlag && ascFlag != null) {

            param.append(" ORDER BY " + orderBy);
            if (ascFlag) {
                param.append(" ASC");
            } else {
                param.append(" DESC");
            }

        }

        if (limitFlag) {
            param.append(" LIMIT ").append(limit);
        }

        sql = param.toString();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            cursor = rawQuery(db, sql, whereFlag && selectionArgs != null ? selectionArgs : new String[0]);

            if (cursor == null || cursor.getCount() == 0) {
                return Collections.emptyList();
            }

            // The limit only picks the initial capacity of 100 or 1; the list still grows to hold
            // every row returned.
            List<T> models = new ArrayList<>(limit > 1 ? 100 : 1);
            Field[] fields = getSortedFields(entityClass);

            T model;

            while (cursor.moveToNext()) {
                model = null;
                try {
                    model = entityClass.newInstance();
                } catch (InstantiationException e) {
                    SWLog.d(e,"failed with InstantiationException");
                    if (model == null) {
                        cursor.close();
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    SWLog.d(e,"failed with IllegalAccessException");
                    if (model == null) {
                        cursor.close();
                        return Collections.emptyList();
                    }
                }

                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    field.setAccessible(true);
                    String columnName = getColumnName(field);

                    if (isIgnoredField(field, columnName)) {
                        continue;
                    }

                    int columnIndex = cursor.getColumnIndex(columnName);
                    // Fields with no matching result column keep their default values, which
                    // matters when a query selects only some columns.
                    if (columnIndex == -1) // 列不存在
                        continue;

                    Class<?> fieldType = field.getType();
                    int fieldTypeId = getTypeId(fieldType);

                    try {
                        switch (fieldTypeId) {
                            case 0:
                                field.set(model, cursor.getInt(columnIndex));
                                break;
                            case 1:
                                field.set(model, cursor.getFloat(columnIndex));
                                break;
                            case 2:
                                field.set(model, cursor.getLong(columnIndex));
                                break;
                            case 3:
                                field.set(model, (byte) cursor.getInt(columnIndex));
                                break;
                            case 4:
                                field.set(model, cursor.getDouble(columnIndex));
                                break;
                            case 5:
                                field.set(model, cursor.getShort(columnIndex));
                                break;
                            case 6:
                                field.set(model, cursor.getString(columnIndex));
                                break;
                            default:
                                // Unsupported field types are skipped quietly here and keep their
                                // default values.
                                break;
                        }
                    } catch (IllegalAccessException e) {
                        SWLog.d(e,"failed with IllegalAccessException");
                    }
                }
                models.add(model);
            }
            return models;
        } catch (SecurityException e) {
            SWLog.d(e,"failed with SecurityException");
        } catch (IllegalArgumentException e) {
            SWLog.d(e,"failed with IllegalArgumentException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return Collections.emptyList();
    }

    @Override
    public final synchronized List<T> queryDetailed(String distinct, String[] groupBy, boolean whereFlag,
            String selection, String[] selectionArgs, boolean orderFlag, Boolean ascFlag, String orderBy,
            boolean limitFlag, int limit) {
        Class<T> entityClass = getEntityClass();

        if (distinct == null) {
            throw new IllegalArgumentException("distinctColumnNames cannot be NULL");
        }

        StringBuffer group = new StringBuffer();

        if (groupBy != null) {
            String column;
            for (int i = 0; i < groupBy.length; i++) {
                column = groupBy[i];
                group.append(",").append(column);
            }
        }
        String sql = String.format("SELECT DISTINCT %s%s FROM %s", distinct, group.toString(), getTableName());

        // The same buffer is cleared and reused to hold the full statement before the optional
        // clauses are added.
        group.delete(0, group.length());
        group.append(sql);

        if (whereFlag) {
            group.append(" WHERE ").append(selection);
        }

        if (orderFlag && ascFlag != null) {

            group.append(" ORDER BY " + orderBy);
            if (ascFlag) {
                group.append(" ASC");
            } else {
                group.append(" DESC");
            }

        }

        if (limitFlag) {
            group.append(" LIMIT ").append(limit);
        }

        sql = group.toString();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            cursor = rawQuery(db, sql, whereFlag && selectionArgs != null ? selectionArgs : new String[0]);

            if (cursor == null || cursor.getCount() == 0) {
                return Collections.emptyList();
            }

            // Each entity gets only the selected columns; its other fields are skipped by the
            // missing-column check and keep their defaults.
            List<T> models = new ArrayList<>(limit > 1 ? 100 : 1);
            Field[] fields = getSortedFields(entityClass);

            T model;

            while (cursor.moveToNext()) {
                model = null;
                try {
                    model = entityClass.newInstance();
                } catch (InstantiationException e) {
                    SWLog.d(e,"failed with InstantiationException");
                    if (model == null) {
                        cursor.close();
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    SWLog.d(e,"failed with IllegalAccessException");
                    if (model == null) {
                        cursor.close();
                        return Collections.emptyList();
                    }
                }

                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    field.setAccessible(true);
                    String columnName = getColumnName(field);

                    if (isIgnoredField(field, columnName)) {
                        continue;
                    }

                    int columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex == -1) // 列不存在
                        continue;

                    Class<?> fieldType = field.getType();
                    int fieldTypeId = getTypeId(fieldType);

                    try {
                        switch (fieldTypeId) {
                            case 0:
                                field.set(model, cursor.getInt(columnIndex));
                                break;
                            case 1:
                                field.set(model, cursor.getFloat(columnIndex));
                                break;
                            case 2:
                                field.set(model, cursor.getLong(columnIndex));
                                break;
                            case 3:
                                field.set(model, (byte) cursor.getInt(columnIndex));
                                break;
                            case 4:
                                field.set(model, cursor.getDouble(columnIndex));
                                break;
                            case 5:
                                field.set(model, cursor.getShort(columnIndex));
                                break;
                            case 6:
                                field.set(model, cursor.getString(columnIndex));
                                break;
                            default:
                                break;
                        }
                    } catch (IllegalAccessException e) {
                        SWLog.d(e,"failed with IllegalAccessException");
                    }
                }
                models.add(model);
            }
            return models;
        } catch (SecurityException e) {
            SWLog.d(e,"failed with SecurityException");
        } catch (IllegalArgumentException e) {
            SWLog.d(e,"failed with IllegalArgumentException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Removes the row whose _id equals the entity's _id field.
     */
    @Override
    public final synchronized void delete(T t) {
        // Reads _id by reflection and passes it down deleteById, deleteWhereEquals and execSql, so
        // a failure along that chain is only logged.
        try {
            Field field = getIdField(t.getClass());
            field.setAccessible(true);
            deleteById(field.get(t));
        } catch (IllegalAccessException e) {
            SWLog.d(e,"failed with IllegalAccessException");
        }
    }

    /**
     * Removes every row whose _id equals id, through deleteWhereEquals.
     */
    @Override
    public final synchronized void deleteById(Object id) {
        deleteWhereEquals(ID_COLUMN, id);
    }

    @Override
    public final synchronized long countById(Object id) {
        String where = ID_COLUMN + "=?";
        String[] whereArgs = new String[]{id.toString()};
        return delete(getTableName(), where, whereArgs);
    }

    /**
     * Issues DELETE FROM table WHERE column='value'. The value is escaped but the column name is
     * inserted as given.
     */
    @Override
    public final synchronized void deleteWhereEquals(String column, Object value) {
        // Example: column _id and value 5 give DELETE FROM Pet WHERE _id='5'; a null value becomes
        // the text 'null'.
        String tableName = getTableName();
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("DELETE FROM ").append(tableName).append(" WHERE ").append(column).append("=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        execSql(sBuffer.toString());
    }

    @Override
    public final synchronized void deleteWhereAllEquals(String[] columns, Object[] values) {
        if (columns == null || values == null || columns.length <= 0 || columns.length != values.length) {
            return;
        }
        String tableName = getTableName();
        StringBuffer buffer = new StringBuffer();
        buffer.append("DELETE FROM ").append(tableName).append(" WHERE ");
        buffer.append(columns[0]).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(values[0])));

        String column;
        Object value;
        for (int i = 1; i < columns.length; i++) {
            column = columns[i];
            value = values[i];

            buffer.append(" AND ").append(column).append("=")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));

        }
        execSql(buffer.toString());
    }

    @Override
    public final synchronized void deleteAll() {
        String tableName = getTableName();
        StringBuffer buffer = new StringBuffer();
        buffer.append("DELETE FROM ").append(tableName);
        execSql(buffer.toString());
    }

    @Override
    public final synchronized int countAll() {
        return deleteWhereArgs(null, null);
    }

    @Override
    public synchronized int deleteWhereArgs(String whereClause, String[] whereArgs) {
        int result = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            if (db == null) {
                return 0;
            }
            StringBuilder stringBuilder = new StringBuilder("SELECT COUNT(*) FROM ");
            stringBuilder.append(getTableName());
            if (whereClause != null && !"".equals(whereClause)) {
                stringBuilder.append(" WHERE ");
                stringBuilder.append(whereClause);
            }

            cursor = db.rawQuery(stringBuilder.toString(), whereArgs == null ? new String[0] : whereArgs);
            // COUNT(*) always yields exactly one row, so one move puts the cursor on the result;
            // the column is then found under its expression name COUNT(*).
            cursor.moveToNext();
            int cursorIndex = cursor.getColumnIndex("COUNT(*)");

            return cursor == null ? 0 : cursor.getInt(cursorIndex);
        } catch (Exception e) {
            SWLog.d(e,"failed with Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

}
