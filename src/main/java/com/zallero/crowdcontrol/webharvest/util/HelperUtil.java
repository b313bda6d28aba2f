package com.zallero.crowdcontrol.webharvest.util;

import com.workfusion.rpa.internal.api.browser.WFBrowser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class HelperUtil {

    /**
     * The driver types a robot accepts: the RPA browser names.
     */
    public static List<String> getDriversRobot() {
        return Arrays.stream(WFBrowser.values()).map(WFBrowser::browserName).collect(Collectors.toList());
    }

    /**
     * The browser name that matches the type ignoring case, else the type as given.
     */
    public static String getDriverSynonym(String driverType) {
        return getDriversRobot().stream().filter(name -> name.equalsIgnoreCase(driverType))
                .findFirst().orElse(driverType);
    }
}
