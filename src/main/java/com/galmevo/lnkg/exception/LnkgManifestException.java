/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.galmevo.lnkg.exception;

public class LnkgManifestException extends RuntimeException {
    public LnkgManifestException(String message) {
        super(message);
    }
}
