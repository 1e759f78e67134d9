/*
 * Checked exception from the DAO calls; FSLocalImpl catches it around each call and logs its
 * message.
 */
package com.obrilor.video.exception;

/**
 * A local database operation that failed.
 */
public class FSDbException extends Exception {

    private static final long serialVersionUID = 1L;

    public FSDbException(String msg) {
        super(msg);
    }

    public FSDbException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
