/*
 * Checked exception that carries either a message or the failure beneath it as its cause.
 */
package com.ixnezo.xutils.exception;

/**
 * A failed database operation.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
