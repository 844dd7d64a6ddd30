/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.galmevo.lnkg.exception;

public class LnkgRuleException extends RuntimeException {
    public LnkgRuleException(String message) {
        super(message);
    }
}
