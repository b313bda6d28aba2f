/*
 * Three browser types, each with a lower-case name that is() matches ignoring case.
 */
package com.workfusion.rpa.internal.api.browser;

/**
 * Stand-in for the maker's RPA browser types.
 */
public enum WFBrowser {
    CHROME("chrome"),
    UNIVERSAL("universal"),
    DESKTOP("desktop");

    private final String browserName;

    WFBrowser(String browserName) {
        this.browserName = browserName;
    }

    public String browserName() {
        return browserName;
    }

    public boolean is(String name) {
        return browserName.equalsIgnoreCase(name);
    }
}
