package com.workfusion.mfw.bridge;

/**
 * Stand-in for the maker's bridge library: the timeout that tells a worker to shut down.
 */
public class NativeTimeoutException extends RuntimeException {

    public NativeTimeoutException(String message) {
        super(message);
    }
}
