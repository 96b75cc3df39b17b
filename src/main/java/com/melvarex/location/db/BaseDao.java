/*
 * Maps one entity class onto one SQLite table by reflection. The table name comes from @Table or
 * the entity's simple class name, and the columns come from the entity's own declared fields
 * sorted by name, leaving out static, @Ignore, serialVersionUID and $change fields. The table is
 * created in onOpen, on every writable open, with CREATE TABLE IF NOT EXISTS. Writes build escaped
 * SQL text or ContentValues and run in a transaction on a writable database opened for that call
 * and closed afterwards. Reads build SELECT text and copy each cursor row into a new instance by
 * field type code. Most failures are logged and become -1, 0, null or an empty list instead of
 * being thrown.
 */
package com.melvarex.location.db;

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
import com.melvarex.sqlite.Column;
import com.melvarex.sqlite.ForeignKey;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;
import com.melvarex.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reflection-based DAO for one entity type. The entity class comes from the generic superclass, so
 * a concrete DAO must extend BaseDao with a concrete type argument directly; otherwise the
 * ParameterizedType cast fails.
 */
public abstract class BaseDao<T> extends SQLiteOpenHelper implements EntityDao<T>, RowCounter {
    /**
     * id字段暗示属性名
     */
    public static final String ID_COLUMN = "_id";
    private final Context context;
    private static final int MAX_LENGTH = 255;

    public BaseDao(Context ctx, int version) {
        // Every DAO built through this constructor shares the file "shuweidb.db". Each DAO adds
        // its own table to that file when it opens.
        this(ctx, version, DB_PATH);
    }

    public static final String DB_PATH = "shuweidb.db";

    /**
     * Lets a DAO choose its own database file; DAOs that pass the same name share one file, and
     * each adds its own table to it on a writable open.
     */
    public BaseDao(Context ctx, int version, String dbName) {
        this(ctx, dbName, null, version, null);
    }

    /**
     * A null cursor factory and a null error handler make SQLiteOpenHelper use its default cursors
     * and its default corruption handling.
     */
    private BaseDao(Context ctx, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version,
                    DatabaseErrorHandler handler) {
        super(ctx, dbName, cursorFactory, version, handler);
        context = ctx;
    }

