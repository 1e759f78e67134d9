package com.obrilor.video.exception;

/**
 * A data access request that could not be made.
 */
public class FSDasException extends Exception {

    private static final long serialVersionUID = 1L;

    public FSDasException(String msg) {
        super(msg);
    }

    public FSDasException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
