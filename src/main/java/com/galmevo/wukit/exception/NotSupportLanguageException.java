/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package com.galmevo.wukit.exception;

public class NotSupportLanguageException extends RuntimeException{
    public NotSupportLanguageException(String message) {
        super(message);
    }
}
