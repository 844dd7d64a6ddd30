/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.galmevo.lnkg.exception;

public class LnkgTemplateException extends RuntimeException {
    public LnkgTemplateException(String message) {
        super(message);
    }
}