    private String getTableName() {
        Class<T> clazz = (Class<T>) ((ParameterizedType) this.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        Table tableClass = clazz.getAnnotation(Table.class);
        if (tableClass != null) {
            String name = tableClass.name();
            if (name == null || "".equals(name)) {
                return clazz.getSimpleName();
            }
            return name;
        }
        return clazz.getSimpleName();
    }

    /**
     * Used by the query methods to create one object per row, so the entity needs a no-argument
     * constructor that newInstance can call.
     */
    protected final Class<T> getEntityClass() {
        return (Class<T>) ((ParameterizedType) this.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Foreign key enforcement is not set here; onOpen turns it on after the database is opened.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * Raising the version reaches this method and changes no schema; because createTable uses IF
     * NOT EXISTS, a table that already exists keeps its columns, so a field added to the entity
     * later has no column in that table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Tables are created in onOpen instead, so creation also runs for a database file that already
     * exists, which lets several DAOs add their tables to one shared file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // SQLite keeps foreign_keys per connection and off by default, so it is set on each
            // writable open before the table with its FOREIGN KEY clauses is used.
            db.execSQL("PRAGMA foreign_keys=ON;");
            createTable(db);
        }
    }

    /**
     * Runs on every writable open; IF NOT EXISTS leaves an existing table and its rows untouched
     * on later runs.
     */
    protected final synchronized void createTable(SQLiteDatabase db) {
        String sql = buildCreateTableSql();
        db.execSQL(sql);
    }

    /**
     * Builds the CREATE statement. Every column except _id is TEXT, whatever its Java type. For an
     * entity with fields _id (autoIncrement), name and age, the result is "CREATE TABLE IF NOT
     * EXISTS Foo(_id INTEGER PRIMARY KEY AUTOINCREMENT,age TEXT,name TEXT,CreatedTime TimeStamp
     * NOT NULL DEFAULT (datetime('now','localtime')))".
     */
    private String buildCreateTableSql() {
        // Same type-argument lookup as getEntityClass, so the same rule applies: the subclass must
        // extend BaseDao directly with a concrete type.
        Class<T> clazz = (Class<T>) ((ParameterizedType) this.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];

        // The entity must declare a field literally named _id on its own class; inherited fields
        // are not found. The field must also carry @Id, because its annotation is read without a
        // check.
        Field fieldId = getIdField(clazz);
        if (fieldId == null) {
            throw new RuntimeException("没有id字段，请设置id字段！");
        }
        Id id = fieldId.getAnnotation(Id.class);

        StringBuilder sql = new StringBuilder();
        String tableName = getTableName();

        if (TextUtils.isEmpty(tableName)) {
            throw new RuntimeException("请在getTableName方法中返回一个有效的表名!");
        }
        // Table and column names are pasted in unquoted, so each must be a valid SQLite identifier
        // and not a reserved word.
        sql.append("CREATE TABLE IF NOT EXISTS " + tableName + "(");

        // With AUTOINCREMENT SQLite never reuses the id of a deleted row; a plain INTEGER PRIMARY
        // KEY may hand out the highest id again after that row is deleted.
        if (id.autoIncrement()) {
            sql.append(ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        } else {
            sql.append(ID_COLUMN + " INTEGER PRIMARY KEY,");
        }

        // Each entry holds the local column, the referenced table and the referenced column. The
        // entries are gathered while the columns are written and appended after every column,
        // because SQLite requires table constraints to follow the column definitions.
        List<String[]> listForeignKey = new ArrayList<String[]>(1);
        // Passing false drops the field named _id, so _id appears only once, through the
        // primary-key text written above.
        Field[] fields = getColumnFields(clazz, false);
        for (Field column : fields) {
            String columnName = getColumnName(column);
            // This also skips a field whose @Column name is _id, which getColumnFields does not
            // catch because that method tests the Java field name.
            if (!"_id".equals(columnName) && !isIgnoredField(column, columnName)) {
                sql.append(columnName).append(" TEXT,");
            }
            //解析外键
            ForeignKey key = column.getAnnotation(ForeignKey.class);
            if (key != null) {
                String table = key.table();
                if (TextUtils.isEmpty(table)) {
                    throw new RuntimeException("Please Offer A Table Name For Creating A Foreign Column!");
                }
                String foreignPrimaryKey = key.column();
                listForeignKey.add(new String[]{columnName, table, foreignPrimaryKey});
            }
        }
        // Every table gets a CreatedTime column that SQLite fills with local time on insert. It is
        // never written by the insert methods, and it is only read back if the entity declares a
        // field with that column name.
        sql.append("CreatedTime TimeStamp NOT NULL DEFAULT (datetime('now','localtime')),");

        //创建外键
        for (int i = 0; i < listForeignKey.size(); i++) {
            String[] foreignInfo = listForeignKey.get(i);
            // Example: a field cityId annotated with table City and column _id adds FOREIGN
            // KEY(cityId) REFERENCES City(_id), and the trailing comma is trimmed below.
            sql.append("FOREIGN KEY(").append(foreignInfo[0])
                    .append(") REFERENCES ").append(foreignInfo[1])
                    .append("(").append(foreignInfo[2]).append("),");
        }
        //去掉最后一个逗号
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        return sql.toString();
    }

    private String getColumnName(Field field) {
        Column columnAnnotation = field.getAnnotation(Column.class);
        if (columnAnnotation != null) {
            String name = columnAnnotation.name();
            if (name == null || "".equals(name)) {
                return field.getName();
            } else {
                return name;
            }
        } else {
            return field.getName();
        }
    }

    /**
     * Looks up the exact name _id among the fields declared on clazz itself. A miss is logged and
     * returns null, which buildCreateTableSql turns into a RuntimeException.
     */
    public final Field getIdField(Class clazz) {
        Field idField = null;
        try {
            idField = clazz.getDeclaredField(ID_COLUMN);
        } catch (NoSuchFieldException e) {
            SWLog.tag("e").w(e, "getFieldId fail");
        }
        return idField;
    }

    /**
     * 在事务开启的状态下执行单条insert, update, delete sql
     */
    protected final synchronized void execSqlInTransaction(String sql) {
        // Opens a writable database for this single statement and closes it in finally. An
        // SQLException is logged, and because setTransactionSuccessful was not reached,
        // endTransaction rolls the statement back, so callers such as insert, update and the
        // delete methods get no sign of failure.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.tag("e").w(e, "execSQLInternalWithTransaction fail");
        } finally {
            if (db != null) {
                // endTransaction has to come before close; it commits only if
                // setTransactionSuccessful ran.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 在事务开启的状态下执行单条insert
     */
    protected final synchronized long insertInTransaction(String tableName, ContentValues values) {
        // Follows the same open, transaction and close steps as execSqlInTransaction, but
        // SQLiteDatabase.insert binds the ContentValues, so the values need no escaping, and the
        // new row id is returned.
        SQLiteDatabase db = null;
        // Stays -1 if an SQLException is caught. SQLiteDatabase.insert itself also returns -1 when
        // the row is not inserted.
        long id = -1L;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            id = db.insert(tableName, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.tag("e").w(e, "internalInsertWithTransaction fail");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return id;
    }

    /**
     * 在事务开启的状态下执行单条delete
     */
    protected final synchronized long deleteInTransaction(String tableName, String whereClause, String[] whereArgs) {
        // The where arguments are bound to the ? placeholders in whereClause, so their text is
        // never parsed as SQL.
        SQLiteDatabase db = null;
        // On success this holds the number of rows deleted; it stays -1 if an SQLException is
        // caught.
        long returnValue = -1;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            returnValue = db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            SWLog.tag("e").w(e, "internalDeleteWithTransaction fail");
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return returnValue;
    }

    /**
     * Works on a database and transaction that the caller owns. It neither opens, closes nor
     * catches anything, so an SQLException reaches the caller, which is how insertAll aborts its
     * whole batch.
     */
    protected final synchronized void execSql(SQLiteDatabase db, String sql) throws SQLException {
        db.execSQL(sql);
    }

    /**
     * String.format fills the format specifiers in sql from params, and the statement runs once
     * per element of items, all in one transaction. An empty collection runs nothing, and a failed
     * statement rolls back all the statements run before it.
     */
    protected final synchronized void execSqlBatch(Collection<T> items, String sql,
                                                   Object... params) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (T item : items) {
                db.execSQL(String.format(sql, params));
            }
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            SWLog.tag("e").w(e, null);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns null instead of throwing, so every caller must check the cursor for null.
     */
    protected final synchronized Cursor rawQueryInternal(SQLiteDatabase db, String sql, String[] selectionArgs
    ) {
        // Catches every Exception, including an unknown table, logs it and returns null. The
        // caller keeps ownership of db and must close the returned cursor.
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "rawQueryInternal fail");
        }
        return null;
    }

    /**
     * Picks the columns for create and for every write: the sorted declared fields minus _id
     * (unless isUpdate) and minus ignored ones. For fields name, age and _id, the result is age,
     * name on insert and _id, age, name on update.
     */
    private Field[] getColumnFields(Class<T> clazz, boolean isUpdate) {
        Field[] allFields = getSortedDeclaredFields(clazz);
        if (allFields == null) {
            return new Field[0];
        }

        List<Field> fields = new ArrayList<Field>();
        for (int i = 0; i < allFields.length; i++) {
            Field field = allFields[i];
            if ("_id".equals(field.getName()) && !isUpdate) {
                continue;
            }
            if (field.getAnnotation(Ignore.class) != null) {
                continue;
            }
            if (isIgnoredField(field, field.getName())) {
                continue;
            }
            fields.add(field);
        }

        return fields.toArray(new Field[0]);
    }

    /**
     * 获取 clazz 声明的字段，按字段名升序排序
     */
    protected Field[] getSortedDeclaredFields(Class<T> clazz) {
        // getDeclaredFields returns fields in no set order, so sorting fixes the column order
        // across runs. Only fields of the class itself are returned, so fields inherited from an
        // entity's superclass are never mapped. The method is protected and not final, so a
        // subclass can change this order.
        Field[] allFields = clazz.getDeclaredFields();
        Arrays.sort(allFields, new Comparator<Field>() {
            @Override
            public int compare(Field e1, Field e2) {
                // String.compareTo compares UTF-16 code units, so uppercase names sort before '_'
                // and '_' sorts before lowercase: Age, name and _id sort to Age, _id, name.
                return e1.getName().compareTo(e2.getName());
            }
        });
        return allFields;
    }

    /**
     * Builds a literal INSERT over every mapped column except _id, so SQLite assigns the id. Each
     * value goes through toString and sqlEscapeString, so every column is stored as quoted text,
     * and a null field is stored as an empty string.
     */
    @Override
    public final synchronized void insert(T obj) {
        Field[] allFields = getColumnFields((Class<T>) obj.getClass(), false);
        String tableName = getTableName();
        if (allFields == null) {
            return;
        }
        StringBuffer insertSql = new StringBuffer();
        insertSql.append("INSERT INTO " + tableName + "(");
        StringBuffer valueBuffer = new StringBuffer();
        for (int i = 0; i < allFields.length; i++) {
            Field field = allFields[i];
            insertSql.append(getColumnName(field));
            if (i != allFields.length - 1) {
                insertSql.append(",");
            }
            // Private entity fields can only be read after setAccessible(true).
            field.setAccessible(true);
            try {
                Object value = field.get(obj);
                // sqlEscapeString wraps the text in single quotes and doubles any quote inside it,
                // so O'Brien becomes 'O''Brien'.
                valueBuffer.append(DatabaseUtils.sqlEscapeString(value == null ? "" : value.toString()));
            } catch (IllegalAccessException e) {
                SWLog.tag("e").w(e, "save fail");
            }

            if (i != allFields.length - 1) {
                valueBuffer.append(",");
            }
        }
        String valuesSql = valueBuffer.toString();
        insertSql.append(") values(").append(valuesSql).append(")");
        // Any failure is logged inside execSqlInTransaction; insert returns nothing, so use
        // insertAndGetId when the caller needs to know the outcome.
        execSqlInTransaction(insertSql.toString());
    }

    @Override
    public final synchronized long insertAndGetId(T obj) {
        // Uses the same columns as insert, but puts the values in ContentValues so the insert
        // binds them. It returns the new row id, or -1 when the insert fails or throws.
        Field[] allFields = getColumnFields((Class<T>) obj.getClass(), false);
        if (allFields == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        for (int i = 0; i < allFields.length; i++) {
            Field field = allFields[i];
            String name = getColumnName(field);
            field.setAccessible(true);
            try {
                Object value = field.get(obj);
                // As in insert, a null field becomes "" rather than SQL NULL.
                values.put(name, value == null ? "" : value.toString());
            } catch (IllegalAccessException e) {
                SWLog.tag("e").w(e, "save2 fail");
            }
        }
        return insertInTransaction(getTableName(), values);
    }

    /**
     * Inserts every element in one transaction on one connection. If execSql throws, the
     * SQLException propagates after endTransaction rolls back every row of this call, so the
     * insert is all or nothing. Null or empty input does nothing.
     */
    @Override
    public final synchronized void insertAll(Collection<T> list) throws SQLException {
        if (list != null && list.size() > 0) {
            boolean isFirst = true;
            SQLiteDatabase db = null;
            String tableName = getTableName();
            String userSql = "INSERT INTO " + tableName + "(";
            StringBuffer insertSql = new StringBuffer();
            StringBuffer valueBuffer = new StringBuffer();
            insertSql.append(userSql);
            T t = null;
            Field[] allFields = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                for (T con : list) {
                    t = con;
                    if (isFirst) {
                        isFirst = false;
                        // The columns come from the first element's runtime class and are reused
                        // for every later element, so all elements are read through the same Field
                        // objects.
                        allFields = getColumnFields((Class<T>) t.getClass(), false);
                    }

                    for (int i = 0; i < allFields.length; i++) {
                        Field field = allFields[i];
                        insertSql.append(getColumnName(field));
                        if (i != allFields.length - 1) {
                            insertSql.append(",");
                        }
                        field.setAccessible(true);
                        try {
                            Object value = field.get(t);
                            // Unlike insert, a null field goes through String.valueOf and is
                            // stored as the text "null", not as an empty string.
                            valueBuffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
                        } catch (IllegalAccessException e) {
                            SWLog.tag("e").w(e, "saveAll fail");
                        }

                        if (i != allFields.length - 1) {
                            valueBuffer.append(",");
                        }
                    }
                    String valuesSql = valueBuffer.toString();
                    insertSql.append(") values(").append(valuesSql).append(")");

                    // Runs inside the transaction opened above rather than through
                    // execSqlInTransaction, so one failure rolls back all rows of this call
                    // together.
                    execSql(db, insertSql.toString());
                    // Truncates back to "INSERT INTO table(" so each row builds a fresh column
                    // list and value list.
                    valueBuffer.delete(0, valueBuffer.length());
                    insertSql.delete(userSql.length(), insertSql.length());
                }
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Maps a field type to the code the row mappers switch on. Only int, float, long, byte,
     * double, short and String are recognised; boxed types such as Integer, as well as boolean and
     * char, get -1. The method is not final, but the query switches only handle codes 0 to 6.
     */
    @Override
    public int getFieldTypeCode(Class<?> fieldType) {
        int value = -1;
        if (fieldType == int.class) {
            value = 0;
        } else if (fieldType == float.class) {
            value = 1;
        } else if (fieldType == long.class) {
            value = 2;
        } else if (fieldType == byte.class) {
            value = 3;
        } else if (fieldType == double.class) {
            value = 4;
        } else if (fieldType == short.class) {
            value = 5;
        } else if (fieldType == String.class) {
            value = 6;
        }
        return value;
    }

    /**
     * Reads every row with SELECT * into new instances, matching fields to columns by name.
     * Columns were stored as TEXT, and each value is turned back into the field's type by the
     * cursor getter chosen from the type code.
     */
    @Override
    public final synchronized List<T> queryAll() {
        Class<T> cls = getEntityClass();
        String table = getTableName();
        String sql = "SELECT * FROM " + table;
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // No placeholders are in this SQL, so an empty argument array is passed.
            cur = rawQueryInternal(db, sql, new String[]{});
            // A null cursor, which means the query failed, and zero rows both give an immutable
            // empty list.
            if (cur == null || cur.getCount() == 0) {
                return Collections.emptyList();
            }
            List<T> list = new ArrayList<T>();
            // Unlike the write path, this list still holds _id and the ignored fields;
            // isIgnoredField below drops the ignored ones, so _id is filled from its column.
            Field[] allFields = getSortedDeclaredFields(cls);
            while (cur.moveToNext()) {
                T t = null;
                try {
                    // newInstance needs a no-argument constructor that can be called from here; if
                    // it fails, the row is never filled.
                    t = cls.newInstance();
                } catch (InstantiationException e) {
                    SWLog.tag("e").w(e, "queryAll fail 1");
                    // If one row cannot be instantiated, the whole query returns an empty list
                    // rather than a partial one.
                    if (t == null) {
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    SWLog.tag("e").w(e, "queryAll fail 2");
                    if (t == null) {
                        return Collections.emptyList();
                    }
                }

                for (int i = 0; i < allFields.length; i++) {
                    Field field = allFields[i];
                    field.setAccessible(true);
                    String columnName = getColumnName(field);
                    if (isIgnoredField(field, columnName)) {
                        continue;
                    }
                    int colIndex = cur.getColumnIndex(columnName);
                    Class<?> fieldType = field.getType();
                    int typeCode = getFieldTypeCode(fieldType);
                    try {
                        switch (typeCode) {
                            case 0:
                                field.set(t, cur.getInt(colIndex));
                                break;
                            case 1:
                                field.set(t, cur.getFloat(colIndex));
                                break;
                            case 2:
                                field.set(t, cur.getLong(colIndex));
                                break;
                            case 3:
                                // The cursor has no byte getter, so the int is narrowed: a stored
                                // 300 becomes 44.
                                field.set(t, (byte) cur.getInt(colIndex));
                                break;
                            case 4:
                                field.set(t, cur.getDouble(colIndex));
                                break;
                            case 5:
                                field.set(t, cur.getShort(colIndex));
                                break;
                            case 6:
                                field.set(t, cur.getString(colIndex));
                                break;
                            default:
                                // An unsupported field type is logged, and that field keeps its
                                // default value while the other fields are still filled.
                                throw new IllegalAccessException(fieldType.getSimpleName() + "TYPE_NOT_SUPPORT_YET");
                        }
                    } catch (IllegalAccessException e) {
                        SWLog.tag("e").w(e, "queryAll fail 3");
                    }
                }
                list.add(t);
            }
            return list;
        } catch (SecurityException e) {
            SWLog.tag("e").w(e, "queryAll fail 4");
        } catch (IllegalArgumentException e) {
            SWLog.tag("e").w(e, "queryAll fail 5");
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return Collections.emptyList();
    }


    private boolean isIgnoredField(Field field, String fieldName) {
        // Static fields, serialVersionUID, $change and @Ignore fields never map to columns,
        // whether creating, writing or reading.
        return Modifier.isStatic(field.getModifiers()) || "serialVersionUID".equals(fieldName) || "$change".equals(fieldName)
                || field.getAnnotation(Ignore.class) != null;
    }

    /**
     * Writes every mapped field, _id included, as column='value' text, then limits the change to
     * the row whose _id matches the entity. For _id 3 and name a, this gives UPDATE Foo SET
     * _id='3',name='a' WHERE _id=3.
     */
    @Override
    public final synchronized void update(T obj) {
        Class<T> cls = (Class<T>) obj.getClass();
        String tableName = getTableName();
        Field[] allFields = getColumnFields(cls, true);
        StringBuffer updateSql = new StringBuffer();
        updateSql.append("UPDATE " + tableName + " SET ");
        StringBuffer setSql = new StringBuffer();
        long id = 0;
        for (int i = 0; i < allFields.length; i++) {
            try {
                Field field = allFields[i];
                field.setAccessible(true);
                Object value = null;
                String columnName = getColumnName(field);
                if ("_id".equals(columnName)) {
                    // getLong accepts _id fields of type long, int, short, byte or char through
                    // widening. If no _id field is reached, id stays 0 and the update matches
                    // _id=0.
                    id = field.getLong(obj);
                    value = id;
                } else {
                    value = field.get(obj);
                }
                // A null field is written as the text 'null' here, the same as in insertAll but
                // unlike insert.
                setSql.append(columnName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value)));
                if (i < allFields.length - 1) {
                    setSql.append(",");
                }
            } catch (IllegalAccessException e) {
                SWLog.tag("e").w(e, "update fail");
            }

        }

        String updateData = setSql.toString();
        updateSql.append(updateData);
        updateSql.append(" WHERE ");
        // The id is appended as a plain number taken from getLong, so it needs no escaping.
        updateSql.append(ID_COLUMN + "=" + id);
        execSqlInTransaction(updateSql.toString());
    }

    @Override
    public final synchronized List<T> queryList(String where) {
        Class<T> cls = getEntityClass();
        return null;
    }


    @Override
    public final synchronized List<T> queryListWithLimit(String where, int limit) {
        Class<T> cls = getEntityClass();
        return null;
    }

    @Override
    public final synchronized T findById(Object value) {
        Class<T> cls = getEntityClass();
        return null;
    }

    @Override
    public final synchronized int queryDistinctCount(String columnName, String where, String[] whereArgs) {
        // WHERE is always appended, so where must be non-empty. The result is the number of
        // distinct rows, or 0 when the query fails.
        StringBuffer sb = new StringBuffer("SELECT DISTINCT ");
        sb.append(columnName);
        sb.append(" FROM ");
        sb.append(getTableName());
        sb.append(" WHERE ");
        sb.append(where);

        // The database is opened before the try block, so an exception while opening leaves
        // nothing to close; once open, the finally block closes both the cursor and the database.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = rawQueryInternal(db, sb.toString(),
                whereArgs);

        try {
            // getCount on a DISTINCT query counts distinct values: rows with city a, a, b give 2.
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Builds SELECT * with an optional WHERE, ORDER BY and LIMIT, in the order SQLite requires.
     * For example, a where of age>?, descending order on age and limit 5 give SELECT * FROM Foo
     * WHERE age>? ORDER BY age DESC LIMIT 5.
     */
    @Override
    public final synchronized List<T> queryAllByOrderOrLimit(boolean hasWhere, String where, String[] whereArgs,
                                                             boolean hasOrderField, Boolean isAscOrder, String orderField,
                                                             boolean hasLimitField, int limit) {
        Class<T> cls = getEntityClass();
        String sql = "SELECT * FROM " + getTableName();

        StringBuffer sb = new StringBuffer();
        sb.append(sql);

        if (hasWhere) {
            sb.append(" WHERE ").append(where);
        }

        // ORDER BY is added only when hasOrderField is true and isAscOrder is non-null. where,
        // orderField and limit are pasted into the SQL as given, and only placeholders inside
        // where are bound.
        if (hasOrderField && isAscOrder != null) {
            sb.append(" ORDER BY " + orderField);
            if (isAscOrder) {
                sb.append(" ASC");
            } else {
                sb.append(" DESC");
            }
        }

        // In SQLite a LIMIT of 0 returns no rows, and a negative LIMIT removes the upper bound.
        if (hasLimitField) {
            sb.append(" LIMIT ").append(limit);
        }

        sql = sb.toString();
        Cursor cur = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabase();
            // whereArgs are bound only when hasWhere is true. Otherwise no arguments are passed,
            // so where must contain no "?" in that case.
            cur = rawQueryInternal(db, sql, (hasWhere && whereArgs != null) ? whereArgs
                    : new String[0]);
            if (cur == null || cur.getCount() == 0) {
                return Collections.emptyList();
            }

            // The limit is only a capacity hint here: 1 when the limit is at most 1, else 100.
            List<T> list = new ArrayList<T>(limit <= 1 ? 1 : 100);
            // The fields come from the entity's runtime class, not from the selected columns; the
            // colIndex check below decides which of them get filled.
            Field[] allFields = getSortedDeclaredFields(cls);
            while (cur.moveToNext()) {
                T t = null;
                try {
                    t = cls.newInstance();
                } catch (InstantiationException e) {
                    SWLog.tag("e").w(e, "queryAllByOrderOrLimit fail 1");
                    if (t == null) {
                        // The cursor is closed before the early return; the finally block runs
                        // afterwards and also closes the database.
                        cur.close();
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    SWLog.tag("e").w(e, "queryAllByOrderOrLimit fail 2");
                    if (t == null) {
                        cur.close();
                        return Collections.emptyList();
                    }
                }

                for (int i = 0; i < allFields.length; i++) {
                    Field field = allFields[i];
                    field.setAccessible(true);
                    String columnName = getColumnName(field);
                    if (isIgnoredField(field, columnName)) {
                        continue;
                    }
                    int colIndex = cur.getColumnIndex(columnName);
                    // Fields with no matching column in the result set keep their default value.
                    // Unsupported types match no case and are skipped without a log entry.
                    if (colIndex == -1) {
                        continue;
                    }
                    int typeCode = getFieldTypeCode(field.getType());
                    try {
                        switch (typeCode) {
                            case 0:
                                field.set(t, cur.getInt(colIndex));
                                break;
                            case 1:
                                field.set(t, cur.getFloat(colIndex));
                                break;
                            case 2:
                                field.set(t, cur.getLong(colIndex));
                                break;
                            case 3:
                                field.set(t, (byte) cur.getInt(colIndex));
                                break;
                            case 4:
                                field.set(t, cur.getDouble(colIndex));
                                break;
                            case 5:
                                field.set(t, cur.getShort(colIndex));
                                break;
                            case 6:
                                field.set(t, cur.getString(colIndex));
                                break;
                        }
                    } catch (IllegalAccessException e) {
                        SWLog.tag("e").w(e, "queryAllByOrderOrLimit fail 3");
                    }
                }
                // Each row adds a new instance, so the list keeps the cursor's order, which is the
                // ORDER BY order when one was given.
                list.add(t);
            }
            return list;
        } catch (SecurityException e) {
            SWLog.tag("e").w(e, "queryAllByOrderOrLimit fail 4");
        } catch (IllegalArgumentException e) {
            SWLog.tag("e").w(e, "queryAllByOrderOrLimit fail 5");
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Works like queryAllByOrderOrLimit but selects only the distinct column text plus any extra
     * columns. Fields whose columns were not selected keep their default values through the
     * colIndex check.
     */
    @Override
    public final synchronized List<T> queryDistinctAllByOrderOrLimit(
            String distinctColumnNames, String[] selectionColumnNames,
            boolean hasWhere, String where, String[] whereArgs,
            boolean hasOrderField, Boolean isAscOrder, String orderField,
            boolean hasLimitField, int limit) {
        Class<T> cls = getEntityClass();
        // The distinct column list is required. Example: distinctColumnNames "a" with
        // selectionColumnNames {"b","c"} gives "SELECT DISTINCT a,b,c FROM Foo".
        if (distinctColumnNames == null) {
            throw new IllegalArgumentException("distinctColumnNames cannot be NULL");
        }

        StringBuffer sb = new StringBuffer();
        // Each extra column is prefixed with a comma, so it can follow the distinct column text
        // directly.
        if (selectionColumnNames != null) {
            for (int i = 0; i < selectionColumnNames.length; i++) {
                String column = selectionColumnNames[i];
                sb.append(",").append(column);
            }
        }

        // distinctColumnNames is pasted in as given, so it may itself name several columns, such
        // as a,b.
        String sql = String.format("SELECT DISTINCT %s%s FROM %s",
                distinctColumnNames, sb.toString(), getTableName());

        // sb is reused. It is cleared only after its extra-column text has been formatted into
        // sql.
        sb.delete(0, sb.length());
        sb.append(sql);

        if (hasWhere) {
            sb.append(" WHERE ").append(where);
        }

        if (hasOrderField && isAscOrder != null) {
            sb.append(" ORDER BY " + orderField);
            if (isAscOrder) {
                sb.append(" ASC");
            } else {
                sb.append(" DESC");
            }
        }

        if (hasLimitField) {
            sb.append(" LIMIT ").append(limit);
        }

        sql = sb.toString();

        Cursor cur = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabase();
            cur = rawQueryInternal(db, sql, (hasWhere && whereArgs != null) ? whereArgs
                    : new String[0]);
            if (cur == null || cur.getCount() == 0) {
                return Collections.emptyList();
            }

            List<T> list = new ArrayList<T>(limit <= 1 ? 1 : 100);
            Field[] allFields = getSortedDeclaredFields(cls);
            while (cur.moveToNext()) {
                T t = null;
                try {
                    t = cls.newInstance();
                } catch (InstantiationException e) {
                    SWLog.tag("e").w(e, "queryDistinctAllByOrderOrLimit fail 1");
                    if (t == null) {
                        cur.close();
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    SWLog.tag("e").w(e, "queryDistinctAllByOrderOrLimit fail 2");
                    if (t == null) {
                        cur.close();
                        return Collections.emptyList();
                    }
                }

                for (int i = 0; i < allFields.length; i++) {
                    Field field = allFields[i];
                    field.setAccessible(true);
                    String columnName = getColumnName(field);
                    if (isIgnoredField(field, columnName)) {
                        continue;
                    }
                    int colIndex = cur.getColumnIndex(columnName);
                    // A field that is missing from the selected columns is skipped, so the same
                    // entity class serves any column subset.
                    if (colIndex == -1) {
                        continue;
                    }

                    int typeCode = getFieldTypeCode(field.getType());
                    try {
                        switch (typeCode) {
                            case 0:
                                field.set(t, cur.getInt(colIndex));
                                break;
                            case 1:
                                field.set(t, cur.getFloat(colIndex));
                                break;
                            case 2:
                                field.set(t, cur.getLong(colIndex));
                                break;
                            case 3:
                                field.set(t, (byte) cur.getInt(colIndex));
                                break;
                            case 4:
                                field.set(t, cur.getDouble(colIndex));
                                break;
                            case 5:
                                field.set(t, cur.getShort(colIndex));
                                break;
                            case 6:
                                field.set(t, cur.getString(colIndex));
                                break;
                        }
                    } catch (IllegalAccessException e) {
                        SWLog.tag("e").w(e, "queryDistinctAllByOrderOrLimit fail 3");
                    }
                }
                list.add(t);
            }
            return list;
        } catch (SecurityException e) {
            SWLog.tag("e").w(e, "queryDistinctAllByOrderOrLimit fail 4");
        } catch (IllegalArgumentException e) {
            SWLog.tag("e").w(e, "queryDistinctAllByOrderOrLimit fail 5");
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public final synchronized void deleteById(Object value) {
        // The id is written as an escaped string literal. Use deleteRowById to get the number of
        // rows removed.
        deleteWhereEquals(BaseDao.ID_COLUMN, value);
    }

    /**
     * Binds the id through a ? placeholder as its toString text. A numeric id 7 is passed as '7',
     * and the INTEGER affinity of _id makes SQLite compare it as 7. Returns the number of rows
     * removed, 0 when none match, and a null value throws NullPointerException before any database
     * work.
     */
    @Override
    public final synchronized long deleteRowById(Object value) {
        // -1 表示删除不成功
        return deleteInTransaction(getTableName(),
                BaseDao.ID_COLUMN + "=?", new String[]{
                        value.toString()});
    }

    @Override
    public final synchronized void deleteWhereEquals(String whereColumn, Object value) {
        String tableName = getTableName();
        StringBuffer deleteSql = new StringBuffer();
        // whereColumn is pasted in as is; only the value is escaped. A null value becomes the text
        // 'null', not IS NULL.
        deleteSql.append("DELETE FROM ").append(tableName).append(" WHERE ").append(whereColumn).append("=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        // The statement runs in its own transaction; a failure is logged and nothing is returned.
        execSqlInTransaction(deleteSql.toString());
    }

    @Override
    public final synchronized void deleteWhereAllEquals(String[] whereColumns, Object[] values) {
        // Null, empty or unequal-length arrays make this a silent no-op. Otherwise the pairs are
        // joined with AND, e.g. "DELETE FROM Foo WHERE a='1' AND b='2'".
        if (whereColumns == null || values == null || whereColumns.length <= 0 || whereColumns.length != values.length) {
            return;
        }
        String tableName = getTableName();
        StringBuffer deleteSql = new StringBuffer();
        deleteSql.append("DELETE FROM ").append(tableName).append(" WHERE ");
        // The first pair is written without AND, and each later pair is prefixed with it, so n
        // pairs give n-1 ANDs.
        deleteSql.append(whereColumns[0]).append("=")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(values[0])));
        for (int i = 1; i < whereColumns.length; i++) {
            String whereColumn = whereColumns[i];
            Object value = values[i];
            deleteSql.append(" AND ").append(whereColumn).append("=")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        }
        execSqlInTransaction(deleteSql.toString());
    }

    /**
     * 删除，hasWhere 为 true 时按 where 条件删除
     */
    @Override
    public final synchronized void deleteWhere(boolean hasWhere, String where) {
        // where is pasted in as given, and no arguments are bound, so it must hold no ?
        // placeholders.
        String tableName = getTableName();
        StringBuffer deleteSql = new StringBuffer();
        deleteSql.append("DELETE FROM ").append(tableName);
        // With hasWhere false, every row in the table is deleted.
        if (hasWhere) {
            deleteSql.append(" WHERE ").append(where);
        }
        execSqlInTransaction(deleteSql.toString());
    }

    /**
     * Produces the same statement as deleteWhere with hasWhere false. For an AUTOINCREMENT table,
     * SQLite keeps the last used id in sqlite_sequence, so new rows do not start again from 1.
     */
    @Override
    public final synchronized void clearTable() {
        String tableName = getTableName();
        StringBuffer deleteSql = new StringBuffer();
        deleteSql.append("DELETE FROM ").append(tableName);
        execSqlInTransaction(deleteSql.toString());
    }

    /**
     * Passing nulls leaves out the WHERE clause and binds an empty argument array, so every row is
     * counted.
     */
    @Override
    public final synchronized int count() {
        return countWhere((String) null, (String[]) null);
    }

    /**
     * Unlike most methods here it is not final, and it uses db.rawQuery directly instead of
     * rawQueryInternal, so a failed query reaches the catch below.
     */
    @Override
    public synchronized int countWhere(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            if (db == null) {
                return 0;
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(*) FROM ").append(getTableName());
            // A null or empty whereClause counts all rows.
            if (whereClause != null && !"".equals(whereClause)) {
                sql.append(" WHERE ").append(whereClause);
            }
            cursor = db.rawQuery(sql.toString(), whereArgs == null ? new String[0] : whereArgs);
            // COUNT(*) always yields exactly one row, so a single moveToNext positions the cursor
            // on the result.
            cursor.moveToNext();
            // The result column of COUNT(*) is named "COUNT(*)", so it is looked up by that name.
            int columnIndex = cursor.getColumnIndex("COUNT(*)");
            return cursor == null ? 0 : cursor.getInt(columnIndex);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "count fail");
            // Any failure returns -1, which callers can tell apart from the 0 returned for a null
            // database.
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
