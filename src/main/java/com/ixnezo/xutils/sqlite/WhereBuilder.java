package com.ixnezo.xutils.sqlite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause of conditions joined by AND. Each value is a bound parameter (?); a collection
 * (for IN) gives one parameter per element, and a boolean binds as 1 or 0, as it is stored.
 */
public final class WhereBuilder {
    private final StringBuilder mSql = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (mSql.length() > 0) {
            mSql.append(" AND ");
        }
        mSql.append('"').append(columnName).append("\" ").append(op);
        if (value instanceof Collection) {
            mSql.append(" (");
            String separator = "";
            for (Object item : (Collection<?>) value) {
                mSql.append(separator).append('?');
                mArgs.add(toArg(item));
                separator = ",";
            }
            mSql.append(')');
        } else {
            mSql.append(" ?");
            mArgs.add(toArg(value));
        }
        return this;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /** The values for the clause's parameters, in order. */
    public List<String> getArgs() {
        return mArgs;
    }

    /** The clause, without the WHERE keyword. */
    @Override
    public String toString() {
        return mSql.toString();
    }
}
