package org.webharvest.utils;

/**
 * Stand-in for the Web-Harvest engine's utilities.
 */
public class CommonUtil {

    public static <T> T nvl(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
