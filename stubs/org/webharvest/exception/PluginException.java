package org.webharvest.exception;

/**
 * Stand-in for the Web-Harvest engine's plug-in failure.
 */
public class PluginException extends RuntimeException {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }
}
