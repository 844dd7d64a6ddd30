package com.ixnezo.xutils.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT of an entity's table: conditions joined by AND, ordering, limit and offset, all values
 * bound as parameters.
 */
public final class Selector {
    private final Class<?> mEntityType;
    private WhereBuilder mWhere = null;
    private final StringBuilder mOrderBy = new StringBuilder();
    private int mLimit = 0;
    private int mOffset = 0;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector expr(String columnName, String op, Object value) {
        if (mWhere == null) {
            mWhere = WhereBuilder.b(columnName, op, value);
        } else {
            mWhere.and(columnName, op, value);
        }
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        return expr(columnName, op, value);
    }

    /** Orders by a column, descending when desc is true; later calls order ties. */
    public Selector orderBy(String columnName, boolean desc) {
        if (mOrderBy.length() > 0) {
            mOrderBy.append(", ");
        }
        mOrderBy.append('"').append(columnName).append(desc ? "\" DESC" : "\" ASC");
        return this;
    }

    public Selector limit(int limit) {
        mLimit = limit;
        return this;
    }

    public Selector offset(int offset) {
        mOffset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    /** The values for the parameters of {@link #toString()}, in order. */
    public String[] getArgs() {
        List<String> args = new ArrayList<>();
        if (mWhere != null) {
            args.addAll(mWhere.getArgs());
        }
        if (mLimit > 0 || mOffset > 0) {
            // No limit (-1) when only an offset is given.
            args.add(String.valueOf(mLimit > 0 ? mLimit : -1));
            args.add(String.valueOf(mOffset));
        }
        return args.toArray(new String[0]);
    }

    /** The SELECT statement, with a ? for each of {@link #getArgs()}. */
    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"")
                .append(EntityTable.get(mEntityType).name).append('"');
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy.length() > 0) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit > 0 || mOffset > 0) {
            sql.append(" LIMIT ? OFFSET ?");
        }
        return sql.toString();
    }
}
