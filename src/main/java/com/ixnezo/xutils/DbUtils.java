package com.ixnezo.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.EntityTable;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores annotated entities (see {@link EntityTable}) in an SQLite database of the app. There is
 * one instance per database name; each entity's table is created when first used.
 */
public final class DbUtils {
    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> sDaoMap = new HashMap<>();

    private final SQLiteDatabase mDatabase;
    private final Set<String> mCreatedTables = Collections.synchronizedSet(new HashSet<String>());
    private boolean mDebug = false;
    private boolean mAllowTransaction = false;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Opens (or creates) the database; when an existing one has another version the listener is
     * told, then the new version is recorded.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils dao = sDaoMap.get(dbName);
        if (dao == null || !dao.mDatabase.isOpen()) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            sDaoMap.put(dbName, dao);
        }
        int oldVersion = dao.mDatabase.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.mDatabase.setVersion(dbVersion);
        }
        return dao;
    }

    /** Logs each statement when true. */
    public DbUtils configDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    /** Writes each list of entities in one transaction when true. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        mAllowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    private EntityTable table(Class<?> entityType) throws DbException {
        EntityTable table = EntityTable.get(entityType);
        if (!mCreatedTables.contains(table.name)) {
            execSql(table.createSql());
            mCreatedTables.add(table.name);
        }
        return table;
    }

    private void execSql(String sql) throws DbException {
        debug(sql);
        try {
            mDatabase.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void debug(String message) {
        if (mDebug) {
            Log.d(TAG, message);
        }
    }

    /** Inserts the entity, or with replace replaces the row of the same key or unique value. */
    private void write(Object entity, boolean replace) throws DbException {
        EntityTable table = table(entity.getClass());
        ContentValues values = table.toValues(entity);
        debug((replace ? "replace into " : "insert into ") + table.name + ": " + values);
        try {
            long rowId = replace ? mDatabase.replaceOrThrow(table.name, null, values)
                    : mDatabase.insertOrThrow(table.name, null, values);
            table.bindId(entity, rowId);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void writeAll(List<?> entities, boolean replace) throws DbException {
        if (mAllowTransaction) {
            mDatabase.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                write(entity, replace);
            }
            if (mAllowTransaction) {
                mDatabase.setTransactionSuccessful();
            }
        } finally {
            if (mAllowTransaction) {
                mDatabase.endTransaction();
            }
        }
    }

    /** Inserts a new row; an unsaved auto-increment id gets the new row's id. */
    public void save(Object entity) throws DbException {
        write(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        writeAll(entities, false);
    }

    /**
     * Inserts an entity with an unsaved auto-increment id; otherwise replaces the row with its id
     * (or with one of its unique values), or inserts it when there is none.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        writeAll(entities, true);
    }

    /** Deletes the entity's row, found by its id. */
    public void delete(Object entity) throws DbException {
        deleteById(entity.getClass(), table(entity.getClass()).getId(entity));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        delete(entityType, WhereBuilder.b(idColumn(entityType), "=", idValue));
    }

    /** Deletes the rows that match where, or all rows when where is null. */
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        EntityTable table = table(entityType);
        debug("delete from " + table.name + " where " + where);
        try {
            mDatabase.delete(table.name, where == null ? null : where.toString(),
                    where == null ? null : where.getArgs().toArray(new String[0]));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return (T) findFirst(Selector.from(entityType).expr(idColumn(entityType), "=", idValue));
    }

    private String idColumn(Class<?> entityType) throws DbException {
        EntityTable table = table(entityType);
        if (table.idColumn == null) {
            throw new DbException("No id column in " + table.name);
        }
        return table.idColumn;
    }

    /** The first entity that the selector finds, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        EntityTable table = table(selector.getEntityType());
        List<T> result = new ArrayList<>();
        Cursor cursor = query(selector.toString(), selector.getArgs());
        try {
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** How many entities the selector finds. */
    public long count(Selector selector) throws DbException {
        table(selector.getEntityType());
        Cursor cursor = query("SELECT COUNT(*) FROM (" + selector + ")", selector.getArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String sql, String[] args) throws DbException {
        debug(sql);
        try {
            return mDatabase.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Adds a column to the entity's table, with the value given in each existing row. */
    public void addTableColumn(Class<?> entityType, String column, Object defValue) throws DbException {
        EntityTable table = table(entityType);
        execSql("ALTER TABLE \"" + table.name + "\" ADD COLUMN \"" + column + "\" " + EntityTable.sqlTypeOf(defValue));
        ContentValues values = new ContentValues();
        EntityTable.putValue(values, column, defValue);
        try {
            mDatabase.update(table.name, values, null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        String name = EntityTable.get(entityType).name;
        execSql("DROP TABLE IF EXISTS \"" + name + "\"");
        mCreatedTables.remove(name);
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<>();
        Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            // SQLite's and Android's own tables stay.
            if (!name.startsWith("sqlite_") && !name.equals("android_metadata")) {
                execSql("DROP TABLE IF EXISTS \"" + name + "\"");
            }
        }
        mCreatedTables.clear();
    }
}
