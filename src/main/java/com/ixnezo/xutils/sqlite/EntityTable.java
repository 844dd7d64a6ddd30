/*
 * Builds, once per entity class, a reflective map from column names to fields, and uses it to
 * write the table's CREATE statement, turn an entity into ContentValues and turn a cursor row back
 * into a new entity. get() keeps each map in a static cache keyed by class, so later calls reuse
 * the field scan. createSql(), toValues() and fromCursor() all walk mColumns in insertion order.
 * After inserting the values from toValues(), a caller passes the new row id to bindId() so that
 * an unsaved auto-increment key takes the id SQLite gave it.
 */
package com.ixnezo.xutils.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.annotation.Transient;
import com.ixnezo.xutils.annotation.Unique;
import com.ixnezo.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How an entity class maps to a table. The table is named by {@link Table}, else after the class.
 * Every non-static field of the class and its superclasses whose type SQLite stores (numbers,
 * booleans, String, byte[]) is a column, named by {@link Column} or {@link Id}, else after the
 * field, unless it is {@link Transient}. The key is the {@link Id} field, else a field named "id"
 * or "_id"; an int or long key auto-increments, and 0 there means "not saved yet".
 */
public final class EntityTable {
    /**
     * Maps already built, keyed by entity class; the ConcurrentHashMap lets any thread read and
     * add to it.
     */
    private static final Map<Class<?>, EntityTable> sTables = new ConcurrentHashMap<>();

    public final String name;
    /** The key column, or null when the class has none. */
    public final String idColumn;
    private final Field mId;
    /**
     * True only when the key field is int, Integer, long or Long; a short or String key must be
     * set by the caller.
     */
    private final boolean mAutoIncrement;
    /**
     * Column name to field, in scan order: the class's own fields come before its superclasses'
     * fields, and the first field scanned keeps a column name that a later field also gives.
     */
    private final Map<String, Field> mColumns = new LinkedHashMap<>();
    /**
     * The no-argument constructor, or null when the class has none, in which case fromCursor()
     * cannot build entities.
     */
    private final Constructor<?> mConstructor;

    /**
     * Returns the cached map for the class, building and caching it on the first request.
     */
    public static EntityTable get(Class<?> entityType) {
        EntityTable table = sTables.get(entityType);
        if (table == null) {
            table = new EntityTable(entityType);
            sTables.put(entityType, table);
        }
        return table;
    }

