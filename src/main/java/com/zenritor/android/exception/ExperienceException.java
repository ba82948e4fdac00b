/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.zenritor.android.exception;

public class ExperienceException extends Exception {

    public ExperienceException(String message) {
        super(message);
    }

    public ExperienceException(String message, Throwable cause) {
        super(message, cause);
    }
}
