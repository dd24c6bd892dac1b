package com.landicorp.android.eptapi.exception;

/**
 * Stand-in for the Landi EPT SDK's RequestException: a request that the device refused.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