    private EntityTable(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        // Without Table the full class name with dots turned to underscores is used, so
        // com.example.User becomes com_example_User.
        name = table != null ? table.name() : entityType.getName().replace('.', '_');
        String idColumn = null;
        // Walks from the entity class up through its superclasses, stopping before Object.
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static and Transient fields are skipped, and so is any field whose type
                // sqlType() maps to null, such as char or an enum.
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                // Lets get() and set() reach private fields.
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                Id id = field.getAnnotation(Id.class);
                String columnName = column != null ? column.column() : field.getName();
                if (id != null) {
                    // A non-empty Id column name overrides both Column and the field name.
                    columnName = id.column().isEmpty() ? columnName : id.column();
                    idColumn = columnName;
                }
                if (!mColumns.containsKey(columnName)) {
                    mColumns.put(columnName, field);
                }
            }
        }
        // Fallback when no field carries Id: "id" is tried before "_id", so a class with both uses
        // "id". The match is on the field name, and the key becomes that field's column name,
        // which Column may have changed.
        for (String fieldName : new String[]{"id", "_id"}) {
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                if (idColumn == null && entry.getValue().getName().equals(fieldName)) {
                    idColumn = entry.getKey();
                }
            }
        }
        this.idColumn = idColumn;
        mId = idColumn == null ? null : mColumns.get(idColumn);
        Class<?> idType = mId == null ? null : mId.getType();
        mAutoIncrement = idType == int.class || idType == Integer.class
                || idType == long.class || idType == Long.class;
        Constructor<?> constructor = null;
        try {
            constructor = entityType.getDeclaredConstructor();
            // Lets a private no-argument constructor be used.
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // Rows of this class can be written but not read back.
        }
        mConstructor = constructor;
    }

    /**
     * Maps a Java field type to its SQLite column type; null marks a type that is not stored,
     * which the constructor uses to skip the field.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return type == byte[].class ? "BLOB" : null;
    }

    /**
     * Quotes the table and column names and lists columns in mColumns order. For example, User in
     * com.example with long id scanned before a Unique String email gives CREATE TABLE IF NOT
     * EXISTS "com_example_User" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "email" TEXT UNIQUE).
     */
    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        String separator = "";
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            Field field = entry.getValue();
            sql.append(separator).append('"').append(entry.getKey()).append("\" ").append(sqlType(field.getType()));
            // Compared by identity, since mId is the same Field object that is stored in mColumns.
            if (field == mId) {
                sql.append(mAutoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
            separator = ", ";
        }
        return sql.append(')').toString();
    }

    /** The type of a column added later, from its default value. */
    public static String sqlTypeOf(Object value) {
        // Classifies by the value's runtime class, so a boxed Integer gives INTEGER, and a value
        // of a type that is not stored gives null.
        return sqlType(value.getClass());
    }

    public Object getId(Object entity) throws DbException {
        if (mId == null) {
            throw new DbException("No id column in " + name);
        }
        try {
            return mId.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private boolean isUnsaved(Object id) {
        // A null or zero key counts as unsaved only when the key auto-increments; for any other
        // key this is false.
        return mAutoIncrement && (id == null || ((Number) id).longValue() == 0);
    }

    /** The entity's column values; an unsaved auto-increment id is left for SQLite to give. */
    public ContentValues toValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                Object value = entry.getValue().get(entity);
                // The key is left out only while unsaved, so that AUTOINCREMENT assigns it; a
                // saved key such as 7 is written like any other column.
                if (entry.getValue() != mId || !isUnsaved(value)) {
                    putValue(values, entry.getKey(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    /** Gives an unsaved entity the id of the row that it was just inserted as. */
    public void bindId(Object entity, long rowId) throws DbException {
        // Only an unsaved key is set, so an entity that already has an id keeps it.
        if (mAutoIncrement && isUnsaved(getId(entity))) {
            try {
                Class<?> type = mId.getType();
                // The row id is boxed to match the field, an Integer for int or Integer keys and a
                // Long otherwise, because Field.set rejects a Long for an int field.
                mId.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /**
     * Stores each value in a form SQLite keeps: booleans as 1 or 0, which is also how WhereBuilder
     * binds them; short and byte as int; float widened to double; and any other object that is not
     * a byte[] as its toString().
     */
    public static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /** The entity of the cursor's current row; columns that the row lacks keep their defaults. */
    public Object fromCursor(Cursor cursor) throws DbException {
        try {
            // Checked inside the try; DbException is not a ReflectiveOperationException, so the
            // catch lets it pass unchanged.
            if (mConstructor == null) {
                throw new DbException("No constructor without arguments for table " + name);
            }
            Object entity = mConstructor.newInstance();
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                // getColumnIndex returns -1 for a column the cursor lacks, and such fields keep
                // the value the constructor left.
                int index = cursor.getColumnIndex(entry.getKey());
                Field field = entry.getValue();
                Class<?> type = field.getType();
                // A NULL cannot be set on a primitive field, so a primitive keeps its default,
                // such as 0 or false, while a boxed field gets null below.
                if (index < 0 || (cursor.isNull(index) && type.isPrimitive())) {
                    continue;
                }
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == short.class || type == Short.class) {
                    value = cursor.getShort(index);
                } else if (type == byte.class || type == Byte.class) {
                    // Read as an int and then narrowed, because Cursor has no getter for byte.
                    value = (byte) cursor.getInt(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any non-zero integer reads as true, which matches the 1 or 0 that putValue()
                    // writes.
                    value = cursor.getInt(index) != 0;
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else if (type == String.class) {
                    value = cursor.getString(index);
                } else {
                    // byte[] is the only type left here, because sqlType() admits no other field
                    // type.
                    value = cursor.getBlob(index);
                }
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
