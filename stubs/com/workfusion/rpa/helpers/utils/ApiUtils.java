package com.workfusion.rpa.helpers.utils;

import com.workfusion.rpa.driver.Driver;

/**
 * Stand-in for the maker's RPA helpers: the driver of the plug-in now running on this thread.
 */
public class ApiUtils {

    private static final ThreadLocal<Driver> driver = new ThreadLocal<>();

    public static Driver getDriver() {
        return driver.get();
    }

    public static void setDriver(Driver value) {
        driver.set(value);
    }
}
